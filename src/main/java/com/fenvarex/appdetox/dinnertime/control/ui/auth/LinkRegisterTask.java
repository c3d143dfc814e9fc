/*
 * The registration step of the link-parent flow. It keeps the activity and the number, and after
 * the base handling in super.onResult it either restarts login with that number or ends the flow.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.app.Activity;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.AccountInfo;
import com.fenvarex.appdetox.dinnertime.control.ui.ActivityLoadTask;
import com.fenvarex.task.Result;

final class LinkRegisterTask extends ActivityLoadTask<AccountInfo> {
  /**
   * The host Activity goes to the base class; this reference is the one whose services field and
   * static starters are used.
   */
  final LinkParentActivity linkActivity;
  final String phoneNumber;

  LinkRegisterTask(LinkParentActivity activity, Activity host, String phone) {
    super(host);

    this.linkActivity = activity;
    phoneNumber = phone;
  }

  /**
   * Handles the registration result. On success, login is retried, and a successful login goes on
   * to link.
   */
  @Override
    protected final void onResult(Result<AccountInfo> result) {
    super.onResult(result);

    if(result.isSuccess()) {
      LinkParentActivity.startLogin(linkActivity, phoneNumber);
    } else {
      // On failure the progress is hidden and the chain stops here.
      linkActivity.services.dismissProgress();
    }
  }
}
