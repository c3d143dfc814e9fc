/*
 * Receives WiFiDialog's results: the configuration to connect with, or the saved one to forget.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.wifi;

import android.net.wifi.WifiConfiguration;

public interface WifiDialogCallback {
    void onConfigSaved(WifiConfiguration wifiConfig);
    void onConfigForgotten(WifiConfiguration wifiConfig);
}
