/*
 * Alert that targets ControlActivity and keeps no state: loadState always returns false and
 * saveState writes nothing into the bundle.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarex.appdetox.dinnertime.control.ui.BaseAlert;

public final class DeviceListFragment extends BaseAlert {

    @Override
    public final Class<? extends Activity> getActivityClass() { return ControlActivity.class; }

    @Override
    protected final boolean loadState(Bundle state) { return false; }

    @Override
    public final void saveState(Bundle state) {}

}
