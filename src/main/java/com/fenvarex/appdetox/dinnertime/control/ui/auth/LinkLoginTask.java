/*
 * Finishes the login step of linking a parent. It holds the link-parent activity and the number.
 * Its onResult either continues to startLinking or, on failure, hides progress and picks a
 * follow-up by the API error code.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.app.Activity;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.ActivityLoadTask;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;
import com.fenvarex.task.Result;
import com.fenvarex.shared.web.error.ApiErrorException;

final class LinkLoginTask extends ActivityLoadTask<String> {
  final LinkParentActivity linkActivity;
  final String phoneNumber;

  LinkLoginTask(LinkParentActivity activity, Activity host, String phone) {
    super(host);
    this.linkActivity = activity;
    phoneNumber = phone;
  }

  @Override
    protected final void onResult(Result<String> result) {
    // A successful login goes straight on to linking with the same number.
    if(result.isSuccess()) {
      LinkParentActivity.startLinking(linkActivity, phoneNumber);
    } else {
      
      // Progress is hidden only on failure; on success this method leaves it shown.
      linkActivity.services.dismissProgress();

      // handle error code 11011
      final Throwable err = result.getError();

      // 0 stands for any error that is not an ApiErrorException.
      int code = 0;

      if(err instanceof ApiErrorException) {
        // Example: an ApiErrorException with code 11016 lands in default and starts registration,
        // while a network exception keeps code 0 and does the same.
        code = ((ApiErrorException) err).code;
      }

      // 11011 only shows a warning. Every other code, 0 included, falls through to registration,
      // which then retries the login.
      switch(code) {
      case 11011:
        Toaster.showLongToast(linkActivity, linkActivity.getString(R.string.warn_receive_sms_to_upd_info));
        break;
      case 0:
      default:
        LinkParentActivity.startRegistration(linkActivity, phoneNumber);
      }
    }
  }
}
