package com.fenvarex.appdetox.dinnertime.control.ui;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseAlert {

    private boolean setupRequired;

    public BaseAlert(Bundle fragmentArguments) {
        // Null arguments mean no setup. The no-argument constructor always requires setup.
        setupRequired = (fragmentArguments == null) ? false :
                isSetupRequired(fragmentArguments);
    }

    public BaseAlert() {
        this.setupRequired = true;
    }

    public abstract Class<? extends Activity> getActivityClass();

    protected abstract boolean isSetupRequired(Bundle fragmentArguments);

    public abstract void onPrepare(Bundle fragmentArguments);
}
