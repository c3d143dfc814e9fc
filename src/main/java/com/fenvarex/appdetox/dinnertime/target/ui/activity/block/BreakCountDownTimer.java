/*
 * Drives the on-screen countdown of a TakeABreakActivity at one tick per second. Each tick writes
 * the remaining time back into the activity. On whole seconds divisible by 30 it asks the activity
 * to broadcast an update, and for DINNER_TIME it redraws the remaining text. When the countdown
 * ends it hands control to the activity's onTimeOver.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.block;

import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;

import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;

public final class BreakCountDownTimer extends CountDownTimer {
    final TakeABreakActivity activity;
    public BreakCountDownTimer(TakeABreakActivity activity, long remainingMillis) {
        super(remainingMillis, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        this.activity.onTimeOver();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Keeps the activity's remainingMillis current, so onPause can report the exact remaining
        // time.
        this.activity.remainingMillis = millisUntilFinished;
        long secs = millisUntilFinished / 1000;

        // Example: 90 400 ms gives 90 s, and 90 % 30 == 0, so an update is broadcast. 95 400 ms
        // gives 95 s and no broadcast.
        if ((secs % (30)) == 0) {
            this.activity.broadcastTimeUpdate();
        }

        long minsUntilFinished = secs / 60;
        secs = secs - (minsUntilFinished * 60);

        // Only DINNER_TIME draws text; the activity looks up remainingText only for modes other
        // than TAKE_A_BREAK. Example: 95 s splits into 1 min and 35 s and shows "1min 35sec"; 35 s
        // shows "35sec".
        if (this.activity.mode == ScheduleType.DINNER_TIME) {
            if (minsUntilFinished > 0) {
                this.activity.remainingText.setText(TextUtils.concat(
                        String.valueOf(minsUntilFinished),
                        Html.fromHtml("<small>min </small>"),
                        String.valueOf(secs),
                        Html.fromHtml("<small>sec</small>")));
            } else {
                this.activity.remainingText.setText(TextUtils.concat(
                        String.valueOf(secs),
                        Html.fromHtml("<small>sec</small>")));
            }
        }
    }
}
