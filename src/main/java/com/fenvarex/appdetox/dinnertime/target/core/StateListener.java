package com.fenvarex.appdetox.dinnertime.target.core;

/**
 * Part of {@code core} package
 */
public interface StateListener {
    /**
     * Receives every code passed to CoreManager.notifyListeners, such as the AlertKind values.
     */
    void onStateChanged(int code);
}
