package com.fenvarex.appdetox.dinnertime.control.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Points at IndexActivity and carries no arguments, so onPrepare adds nothing.
 */
public final class HomeFragment extends BaseAlert {

    @Override
    public final Class<? extends Activity> getActivityClass() {
        return IndexActivity.class;
    }

    @Override
    protected final boolean isSetupRequired(Bundle fragmentArguments) {
        return false;
    }

    @Override
    public final void onPrepare(Bundle fragmentArguments) {

    }
}
