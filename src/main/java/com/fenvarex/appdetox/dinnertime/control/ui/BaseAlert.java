package com.fenvarex.appdetox.dinnertime.control.ui;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseAlert {

    private boolean setupRequired;

    public BaseAlert(Bundle fragmentArguments) {
        // Null arguments mean no setup. The no-argument constructor always requires setup.
        setupRequired = (fragmentArguments == null) ? false :
                loadState(fragmentArguments);
    }

    public BaseAlert() {
        this.setupRequired = true;
    }

    public abstract Class<? extends Activity> getActivityClass();

    protected abstract boolean loadState(Bundle fragmentArguments);

    public abstract void saveState(Bundle fragmentArguments);
}
