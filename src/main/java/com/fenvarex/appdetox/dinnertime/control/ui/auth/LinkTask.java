/*
 * The final step of linking a parent account. On success, onResult saves the number, marks the
 * activity logged in and replaces it with the home screen; on failure it reacts to error 11016.
 * handleError sends the device-limit error to a dialog instead of to the base class.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.app.Activity;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.ErrorCode;
import com.fenvarex.appdetox.dinnertime.common.phone.PhoneNumbers;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.ui.ActivityLoadTask;
import com.fenvarex.appdetox.dinnertime.control.ui.HomeFragment;
import com.fenvarex.appdetox.dinnertime.control.ui.device.dialog.ExcessDeviceDialog;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;
import com.fenvarex.task.Result;
import com.fenvarex.shared.web.error.ApiErrorException;

final class LinkTask extends ActivityLoadTask<Void> {
  final LinkParentActivity linkActivity;
  final String phoneNumber;

  LinkTask(LinkParentActivity activity, Activity host, String phone) {
    super(host);

    this.linkActivity = activity;
    phoneNumber = phone;
  }

  @Override
    protected final void onResult(Result<Void> result) {
    super.onResult(result);
    // Progress is hidden on both success and failure.
    linkActivity.services.dismissProgress();

    if(result.isSuccess()) {
      Toaster.showToast(activity, "Link Success");
      // The number is saved only after the link succeeds.
      PhoneNumbers.savePhoneNumber(linkActivity, phoneNumber);

      // onLoggedIn runs before the finishing check, so it happens even when no navigation follows.
      linkActivity.onLoggedIn();

      // Navigation is skipped if the activity is already finishing.
      if(!linkActivity.isFinishing()) {
        linkActivity.prepareNavigation();
        // The empty array means no extra launch flags. finish() then removes this screen, so back
        // does not return to it.
        ControlManager.startActivityWithFlags(activity, new HomeFragment(), new int[0]);

        linkActivity.finish();
      }
    } else {
      final Throwable err = result.getError();
      int code = 0;

      if(err instanceof ApiErrorException) {
        code = ((ApiErrorException) err).code;
      }

      // Only 11016 is handled here. Other codes get no message from this method.
      switch(code) {
      case 11016:
        // number can't be linked: sign out and tell the user
        if(linkActivity.getApp().control.isLoggedIn()) linkActivity.getApp().control.logout();
        Toaster.showLongToast(linkActivity, linkActivity.getString(R.string.warn_linking_invalid_phone_number));
        break;
      }
    }
  }

  /**
   * A device-limit error opens ExcessDeviceDialog instead of the default error handling.
   */
  @Override
    public final void handleError(Throwable err) {
    if (err instanceof ApiErrorException
        && ((ApiErrorException) err).code == ErrorCode.MGMT_PRO_DEVICES_LIMIT_EXCEEDED.code) {
      // Only this error code bypasses super.handleError; the dialog is built with the link
      // activity, not the host.
      new ExcessDeviceDialog(linkActivity);
    } else {
      super.handleError(err);
    }
  }
}
