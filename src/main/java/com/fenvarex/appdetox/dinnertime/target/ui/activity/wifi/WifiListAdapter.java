/*
 * Binds a list of Wi-Fi scan results to rows that show the network name, a status line and a
 * signal icon, and opens a dialog through WifiUIHelper when a row is tapped. wifiInfo and
 * savedSsids are read each time a row is bound, so rows can show connected or saved status only
 * after they are assigned. A tap fetches the row's scan result through the helper's list view and
 * looks for a saved configuration with the same SSID. The helper then shows the dialog with that
 * configuration and with whether the network is the current connection.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarex.util.QuoteUtils;
import com.fenvarex.appdetox.dinnertime.R;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    static final String TAG = WifiListAdapter.class.getSimpleName();

    /**
     * The status strings are read once in the constructor and reused for every row.
     */
    private final String connectedText;
    private final String savedText;
    private final String securedText;

    /**
     * Current connection; while it is null, no row is marked as connected.
     */
    WifiInfo wifiInfo;
    List<String> savedSsids;
    /**
     * Held by reference, and getCount and getItem read it directly, so changes to the list appear
     * on the next bind.
     */
    List<ScanResult> scanResults;

    private final LayoutInflater inflater;
    WifiUIHelper helper;


    public WifiListAdapter(Context context, WifiUIHelper helper, List<ScanResult> scanResults) {
        this.scanResults = scanResults;
        inflater = LayoutInflater.from(context);
        this.helper = helper;
        connectedText = context.getString(R.string.wifi_list_connected_network);
        savedText = context.getString(R.string.wifi_list_saved_network);
        securedText = context.getString(R.string.wifi_list_secured_network);
    }

    @Override
    public int getCount() {
        return scanResults.size();
    }

    @Override
    public Object getItem(int i) {
        return scanResults.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so they do not stay with a network when the list changes.
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        try {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, which avoids calling
            // findViewById on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wifi_list_item, viewGroup, false);
                holder = new ViewHolder(this);
                holder.levelIcon = (ImageView) convertView.findViewById(R.id.wifi_level);
                holder.ssidText = (TextView) convertView.findViewById(R.id.wifi_network_name_tv);
                holder.capabilitiesText = (TextView) convertView.findViewById(R.id.wifi_capabilities_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ScanResult scanResult = (ScanResult) getItem(position);
            holder.ssidText.setText(scanResult.SSID);

            // A row reads as connected only when association has completed and
            // QuoteUtils.equalsIgnoreQuotes matches the two SSIDs; otherwise the row lists saved
            // status and security.
            if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED && QuoteUtils.equalsIgnoreQuotes(wifiInfo.getSSID(), scanResult.SSID)) {
                holder.capabilitiesText.setText(connectedText);
            } else {
                StringBuilder capabilityBuilder = new StringBuilder();
                if (QuoteUtils.containsQuoted(savedSsids, scanResult.SSID)) {
                    capabilityBuilder.append(savedText).append(", ");
                }

                // IEEE802.1X and WPA-EAP both show as 802.1x. For example, a saved [WPA2-PSK-CCMP]
                // network gets the saved text, a comma, then the secured text and WPA/WPA2, while
                // an unsaved open network gets empty text.
                String capability = null;
                if (scanResult.capabilities.contains("IEEE802.1X")) {
                    capability = "802.1x";
                } else if (scanResult.capabilities.contains("WPA") && scanResult.capabilities.contains("EAP")) {
                    capability = "802.1x";
                } else if (scanResult.capabilities.contains("WPA") && scanResult.capabilities.contains("PSK")) {
                    capability = "WPA/WPA2";
                }
                if (capability != null) {
                    capabilityBuilder.append(securedText).append(" ").append(capability);
                }
                holder.capabilitiesText.setText(capabilityBuilder);
            }

            // Uses the same dBm thresholds as the dialog's signal label, mapped to icons 4 down to
            // 0; for example, -70 lands on signal_2.
            if (holder.levelIcon != null) {
                if (scanResult.level > -55) {
                    holder.levelIcon.setBackgroundResource(R.drawable.ic_network_signal_4);
                } else if (scanResult.level > -64) {
                    holder.levelIcon.setBackgroundResource(R.drawable.ic_network_signal_3);
                } else if (scanResult.level > -73) {
                    holder.levelIcon.setBackgroundResource(R.drawable.ic_network_signal_2);
                } else if (scanResult.level > -82) {
                    holder.levelIcon.setBackgroundResource(R.drawable.ic_network_signal_1);
                } else {
                    holder.levelIcon.setBackgroundResource(R.drawable.ic_network_signal_0);
                }
            }
        } catch (Exception e) {
            // a row that fails to bind is shown as far as it got
        }

        // convertView stays null only if inflating failed; otherwise even a partly bound row gets
        // a listener.
        if (convertView != null) {
            // The listener is replaced on every bind, so a recycled row opens the item at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WifiUIHelper wifiHelper = helper;
                    // The item is fetched again from the list view's adapter at tap time instead
                    // of reusing the scan result that was bound.
                    ScanResult item = (ScanResult) wifiHelper.listView.getAdapter().getItem(position);
                    // The first saved configuration with a matching SSID wins, and connected is
                    // true only if the current connection's SSID matches as well.
                    for (WifiConfiguration configuration : wifiHelper.wifiManager.getConfiguredNetworks()) {
                        if (QuoteUtils.equalsIgnoreQuotes(configuration.SSID, item.SSID)) {
                            String ssid = wifiHelper.wifiManager.getConnectionInfo().getSSID();
                            wifiHelper.showWifiDialog(item, configuration, ssid != null && QuoteUtils.equalsIgnoreQuotes(ssid, item.SSID));
                            return;
                        }
                    }
                    // With no saved match, the dialog gets no configuration and is told the
                    // network is not connected.
                    wifiHelper.showWifiDialog(item, null, false);
                }
            });
        }
        return convertView;
    }

}
