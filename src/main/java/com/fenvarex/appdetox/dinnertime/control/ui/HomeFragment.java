package com.fenvarex.appdetox.dinnertime.control.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Points at IndexActivity and carries no arguments, so saveState adds nothing.
 */
public final class HomeFragment extends BaseAlert {

    @Override
    public final Class<? extends Activity> getActivityClass() {
        return IndexActivity.class;
    }

    @Override
    protected final boolean loadState(Bundle state) {
        return false;
    }

    @Override
    public final void saveState(Bundle state) {

    }
}
