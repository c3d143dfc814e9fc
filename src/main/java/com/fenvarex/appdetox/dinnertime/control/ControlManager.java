/*
 * Gathers the app's account actions and activity-launching helpers in one place. An instance
 * builds a LogicManager from the context and hands login, registration, parent linking, account
 * moves and logout to its userService and dataStore, passing each caller's Operation callback
 * straight through. The static helpers open the activity a BaseAlert names, with the alert's saved
 * state copied into the intent extras. They also show a toast on the UI thread when given an
 * Activity.
 */
package com.fenvarex.appdetox.dinnertime.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.control.logic.LogicManager;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.AccountInfo;
import com.fenvarex.appdetox.dinnertime.control.ui.BaseAlert;
import com.fenvarex.task.Operation;

public final class ControlManager {
    private Context context;

    /**
     * Public and shared with callers; every account method below reads userService or dataStore
     * from it, so it must not be replaced with null after construction.
     */
    public LogicManager logic;

    public ControlManager(Context context) {
        super();

        this.context = context;

        // A checked LogicManager failure is rethrown unchecked, so construction either yields a
        // working instance or throws RuntimeException.
        try {
            logic = new LogicManager(context);
        } catch (AppException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Logs in with the phone number; the access token is kept. */
    public void login(String phoneNumber, Operation<String> callback) {
        logic.userService.requestTokenAsync(phoneNumber, callback);
    }

    /** Registers the phone number with this device. */
    public void register(String phoneNumber, Operation<AccountInfo> callback) {
        logic.userService.registerPhoneAsync(phoneNumber, callback);
    }

    /** Links the logged-in parent with the token of a link message. */
    public void linkParent(String phoneNumber, String token, Operation<Void> callback) {
        logic.userService.linkUserAsync(phoneNumber, token, callback);
    }

    /** Moves the account of the phone number to this device with the token of a reset message. */
    public void resetPhoneUid(String phoneNumber, String token, Operation<Void> callback) {
        logic.userService.setPhoneUidAsync(phoneNumber, token, callback);
    }

    public boolean isLoggedIn() {
        return logic.userService.isLoggedIn();
    }

    /** Forgets the session and the devices of the account. */
    public void logout() {
        logic.userService.clearSession();
        logic.dataStore.clear();
    }

    public static void startActivityForResult(Activity context, BaseAlert alert) {
        Intent intent = new Intent(context, alert.getActivityClass());
        Bundle data = new Bundle();
        alert.saveState(data);
        intent.putExtras(data);

        // The request code is fixed at 1, so onActivityResult cannot tell alerts apart by code
        // alone.
        context.startActivityForResult(intent, 1);
    }

    public static void startActivityWithFlags(Activity context, BaseAlert alert, int... flags) {
        Intent intent = new Intent(context, alert.getActivityClass());

        // addFlags ORs each flag in; passing no flags starts the activity with none added.
        for (int flag : flags) {
            intent.addFlags(flag);
        }

        Bundle data = new Bundle();
        alert.saveState(data);
        intent.putExtras(data);

        context.startActivity(intent);
    }

    /**
     * Java picks the Activity overload above whenever the argument's static type is Activity, so
     * this one only sees other contexts. Callers must pass at least one flag, since an empty array
     * makes flags[0] throw ArrayIndexOutOfBoundsException.
     */
    public static void startActivityWithFlags(Context context, BaseAlert alert, int... flags) {
        Intent intent = new Intent(context, alert.getActivityClass());

        // Only the first flag is applied.
        intent.addFlags(flags[0]);

        Bundle data = new Bundle();
        alert.saveState(data);
        intent.putExtras(data);

        context.startActivity(intent);
    }

    public static void showToast(Context context, String toast) {
        // Only an Activity context gets a toast, because posting relies on Activity.runOnUiThread;
        // any other context shows nothing.
        if (context instanceof Activity) {
            ToastRunnable runnable = new ToastRunnable(context, toast);

            // Toasts are shown from the main thread: run at once when already on it, otherwise
            // post to the Activity's UI thread.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                runnable.run();
            } else {
                ((Activity) context).runOnUiThread(runnable);
            }
        } else {
            new StringBuilder("Failed to show toast \"").append(toast).append("\": bad context ").append(context.getClass().getName());
        }
    }
}
