/*
 * Builds a dark Holo progress dialog with the given title and message that neither the back key
 * nor an outside touch can cancel, so callers must dismiss it.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.helpers;

import android.app.ProgressDialog;
import android.content.Context;

public final class DialogFactory {

  public static ProgressDialog createProgressDialog(Context context, String title, String msg) {
    final ProgressDialog d = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
    
    d.setTitle(title);
    d.setMessage(msg);
    d.setCancelable(false);
    d.setCanceledOnTouchOutside(false);
    
    return d;
  }
}
