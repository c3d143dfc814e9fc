/*
 * Click handler for the login button; it delegates to LoginActivity.openPhoneNumberDialog with the
 * activity it was built with.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
  final LoginActivity activity;

  LoginClickListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // Opens the dialog prefilled with the SIM number, if there is one.
    LoginActivity.openPhoneNumberDialog(activity);
  }
}
