/*
 * Keeps a ListView of nearby Wi-Fi networks in step with the system by rebuilding the adapter's
 * data on every scan or network state broadcast. It turns the dialog's save and forget choices
 * into WifiManager calls. The receiver is registered only between start and stop, and after each
 * change a refresh is also posted through handler. When the public add, enable or remove call
 * fails, a hidden connect or forget is tried by reflection instead.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the scanned Wi-Fi networks in a ListView and opens a WiFiDialog for a tapped one: inline
 * in phView when there is one, else as an alert. The dialog's choices connect to or forget the
 * network through WifiManager.
 */
public class WifiUIHelper implements WifiDialogCallback {

    final Context context;
    final ListView listView;
    /**
     * Taken from the application context rather than the activity's.
     */
    final WifiManager wifiManager;
    /** Holds dialog_ph for the inline dialog; null for the alert. */
    final ViewGroup phView;
    /** Bound to the creating (UI) thread: the list is refreshed there. */
    final UiHandler handler;
    final WifiListAdapter adapter;

    /**
     * Any broadcast it receives, scan results and connection changes alike, just reruns refresh.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public WifiUIHelper(Context context, ListView listView, ViewGroup phView) {
        this.context = context;
        this.listView = listView;
        this.phView = phView;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.handler = new UiHandler(this);
        // Starts with an empty list; refresh replaces the adapter's lists instead of editing them.
        this.adapter = new WifiListAdapter(context, this, new ArrayList<ScanResult>());
        listView.setAdapter(adapter);
    }

    /** Listens for scan results and connection changes, and starts a scan. */
    public void start() {
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // stop must follow start: unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        context.registerReceiver(receiver, filter);
        // Scan results arrive later by broadcast; the immediate refresh shows the last known
        // results in the meantime.
        wifiManager.startScan();
        refresh();
    }

    public void stop() {
        context.unregisterReceiver(receiver);
    }

    /** Shows the last scan results (networks with a name), the connection and the saved networks. */
    void refresh() {
        List<ScanResult> results = new ArrayList<ScanResult>();
        List<ScanResult> scanned = wifiManager.getScanResults();
        if (scanned != null) {
            for (ScanResult result : scanned) {
                // Networks with an empty SSID, such as hidden ones, are left out of the list.
                if (!TextUtils.isEmpty(result.SSID)) {
                    results.add(result);
                }
            }
        }
        List<String> saved = new ArrayList<String>();
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured != null) {
            for (WifiConfiguration configuration : configured) {
                // SSIDs are kept as WifiConfiguration holds them, which for named networks is the
                // quoted form, for example "\"Home\"" where ScanResult gives Home.
                saved.add(configuration.SSID);
            }
        }
        // All three fields are set before notifyDataSetChanged, so the list redraws from one
        // snapshot.
        adapter.scanResults = results;
        adapter.savedSsids = saved;
        adapter.wifiInfo = wifiManager.getConnectionInfo();
        adapter.notifyDataSetChanged();
    }

    /**
     * @param wifiConfiguration the saved configuration of the network, or null
     * @param connected the network is the current connection: no Connect button
     */
    void showWifiDialog(ScanResult scanResult, WifiConfiguration wifiConfiguration, boolean connected) {
        // The inline form is used only when a placeholder was given, and WiFiSettingsActivity
        // always passes one.
        if (phView != null) {
            new WiFiDialog(context, scanResult, wifiConfiguration, connected, phView, this);
        } else {
            new WiFiDialog(context, scanResult, wifiConfiguration, connected, this);
        }
    }

    /** Adds the network when it is new and connects to it. */
    @Override
    public void onConfigSaved(WifiConfiguration wifiConfig) {
        // networkId -1 marks a configuration that is not yet saved, so it is added first;
        // addNetwork itself also returns -1 when it fails.
        int networkId = wifiConfig.networkId != -1 ? wifiConfig.networkId : wifiManager.addNetwork(wifiConfig);
        // enableNetwork with true disables the other networks so this one is chosen. If either
        // step fails, the hidden connect is tried with the whole configuration.
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            callHidden("connect", WifiConfiguration.class, wifiConfig);
        }
        // The refresh is posted rather than run, so it happens after this call has returned, on
        // the handler's thread.
        refreshLater();
    }

    @Override
    public void onConfigForgotten(WifiConfiguration wifiConfig) {
        // When removeNetwork returns false, the hidden forget is tried with the same network id.
        if (!wifiManager.removeNetwork(wifiConfig.networkId)) {
            callHidden("forget", int.class, wifiConfig.networkId);
        }
        refreshLater();
    }

    private void refreshLater() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * Where the public calls are refused (networks this app did not add, newer Android), the
     * connect and forget that take an ActionListener, hidden from apps, are tried by reflection with
     * a listener that ignores the outcome: the list follows the broadcasts.
     */
    private void callHidden(String name, Class<?> argType, Object arg) {
        // Every failure, from a missing class or method to an exception inside the call, is
        // swallowed, so callers always go on to their refresh.
        try {
            Class<?> listenerType = Class.forName("android.net.wifi.WifiManager$ActionListener");
            // The interface is reached only by its name as a string, so the listener is built as a
            // dynamic Proxy.
            Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(),
                    new Class<?>[]{listenerType}, new NullInvocationHandler(this));
            // getMethod matches exact parameter types, for example forget(int, ActionListener);
            // passing int.class matters, because Integer.class would not match, and invoke unboxes
            // the argument.
            Method method = WifiManager.class.getMethod(name, argType, listenerType);
            method.invoke(wifiManager, arg, listener);
        } catch (Throwable t) {
            // not offered on this device
        }
    }
}
