/*
 * Handles the result of a phone-number login started from LoginActivity. The host and progress
 * message go to the base class. onResult writes the outcome back into the activity: on success it
 * saves the number and moves to the device list.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.app.Activity;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.phone.PhoneNumbers;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.ui.ActivityLoadTask;
import com.fenvarex.appdetox.dinnertime.control.ui.device.DeviceListFragment;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;
import com.fenvarex.task.Result;
import com.fenvarex.shared.web.error.ApiErrorException;

final class LoginTask extends ActivityLoadTask<String> {
  final LoginActivity loginActivity;
  final String phoneNumber;

  LoginTask(LoginActivity activity, Activity host, String message, String phone) {
    super(host, message);
    loginActivity = activity;
    phoneNumber = phone;
  }

  @Override
    protected final void onResult(Result<String> result) {
    super.onResult(result);

    if (!result.isSuccess()) {
      // A failed login clears the stored number. Only error 11011 gets a message.
      loginActivity.phoneNumber = null;

      final Throwable err = result.getError();
      // Failures that are not API errors keep code 0 and match no case, so they get no message
      // from this method.
      int code = 0;

      if(err instanceof ApiErrorException) {
        code = ((ApiErrorException) err).code;
      }

      switch(code) {
      case 11011:
        Toaster.showLongToast(loginActivity, loginActivity.getString(R.string.warn_receive_sms_to_upd_info));
        break;
      }
    } else {
      // On success the number is stored and saved before onLoggedIn. The device list opens unless
      // the activity is finishing.
      loginActivity.phoneNumber = phoneNumber;
      PhoneNumbers.savePhoneNumber(loginActivity, phoneNumber);

      // onLoggedIn runs even if the activity is finishing; only the navigation depends on that
      // check.
      loginActivity.onLoggedIn();

      if (!loginActivity.isFinishing()) {
        loginActivity.prepareNavigation();
        // The device list opens with no extra flags, and finish() removes the login screen from
        // the back stack.
        ControlManager.startActivityWithFlags(loginActivity, new DeviceListFragment(), new int[0]);

        loginActivity.finish();
      }
    }
  }
}
