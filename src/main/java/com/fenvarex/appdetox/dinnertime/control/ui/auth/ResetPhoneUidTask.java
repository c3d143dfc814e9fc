/*
 * Handles the reset of the phone's device uid during login. It passes the host and a message to
 * the base class. After the reset it clears the activity's resetToken and, on success, continues
 * to login.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.app.Activity;

import com.fenvarex.appdetox.dinnertime.control.ui.ActivityLoadTask;
import com.fenvarex.task.Result;

final class ResetPhoneUidTask extends ActivityLoadTask<Void> {
  final LoginActivity loginActivity;

  ResetPhoneUidTask(LoginActivity activity, Activity host, String message) {
    super(host, message);
    loginActivity = activity;
  }

  @Override
  protected final void onResult(Result<Void> result) {
    super.onResult(result);

    // The token is cleared whatever the outcome, so the next confirm logs in without another
    // reset.
    loginActivity.resetToken = null;

    if (result.isSuccess()) {
      // Uses the formatted number stored in onConfirm.
      loginActivity.startLogin(loginActivity.phoneNumber);
    }
  }
}
