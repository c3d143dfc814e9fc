package com.fenvarex.appdetox.dinnertime.target.core;

public interface CoreCallback {
    /**
     * Called only when the service is enabled but not activated; any error it throws is swallowed.
     */
    void onReady();
}
