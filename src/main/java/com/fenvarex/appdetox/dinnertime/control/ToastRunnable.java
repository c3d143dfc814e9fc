package com.fenvarex.appdetox.dinnertime.control;

import android.content.Context;

import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;

/**
 * ToastRunnable is a Runnable that shows a Toast,
 * so it can be posted to the UI thread.
 */
final class ToastRunnable implements Runnable {
    private Context context;
    private String toast;

    ToastRunnable(Context context, String toast) {
        this.context = context;
        this.toast = toast;
    }

    /**
     * The context is held until run, so a queued instance keeps that Activity reachable until the
     * UI thread executes it.
     */
    @Override
    public final void run() {
        Toaster.showToast(context, toast);
    }
}
