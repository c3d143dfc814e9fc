package com.fenvarex.appdetox.dinnertime.control.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.R;

/**
 * Creates emails to be sent to DinnerTime support with some app and
 * device info included. The help email body is cached because the
 * device model and the Android version don't change over the course
 * of the application.
 */
public final class FeedbackIntents {

  /**
   * Built on the first createHelpIntent call and reused for the rest of the process. It holds only
   * the SDK level and device name, because the app version goes in the subject.
   */
  static String cachedEmailBody = null;

  /**
   * Creates an Intent to launch an email application with DinnerTime
   * support's email address set up and relevant app info.
   *
   * @throws AppException if context is null
   * @throws PackageManager.NameNotFoundException if context doesn't correspond to a
   * package name that is installed
   */
  public static Intent createFeedbackIntent(Context context) throws AppException, PackageManager.NameNotFoundException {
    // A null context is rejected before any lookup.
    if(context == null) {
      throw new AppException("Context is null");
    }

    // Throws NameNotFoundException to the caller, as declared, if the package lookup fails.
    final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    final String version = info.versionName;

    final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email_address)));

    intent.putExtra(Intent.EXTRA_SUBJECT, "[DinnerTime version " + version + "] Feedback");
    // The resource string is formatted with the SDK level and a device string such as
    // "manufacturer/model".
    intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.feedback_message, Build.VERSION.SDK_INT, Build.MANUFACTURER + "/" + Build.MODEL));

    if (!(context instanceof Activity)) {
      // if context is not an activity, need new task flag
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    // The chooser lets the user pick which mail app sends the message. It is the intent that is
    // started, so it carries the flags set above.
    return Intent.createChooser(intent, context.getString(R.string.lbl_send_email_title)).addFlags(intent.getFlags());
  }

  /**
   * Creates an Intent to launch an email application with DinnerTime
   * support's email address set up and relevant app and device info.
   *
   * @throws AppException if context is null or version is empty
   */
  public static Intent createHelpIntent(Context context, String ver) throws AppException, PackageManager.NameNotFoundException {
    // A null context or an empty version string is rejected before anything is built.
    if(context == null || TextUtils.isEmpty(ver)) {
      throw new AppException("Context is null or version is empty");
    }

    final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email_address)));

    intent.putExtra(Intent.EXTRA_SUBJECT, "[DinnerTime version " + ver + "] I need your help");

    // Only the first call formats the body. Later calls reuse it, whatever context they pass.
    if(cachedEmailBody == null) {
      cachedEmailBody = String.format(context.getString(R.string.feedback_email_body), Build.VERSION.SDK_INT, Build.MANUFACTURER + "/" + Build.MODEL);
    }
    
    intent.putExtra(Intent.EXTRA_TEXT, cachedEmailBody);
    
    return Intent.createChooser(intent, context.getString(R.string.lbl_send_email_title));
  }
}
