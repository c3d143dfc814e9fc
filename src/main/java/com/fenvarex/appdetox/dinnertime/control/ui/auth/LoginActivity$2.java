package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.view.View;

final class LoginActivity$2 implements View.OnClickListener {
  final LoginActivity activity;

  LoginActivity$2(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // Opens the dialog prefilled with the SIM number, if there is one.
    LoginActivity.openPhoneNumberDialog(activity);
  }
}
