/*
 * Thin screen that hands its list and dialog placeholder to a WifiUIHelper. It ties the helper's
 * broadcast listening to the resume and pause cycle.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.wifi;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvarex.appdetox.dinnertime.R;

/**
 * Wi-Fi settings the lock screens open, so a locked device can still join a network: the scanned
 * networks, and for each one a dialog to connect or forget it, shown inline.
 */
public class WiFiSettingsActivity extends Activity {

    private WifiUIHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_settings);

        // Passing dialog_ph as the placeholder makes dialogs on this screen show inline rather
        // than as alerts.
        helper = new WifiUIHelper(this, (ListView) findViewById(R.id.wifi_list),
                (ViewGroup) findViewById(R.id.dialog_ph));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start registers a receiver and stop unregisters it, so the two must pair; onResume and
        // onPause keep them matched.
        helper.start();
    }

    @Override
    protected void onPause() {
        helper.stop();
        super.onPause();
    }
}
