/*
 * Finishes the activity it was built with for any intent it receives; the filter
 * RemotelyKillableActivity registers it with decides which broadcasts arrive.
 */
package com.fenvarex.shared.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When receiving the kill signal, finish the parent activity.
 */
final class KillReceiver extends BroadcastReceiver {

    final RemotelyKillableActivity activity;

    KillReceiver(RemotelyKillableActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // Any Throwable from finish is swallowed, so onReceive never throws.
        try {
            activity.finish();
        } catch (Throwable tossed) {
            // ignored
        }

    }
}
