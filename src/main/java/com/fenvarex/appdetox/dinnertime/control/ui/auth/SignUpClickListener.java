/*
 * Sign-up button handler on the login screen: it readies LoginActivity for navigation and then
 * starts TutorialAlert through ControlManager.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.view.View;

import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.ui.misc.TutorialAlert;

final class SignUpClickListener implements View.OnClickListener {
  /**
   * The activity whose prepareNavigation runs and which launches the tutorial.
   */
  final LoginActivity activity;

  SignUpClickListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // signing up starts the tutorial
    activity.prepareNavigation();
    // No extra launch flags are passed.
    ControlManager.startActivityWithFlags(activity, new TutorialAlert(), new int[0]);
  }
}
