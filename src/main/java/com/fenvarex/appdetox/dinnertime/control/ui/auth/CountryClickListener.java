/*
 * Click handler for the country field on the link-parent screen. It readies the activity for
 * navigation and launches the country chooser for a result, acting on the activity it was built
 * with.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.view.View;

import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.ui.misc.ChooseCountryAlert;

final class CountryClickListener implements View.OnClickListener {
  final LinkParentActivity activity;

  CountryClickListener(LinkParentActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // The chosen country comes back through the activity's onActivityResult.
    activity.prepareNavigation();
    ControlManager.startActivityForResult(activity, new ChooseCountryAlert());
  }
}
