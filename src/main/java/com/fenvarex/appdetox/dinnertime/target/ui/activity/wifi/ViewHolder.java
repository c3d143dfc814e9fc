/*
 * Caches one Wi-Fi list row's icon and two text views so that WifiListAdapter can rebind recycled
 * rows without looking them up again.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.wifi;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView capabilitiesText;
    TextView ssidText;
    ImageView levelIcon;
    final WifiListAdapter adapter;

    ViewHolder(WifiListAdapter adapter) {
        this.adapter = adapter;
    }
}
