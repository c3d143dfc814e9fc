/*
 * Reads phoneNumberInput against activity.region. A non-empty result is stored in
 * activity.phoneNumber before either branch runs, so later steps can read the number from the
 * activity.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.text.TextUtils;
import android.view.View;

import com.fenvarex.appdetox.dinnertime.common.phone.PhoneNumbers;

/* Formats the entered number; if currently signed in, links right
   away, otherwise logs in with the number first.
*/
final class LinkClickListener implements View.OnClickListener {
  final LinkParentActivity activity;

  LinkClickListener(LinkParentActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // The typed number is formatted against the current region. An empty result makes the click do
    // nothing.
    final String formatted = PhoneNumbers.formatPhoneNumber(activity.phoneNumberInput.getText().toString(), activity.region, activity);

    if(!TextUtils.isEmpty(formatted)) {
      // Set before branching. Both calls below pass this field, so they receive the formatted
      // value, not the raw text.
      activity.phoneNumber = formatted;

      // A signed-in user goes straight to linking and skips the login step.
      if(activity.getApp().control.isLoggedIn()) {
        LinkParentActivity.startLinking(activity, activity.phoneNumber);
      } else {
        LinkParentActivity.startLogin(activity, activity.phoneNumber);
      }
    }
  }
}
