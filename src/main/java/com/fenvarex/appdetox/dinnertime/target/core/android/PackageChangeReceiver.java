/*
 * Turns package broadcasts into calls on the running core's ScheduleManager. The package name
 * comes from the intent's package URI, and the action together with EXTRA_REPLACING selects
 * updatePackage, addPackage or removePackage. The call runs on a new thread while goAsync holds
 * the broadcast open. Nothing happens when no core exists.
 */
package com.fenvarex.appdetox.dinnertime.target.core.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.sync.ScheduleManager;

/**
 * Hands the packages installed, removed and updated on the device to the running core, which
 * reports them to the server. A removal or install that is part of an update counts as the update.
 * CoreService registers it while it runs.
 */
public final class PackageChangeReceiver extends BroadcastReceiver {

    static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // These intents carry a package: URI, and a filter without a data scheme does not match
        // intents that have data, so without this line none of the actions would arrive.
        filter.addDataScheme("package");
        return filter;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        final CoreManager core = CoreManager.getInstance();
        // Broadcasts that arrive while no core exists are dropped, not queued.
        if (core == null || intent.getData() == null) {
            return;
        }
        final String action = intent.getAction();
        final String packageName = intent.getData().getSchemeSpecificPart();
        // During an update the system sends REMOVED and ADDED with EXTRA_REPLACING set to true,
        // followed by REPLACED; skipping the flagged pair below means one update is handled once.
        final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        final PendingResult pending = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ScheduleManager apps = core.scheduleManager;
                    if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                        apps.updatePackage(packageName);
                    } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
                        apps.addPackage(packageName);
                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
                        apps.removePackage(packageName);
                    }
                } finally {
                    // There is no catch, so an exception from the manager still releases the
                    // broadcast and then ends this thread.
                    pending.finish();
                }
            }
        }).start();
    }
}
