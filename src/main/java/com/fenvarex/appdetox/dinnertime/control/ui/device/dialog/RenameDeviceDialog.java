/*
 * Asks the user for a new device name in a text field pre-filled with the current name, and
 * reports a changed, non-empty name to the RenameListener. The constructor builds and shows a
 * separate CustomAlertBuilder dialog using this AlertDialog's inflater and context, then forces
 * the soft keyboard up. Each button toggles the keyboard again to hide it. OK rejects an empty
 * name with a warning toast and ignores an unchanged one.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;
import com.fenvarex.appdetox.dinnertime.control.ui.custom.CustomAlertBuilder;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;

/**
 * Displays dialog with an edit text for the user to enter new name for the device
 * 
 */
public final class RenameDeviceDialog extends AlertDialog {

    String newName;
    RenameListener listener;
    BaseDevice device;

    public RenameDeviceDialog(final Activity activity, BaseDevice device, RenameListener listener) {
        super(activity);
        this.device = device;
        this.listener = listener;

        final View editTextView = getLayoutInflater().inflate(R.layout.dialog_with_edittext, null, false);
        // A null view or field is tolerated; in that case OK only toggles the keyboard and reports
        // nothing.
        final EditText editText = editTextView == null ? null : (EditText) editTextView.findViewById(R.id.editText);
        if (editText != null) {
            editText.setText(device.name);
        }
        final InputMethodManager inputMethodManager =
            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        final CustomAlertBuilder builder = new CustomAlertBuilder(getContext());
        builder.setTitleResId(R.string.title_change_device_description);
        builder.setTitleColor(activity.getResources().getColor(R.color.dt_red));
        builder.setTitleDividerColor(activity.getResources().getColor(R.color.dt_red));
        builder.setCustomView(editTextView);
        // Not cancelable, so the buttons, which both toggle the keyboard, are the way to leave the
        // dialog.
        builder.setCancelable(false);

        // setup builder listeners
        builder.setNegativeButton(getContext().getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel/close dialog
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getContext().getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                if (editText != null) {
                    newName = editText.getText().toString();
                    // Only an empty string fails here; a name made only of spaces is accepted.
                    if (TextUtils.isEmpty(newName)) {
                        Toaster.showDeviceNameWarning(getContext());
                        editText.requestFocus();
                    } else if (!TextUtils.equals(newName, RenameDeviceDialog.this.device.name)) {
                        // TextUtils.equals is null-safe, so a device without a name still
                        // compares. Re-entering the same name skips the listener.
                        RenameDeviceDialog.this.listener.onNameChosen(RenameDeviceDialog.this.device, newName);
                    }
                }
            }
        });

        builder.show();
        // Toggled after show() so the keyboard opens with the dialog; the button handlers toggle
        // it back.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
