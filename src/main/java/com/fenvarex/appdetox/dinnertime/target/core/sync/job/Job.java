/*
 * A unit of work stored as JSON; JobDispatcher attaches a DeviceContext to it before calling
 * execute on replay.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.job;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.serial.JsonSerializable;

public interface Job extends JsonSerializable {
   void execute() throws AppException;

   void attachContext(DeviceContext context);
}
