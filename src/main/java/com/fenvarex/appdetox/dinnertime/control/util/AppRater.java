/*
 * Decides on each call whether to ask the user to rate the app, using values kept in the
 * "apprater" shared preferences. Every call bumps a launch count and records the first-launch time
 * if unset. Once three days have passed and no prompt is open, it shows a dialog. Each of its
 * three buttons sets a flag that stops all later prompts: rate opens the store page, the neutral
 * button opens a feedback intent, and no-thanks just closes.
 */
package com.fenvarex.appdetox.dinnertime.control.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.custom.CustomAlertBuilder;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.FeedbackIntents;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;

public final class AppRater {
    /**
     * True while a dialog is up so repeated calls in the same process don't stack prompts; every
     * button resets it. It lives only in memory, so a new process starts at false.
     */
    static volatile boolean shown = false;

    public static void promptRating(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Once any button has been pressed, return before touching the counters.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter.
        final long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        // Get date of first launch.
        Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means not yet recorded, so the first call stamps the current time in milliseconds.
        if (dateFirstLaunch == 0l) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", dateFirstLaunch);
        }

        // Wait for 3 days before showing the alert.
        if (System.currentTimeMillis() >= dateFirstLaunch + 259200000L && !shown) {
            // 259200000 ms is 3 × 24 × 60 × 60 × 1000; e.g. a first launch at time T prompts on
            // the first call at or after T plus 72 hours.
            final CustomAlertBuilder builder = new CustomAlertBuilder(context);
            // Not cancelable, so the dialog closes only through one of the three buttons, each of
            // which clears shown and sets the stop flag.
            builder.setTitleResId(R.string.app_name)
                    .setIconResId(R.drawable.ic_launcher)
                    .setMessageResId(R.string.msg_q_rate_app)
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_rate_app, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shown = false;
                            // Without a store app to open the link, the generic error toast shows
                            // and the answer is still kept.
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvarex.appdetox.dinnertime")));
                            } catch (final ActivityNotFoundException ex) {
                                Toaster.showToast(context, context.getString(R.string.err_etc));
                            }
                            if (editor != null) {
                                editor.putBoolean("dontshowagain", true);
                                // The button handlers reuse the editor from the call that opened
                                // the dialog; this commit writes the stop flag synchronously.
                                editor.commit();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.dont_like_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shown = false;
                            if (editor != null) {
                                editor.putBoolean("dontshowagain", true);
                                editor.commit();
                            }
                            dialog.dismiss();

                            // Any failure building or starting the feedback intent ends in the
                            // generic error toast, after the dialog is already dismissed and the
                            // stop flag saved.
                            try {
                                context.startActivity(FeedbackIntents.createFeedbackIntent(context));
                            } catch (final Exception ex) {
                                Toaster.showToast(context, context.getString(R.string.err_etc));
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_no_thanks, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shown = false;
                            if (editor != null) {
                                editor.putBoolean("dontshowagain", true);
                                editor.commit();
                            }
                            dialog.dismiss();
                        }
                    });
            // Set before show() so a call arriving while the dialog is up fails the !shown test
            // and skips the prompt.
            shown = true;
            builder.show();
        }

        // Commits the new count and any first-launch time whether or not a dialog was shown.
        editor.commit();
    }
}
