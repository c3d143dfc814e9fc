package com.fenvarex.appdetox.dinnertime.control.ui.device.dialog;

/**
 * Listener interface for break set notification
 * 
 */
public interface BreakListener {
    /**
     * Receives 30, 60 or 120. It is never called when no duration is selected.
     */
    void onBreakSet(int minutes);
}
