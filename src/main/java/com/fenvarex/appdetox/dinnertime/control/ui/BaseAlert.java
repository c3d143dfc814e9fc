package com.fenvarex.appdetox.dinnertime.control.ui;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseAlert {

    private boolean setupRequired;

    public BaseAlert(Bundle state) {
        // A null state means no setup. The no-argument constructor always requires setup.
        setupRequired = (state == null) ? false :
                loadState(state);
    }

    public BaseAlert() {
        this.setupRequired = true;
    }

    public abstract Class<? extends Activity> getActivityClass();

    protected abstract boolean loadState(Bundle state);

    public abstract void saveState(Bundle state);
}
