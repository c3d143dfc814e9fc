package com.fenvarex.shared.ui.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Abstract Activity that registers a BroadcastReceiver for the action
 * TAG + ".KILL." + getKillScope() and finishes itself when that broadcast arrives.
 *
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
public abstract class RemotelyKillableActivity extends Activity {

    static final String TAG = RemotelyKillableActivity.class.getName();

    /**
     * One receiver per activity, the same object registered in onCreate and unregistered in
     * onDestroy.
     */
    private final KillReceiver killReceiver = new KillReceiver(this);

    /**
     * @return the last portion of the kill action. Activities returning the same value
     * are closed by the same broadcast.
     */
    protected abstract String getKillScope();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // For scope "x" the action is this class's full name plus ".KILL.x". A sender must
            // build the identical string. A failed registration leaves the activity unkillable.
            registerReceiver(killReceiver, new IntentFilter(TAG + ".KILL." + getKillScope()));
        } catch (Throwable tossed) {
            // ignored
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Errors here, such as unregistering a receiver whose registration failed, are
            // swallowed.
            unregisterReceiver(killReceiver);
        } catch (Throwable tossed) {
            // ignored
        }
    }
}
