/*
 * Callback for work started from an Activity: it can show a progress dialog while the work runs,
 * closes it when the result arrives, and turns a failed result into the matching user message.
 * handleError is public, so other errors can be routed through the same handling. Being logged out
 * also sends the user to the login screen. Each dialog step checks isFinishing first, so no dialog
 * is shown or dismissed on an Activity that is closing.
 */
package com.fenvarex.appdetox.dinnertime.control.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.ErrorCode;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.DismissClickListener;
import com.fenvarex.appdetox.dinnertime.control.logic.LoggedOutException;
import com.fenvarex.appdetox.dinnertime.control.ui.auth.LoginActivity;
import com.fenvarex.appdetox.dinnertime.control.ui.auth.LoginScreen;
import com.fenvarex.appdetox.dinnertime.control.ui.custom.CustomAlertBuilder;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.DialogFactory;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;
import com.fenvarex.shared.web.error.ApiErrorException;
import com.fenvarex.shared.web.error.NetworkException;
import com.fenvarex.util.DebugConfig;
import com.fenvarex.task.Callback;
import com.fenvarex.task.Result;

public class ActivityLoadTask<T> extends Callback<T> {

    public final Activity activity;
    private ProgressDialog progressDialog = null;
    private String message = null;

    public ActivityLoadTask(Activity activity) {
        // Without a message no progress dialog is shown.
        this(activity, null);
    }

    public ActivityLoadTask(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
    }

    @Override
    protected final void onStart() {
        // The dialog is only created when a message was given; a null message keeps progressDialog
        // null, and onResult then skips the dismiss.
        if ((message != null) && (!this.activity.isFinishing())) {
            progressDialog = DialogFactory.createProgressDialog(activity, "", message);
            progressDialog.show();
        }
    }

    @Override
    protected void onResult(Result<T> result) {
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }

        // Only a failed result goes on to handleError; success needs nothing more here.
        if (!result.isSuccess()) {
            handleError(result.getError());
        }
    }

    public void handleError(Throwable error) {
        /*
            common error handling
         */
        final Activity ctx = activity;
        // A logged-out error does two things: this block opens the login screen, and the chain
        // below also shows the session-closed toast.
        if (error instanceof LoggedOutException) {
            // redirect to login screen as the user has been logged out
            LoginScreen loginScreen = new LoginScreen();
            Intent intent = new Intent(ctx, LoginActivity.class);
            Bundle bundle = new Bundle();
            // The LoginScreen writes its state into the bundle, so the login activity receives it
            // as intent extras.
            loginScreen.saveState(bundle);
            intent.putExtras(bundle);
            ctx.startActivity(intent);
        }

        Context context = this.activity;
        // Exactly one branch runs for a given error; error types other than these three get no
        // message.
        if (error instanceof NetworkException) {
            ControlManager.showToast(context, context.getString(R.string.err_unstable_network));
        } else if (error instanceof LoggedOutException) {
            ControlManager.showToast(context, context.getString(R.string.err_session_closed));
        } else if (error instanceof ApiErrorException) {
            // With debug alerts on, every API error shows its raw message and the code checks
            // below are skipped.
            if (DebugConfig.isDebugAlertsEnabled()) {
                ControlManager.showToast(context, error.getMessage());
            } else {
                // Either link-required code opens a warning dialog that cannot be cancelled; only
                // its OK button closes it.
                if (((ApiErrorException) error).code == ErrorCode.AUTH_LINK_DT_LITE_REQUIRED.code ||
                        ((ApiErrorException) error).code == ErrorCode.AUTH_LINK_DT_PLUS_REQUIRED.code) {
                    CustomAlertBuilder alert = new CustomAlertBuilder(context);
                    alert.setTitleResId(R.string.lbl_warning);
                    alert.setTitleColor(context.getResources().getColor(R.color.dt_red));
                    alert.setTitleDividerColor(context.getResources().getColor(R.color.dt_red));
                    alert.setMessageResId(R.string.err_dinnertime_required);
                    alert.setCancelable(false);
                    alert.setPositiveButton(R.string.lbl_ok, new DismissClickListener());
                    alert.create();
                    alert.show();
                } else if (((ApiErrorException) error).code == 11016) {
                    // no message is shown for this error code
                } else if (((ApiErrorException) error).code == ErrorCode.AUTH_INVALID_LOGIN.code) {
                    // An invalid login is shown as a user-not-found message rather than the
                    // server's text.
                    ControlManager.showToast(context, context.getString(R.string.err_resp_user_not_found));
                } else if (((ApiErrorException) error).code == ErrorCode.GENERAL_UNKNOWN_ERROR.code) {
                    // Unknown errors use a long toast through Toaster instead of ControlManager.
                    Toaster.showLongToast(context, context.getString(R.string.err_request_failed));
                } else {
                    // Any other API code falls back to the exception's own message.
                    ControlManager.showToast(context, error.getMessage());
                }
            }
        } else {
            context.getClass().getName();
        }
    }
}
