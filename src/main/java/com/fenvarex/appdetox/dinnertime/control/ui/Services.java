/*
 * Per-activity helper that reaches the app-wide ControlManager and LogicManager through the
 * application object and checks connectivity, showing a toast on failure. It also holds the one
 * progress dialog that BaseActivity.showProgress creates. Its dialog fields are package-visible,
 * so showProgress sets them directly.
 */
package com.fenvarex.appdetox.dinnertime.control.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.logic.LogicManager;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;
import com.fenvarex.appdetox.dinnertime.control.util.NetworkChecker;

public final class Services {

    ProgressDialog progressDialog = null;
    String currentMessage = null;
    Activity activity;

    public Services(Activity activity) {
        this.activity = activity;
    }

    protected final ControlManager getControlManager() {
        // The application context must be a CoreApplication; its control field is shared by every
        // activity.
        return ((CoreApplication) activity.getApplicationContext()).control;
    }

    protected final LogicManager getLogicManager() {
        return getControlManager().logic;
    }

    protected final boolean checkNetwork() {
        boolean online = NetworkChecker.isOnline(activity);

        if (!online) {
            Toaster.showToast(activity, activity.getString(R.string.err_no_internet));
        }

        return online;
    }

    public final void dismissProgress() {
        // The dialog and its message are only reset when the dialog was showing and the activity
        // is not finishing. Otherwise both keep their values, and showProgress with the same
        // message then does nothing.
        if ((progressDialog != null) && (progressDialog.isShowing()) && !activity.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
            currentMessage = null;
        }
    }

}
