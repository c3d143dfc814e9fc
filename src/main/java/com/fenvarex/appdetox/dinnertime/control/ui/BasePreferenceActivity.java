/*
 * Gives preference screens the same Services-backed access to the control and logic managers and
 * the network check as BaseActivity, and the same analytics session opened in onStart and closed
 * in onStop. It has no progress dialog methods.
 */
package com.fenvarex.appdetox.dinnertime.control.ui;

import android.preference.PreferenceActivity;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.Analytics;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.logic.LogicManager;

/**
 * PreferenceActivity base for preference screens.
 *
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {

    private final Services services = new Services(this);

    public final ControlManager getControlManager() {
        return services.getControlManager();
    }

    public final LogicManager getLogicManager() {
        return services.getLogicManager();
    }

    public final boolean checkNetwork() {
        // When offline, Services shows the no-internet toast itself before this returns false.
        return services.checkNetwork();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startSession(this, getString(R.string.flurry_code));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.endSession(this);
    }
}
