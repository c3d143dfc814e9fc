/*
 * Reports whether the device has a connected network, using the platform ConnectivityManager. A
 * null context, a missing service or no active network all count as offline.
 */
package com.fenvarex.appdetox.dinnertime.control.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker {
    public static boolean isOnline(final Context context) {
        // -1: not connected, 0: mobile or other network, 1: Wi-Fi
        int connectionType = -1;

        if (context != null) {
            final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                final NetworkInfo ni = cm.getActiveNetworkInfo();
                // The network must be both available and connected; one that is still connecting
                // counts as offline.
                if (ni != null && ni.isAvailable() && ni.isConnected()) {
                    final int type = ni.getType();
                    // The mobile/WiMAX versus Wi-Fi split only chooses between codes 0 and 1. Both
                    // pass the final >= 0 test, so any connected type yields true.
                    if (type == ConnectivityManager.TYPE_MOBILE ||
                            type == ConnectivityManager.TYPE_MOBILE_DUN ||
                            type == ConnectivityManager.TYPE_MOBILE_HIPRI ||
                            type == ConnectivityManager.TYPE_MOBILE_MMS ||
                            type == ConnectivityManager.TYPE_MOBILE_SUPL ||
                            type == ConnectivityManager.TYPE_WIMAX) {
                        connectionType = 0;
                    } else if (type == ConnectivityManager.TYPE_WIFI) {
                        connectionType = 1;
                    } else {
                        connectionType = 0;
                    }
                }
            }
        }

        return connectionType >= 0;
    }
}
