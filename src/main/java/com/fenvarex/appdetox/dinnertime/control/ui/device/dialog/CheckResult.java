package com.fenvarex.appdetox.dinnertime.control.ui.device.dialog;

/**
 * Represents results when checking scheduled commands for target device
 * 
 */
public final class CheckResult {
    /**
     * First result flag; combined across devices with a logical AND
     */
    public boolean allMatch;
    /**
     * Second result flag; combined across devices with a logical OR
     */
    public boolean anyMatch;

    /**
     * The fields stay public and mutable because checkDevices folds per-device results into one
     * instance in place.
     */
    public CheckResult(boolean allMatch, boolean anyMatch) {
        this.allMatch = allMatch;
        this.anyMatch = anyMatch;
    }
}
