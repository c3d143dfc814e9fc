/*
 * Returns every exception unchanged. When the device is activated and the error is an
 * ApiErrorException whose code matches AUTH_DEVICE_NOT_FOUND, it also posts a wipe of the owner's
 * data to the owner's scheduler.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.common.ErrorCode;
import com.fenvarex.shared.web.error.ApiErrorException;

public final class DeviceNotFoundHandler implements ExceptionMapper {
   final ScheduleManager owner;

   public DeviceNotFoundHandler(ScheduleManager owner) {
      this.owner = owner;
   }

   @Override
   public final AppException mapException(AppException exception) {
      if (this.owner.state.isDeviceActivated() && exception instanceof ApiErrorException && ((ApiErrorException) exception).code == ErrorCode.AUTH_DEVICE_NOT_FOUND.code) {
         // The erase runs later on the scheduler, not inside the mapping call itself.
         this.owner.state.getScheduler().post(new Runnable() {
            @Override
            public final void run() {
               owner.eraseData();
            }
         });
         return exception;
      }

      return exception;
   }
}
