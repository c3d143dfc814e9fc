/*
 * Android Handler subclass that only stores a WifiUIHelper reference and adds no message handling
 * of its own.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.wifi;

import android.os.Handler;

final class UiHandler extends Handler {
    final WifiUIHelper helper;

    UiHandler(WifiUIHelper helper) {
        this.helper = helper;
    }
}
