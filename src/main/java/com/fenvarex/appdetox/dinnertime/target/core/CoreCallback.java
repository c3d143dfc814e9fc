package com.fenvarex.appdetox.dinnertime.target.core;

public interface CoreCallback {
    /**
     * Called when the service flag was just turned off; any error it throws is swallowed.
     */
    void onServiceDisabled();
}
