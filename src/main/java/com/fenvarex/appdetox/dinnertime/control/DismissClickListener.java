package com.fenvarex.appdetox.dinnertime.control;

import android.content.DialogInterface;

/**
 * DismissClickListener dismisses the dialog after any button is clicked on the dialog.
 *
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * Dismisses the dialog.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so positive, negative and neutral clicks all close the
        // dialog.
        dialog.dismiss();
    }
}
