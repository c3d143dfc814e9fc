package com.fenvarex.appdetox.dinnertime.control.ui.device.dialog;

/**
 * Listener interface for notifying when time interval has been set
 *
 */
public interface IntervalListener {
    /**
     * Indicates the time interval has been set
     * 
     * @param startMins start time
     * @param endMins end time
     */
    void onIntervalSet(int startMins,int endMins);
}
