/*
 * Runs a timed break screen for the DINNER_TIME and TAKE_A_BREAK schedules. start() passes the
 * remaining time, the last pause time and the mode as extras. onResume() reads them, takes off the
 * time spent paused, and starts a BreakCountDownTimer, which feeds remainingMillis back and calls
 * broadcastTimeUpdate() and onTimeOver(). onPause() cancels the timer and reports the remaining
 * time together with the pause moment. onTimeOver() reports TIME_IS_OVER and closes the screen.
 * The update receiver is registered in onCreate and unregistered in onDestroy, so it lives as long
 * as the activity.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.block;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.util.AnimationHelper;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockManager;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockStatus;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.BaseActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.wifi.WiFiSettingsActivity;

public final class TakeABreakActivity extends BaseActivity {
    public static final String TAG = TakeABreakActivity.class.getName();
    private ImageButton menuButton;

    ScheduleType mode;

    private TakeABreakUpdateReceiver updateReceiver;
    TextView remainingText;
    /**
     * Written by the timer on each tick and read by the pause, resume and update reports. A value
     * of 0 means no break time is left.
     */
    long remainingMillis = 0;
    BreakCountDownTimer timer;
    private LocalBroadcastManager broadcastManager;

    public static void start(Context context, long remainingMillis, long lastPause, ScheduleType mode) {
        Intent intent = new Intent(context, TakeABreakActivity.class);

        intent.putExtra("remaining_time_millis", remainingMillis);
        intent.putExtra("last_pause_time", lastPause);
        intent.putExtra("break_mode_type", mode);
        // The "new_command" extra is written here but is not read anywhere in this activity.
        intent.putExtra("new_command", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        context.startActivity(intent);
    }

    final void onTimeOver() {
        // Zeroing the remaining time first means the onPause that finish() triggers sends no
        // PAUSED report.
        this.remainingMillis = 0;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        Intent intent = LockManager.buildReportIntent(mode, LockStatus.TIME_IS_OVER, 0, -1L, TakeABreakActivity.TAG);
        broadcastManager.sendBroadcast(intent);
        finish();
    }

    public final void broadcastTimeUpdate() {
        // Carries the remaining time and the current elapsedRealtime, so a listener can tell how
        // old the value is.
        Intent updateReport = LockManager.buildReportIntent(mode,
                LockStatus.TIME_UPDATED, remainingMillis, SystemClock.elapsedRealtime(), TakeABreakActivity.TAG);

        broadcastManager.sendBroadcast(updateReport);
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final View decorView = getWindow().getDecorView();

        // Toggle the full-screen flags on top of the current system UI state
        int uiFlags = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiFlags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiFlags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(uiFlags);
        // A placeholder layout; onResume replaces it with the layout for the mode.
        setContentView(R.layout.activity_dinner_time);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered once here and removed in onDestroy, unlike BlockDeviceActivity, which
        // registers on each start and stop.
        updateReceiver = new TakeABreakUpdateReceiver(this);
        broadcastManager.registerReceiver(updateReceiver,
                new IntentFilter(LockManager.lockControlAction));
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        final TakeABreakActivity activity = TakeABreakActivity.this;
        @Override
        public final void onClick(View view) {
            PopupMenu popup = new PopupMenu(activity, view);
            popup.inflate(R.menu.block_activity_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                final TakeABreakActivity activity = TakeABreakActivity.this;

                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.refresh: {
                            CoreManager core = CoreManager.getInstance();

                            // When the core or its schedule manager is missing, refresh does
                            // nothing but is still reported as handled.
                            if (core != null && core.scheduleManager != null) {
                                core.scheduleManager.requestSync();

                                try {
                                    final ImageView imageView = (ImageView) activity.findViewById(R.id.btn_refresh_block_state);
                                    AnimationHelper.startSpinning(imageView);
                                    // The refresh icon spins for 5000 ms and is then hidden; any
                                    // failure here is swallowed.
                                    imageView.postDelayed(new Runnable() {
                                        final ImageView view = imageView;
                                        public final void run() {
                                            try {
                                                view.clearAnimation();
                                                view.setVisibility(View.GONE);
                                            } catch (Throwable t) {
                                            }
                                        }
                                    }, 5000L);
                                } catch (Throwable t) {
                                }

                            }
                            return true;
                        }

                        case R.id.wi_fi_settings: {
                            Intent intent = new Intent(activity, WiFiSettingsActivity.class);
                            activity.startActivity(intent);

                            return true;
                        }
                    }

                    return false;
                }
            });

            popup.show();
        }
    };

    protected final void onDestroy() {
        // Unregisters before the timer is cancelled; the timer is then cancelled so no further
        // ticks reach this destroyed activity.
        broadcastManager.unregisterReceiver(updateReceiver);
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the next onResume read the new extras instead of the
        // old ones.
        setIntent(intent);
    }

    protected final void onPause() {
        // Cancelled before reporting, so no tick can change remainingMillis after the reported
        // value is taken; onResume builds a fresh timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (remainingMillis > 0) {
            Intent pauseReport = LockManager.buildReportIntent(mode,
                    LockStatus.PAUSED, remainingMillis, SystemClock.elapsedRealtime(), TakeABreakActivity.TAG);

            broadcastManager.sendBroadcast(pauseReport);
        }

        super.onPause();
    }

    protected final void onResume() {
        super.onResume();

        // Uses the value left from before the pause. On the first resume it is still 0, so no
        // RESUMED report is sent.
        if (remainingMillis > 0) {
            Intent resumeReport = LockManager.buildReportIntent(mode,
                    LockStatus.RESUMED, remainingMillis, -1L, TakeABreakActivity.TAG);

            broadcastManager.sendBroadcast(resumeReport);
        }

        // Without an intent, remainingTime stays -1, so remainingMillis and mode keep their values
        // from the previous run.
        long lastPause = 0;
        long remainingTime = -1;

        Intent intent = getIntent();

        if (intent != null) {
            lastPause = intent.getLongExtra("last_pause_time", 0);
        }

        if (intent != null) {
            // A missing extra reads as 0, which leads to onTimeOver below.
            remainingTime = intent.getLongExtra("remaining_time_millis", 0);
        }

        if (remainingTime >= 0) {
            this.remainingMillis = remainingTime;
        }

        if (intent != null) {
            mode = (ScheduleType) intent.getSerializableExtra("break_mode_type");
        }

        if (intent != null) {
            // Consumes the intent, so a later resume without onNewIntent reuses the fields instead
            // of re-reading the same extras.
            setIntent(null);
        }

        if (mode == null) {
            finish();
            return;
        }

        switch (mode) {
            case DINNER_TIME : {
                setContentView(R.layout.activity_dinner_time);
                menuButton = (ImageButton) findViewById(R.id.block_menu);
                menuButton.setOnClickListener(menuClickListener);
                break;
            }
            case TAKE_A_BREAK : {
                setContentView(R.layout.activity_take_a_break);
                menuButton = (ImageButton) findViewById(R.id.block_menu);
                menuButton.setOnClickListener(menuClickListener);
                break;
            }

            // After reporting time over, control falls through into default, which finishes again
            // and returns.
            case NONE: {
                this.onTimeOver();
            }

            default: {
                finish();
                return;
            }
        }

        // Only DINNER_TIME reaches here with a text view to look up; TAKE_A_BREAK layouts show no
        // remaining-time text.
        if (mode != ScheduleType.TAKE_A_BREAK) {
            remainingText = (TextView) findViewById(R.id.remaining_time);
        }

        if (lastPause > 0) {
            // Takes off the time spent paused. Example: 600 000 ms remaining, pause at
            // elapsedRealtime 1 000 000, now 1 030 000, so 570 000 ms remain.
            remainingMillis = remainingMillis - (SystemClock.elapsedRealtime()
                    - lastPause);
        }

        if (remainingMillis > 0) {
            // Any timer still running is cancelled so that two timers never tick at once.
            if (timer != null) {
                timer.cancel();
            }

            timer = new BreakCountDownTimer(this, remainingMillis);
            timer.start();
            // Sends an immediate update so listeners do not wait for the first tick that lands on
            // a multiple of 30.
            broadcastTimeUpdate();
        } else {
            onTimeOver();
        }
    }
}
