/*
 * Shows short or long toasts. It skips the call when the context is null or the message is null or
 * empty, and it swallows any exception from Toast, so a failed toast never reaches the caller.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvarex.appdetox.dinnertime.R;

public class Toaster {
    static String TAG = Toaster.class.getSimpleName();

    /**
     * Uses the fixed empty-device-name warning string, so only a null context is checked.
     */
    public static void showDeviceNameWarning (Context context) {
        if (context != null) {
            try {
                Toast.makeText(context, context.getString(R.string.warn_empty_device_name), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // showing the toast is best effort
            }
        }
    }

    public static void showToast (Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            try {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // showing the toast is best effort
            }
        }
    }

    public static void showLongToast (Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            try {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // showing the toast is best effort
            }
        }
    }
}
