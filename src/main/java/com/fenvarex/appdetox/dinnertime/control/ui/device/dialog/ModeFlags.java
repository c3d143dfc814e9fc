/*
 * Two int constants, 1 and 2, each a separate bit, so they can be combined with OR.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device.dialog;

/**
 * Integer constants with the values 1 and 2
 *
 */
public final class ModeFlags {

    public static final int ONE = 0x1;
    public static final int TWO = 0x2;

    private static final int[] VALUES = new int[] { ONE, TWO };

    protected ModeFlags() {
    }

}
