/*
 * Base class for the app's plain activities: each screen gets its own Services helper and passes
 * through to it for the control and logic managers, the network check and a single progress
 * dialog. It also opens an analytics session in onStart and closes it in onStop, so each visible
 * period of a screen is one session.
 */
package com.fenvarex.appdetox.dinnertime.control.ui;

import android.app.Activity;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.Analytics;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.logic.LogicManager;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.DialogFactory;

public abstract class BaseActivity extends Activity {

    public final Services services = new Services(this);

    public final ControlManager getControlManager() {
        return services.getControlManager();
    }

    public final void showProgress(String message) {
        // a dialog with the same message is already on screen
        if (!message.equals(services.currentMessage)) {
            services.dismissProgress();
            // The message is recorded even when the activity is finishing and no dialog is shown.
            services.currentMessage = message;
            if (!services.activity.isFinishing()) {
                services.progressDialog = DialogFactory.createProgressDialog(services.activity, "", message);
                services.progressDialog.show();
            }
        }
    }

    public final LogicManager getLogicManager() {
        return services.getLogicManager();
    }

    public final boolean checkNetwork() {
        return services.checkNetwork();
    }

    public final CoreApplication getApp() {
        // Assumes the application object is a CoreApplication; any other class throws
        // ClassCastException.
        return (CoreApplication) getApplication();
    }

    public final boolean isLoggedIn() {
        return getControlManager().isLoggedIn();
    }

    /** Called after a login or link succeeds: this phone is the parent's from now on. */
    public final void onLoggedIn() {
        CoreApplication application = (CoreApplication) getApplication();
        application.setMode(ExperimentGroup.CONTROL);
    }

    /** Called just before this screen hands over to another: no progress dialog is left behind. */
    public final void prepareNavigation() {
        services.dismissProgress();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with endSession in onStop; removing either call leaves sessions unbalanced.
        Analytics.startSession(this, getString(R.string.flurry_code));
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.endSession(this);
    }
}
