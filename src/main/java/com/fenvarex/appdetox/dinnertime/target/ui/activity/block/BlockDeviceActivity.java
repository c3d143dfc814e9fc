/*
 * Shows a full-screen block screen for the BED_TIME schedule and reports its visibility over local
 * broadcasts. start() launches it with the schedule type as an extra, and onCreate() picks the
 * layout from that type. While the screen is visible it sends RESUMED and PAUSED lock reports. A
 * receiver, registered between onStart and onStop, closes the screen when a BED_TIME lock report
 * arrives. The finishing flag links that receiver to onPause, so a close ordered by lock control
 * sends no PAUSED report.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.block;

import android.content.BroadcastReceiver;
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

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.util.AnimationHelper;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockManager;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockReport;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockStatus;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.BaseActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.wifi.WiFiSettingsActivity;

public class BlockDeviceActivity extends BaseActivity {
    private static final String TAG = BlockDeviceActivity.class.getName();
    private ImageButton menuButton;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by the receiver before it finishes the activity; while true, onPause skips the
     * PAUSED report.
     */
    boolean finishing = false;

    /**
     * Stays null when the launching intent has no "break_mode_type" extra, because onCreate only
     * assigns a non-null extra.
     */
    private ScheduleType mode;

    /**
     * Any Context can launch this screen; the flags below make that work outside an activity.
     */
    public static void start(Context context, ScheduleType type) {
        Intent intent = new Intent(context, BlockDeviceActivity.class);

        intent.putExtra("break_mode_type", type);
        // NEW_TASK lets a non-activity context start it, CLEAR_TOP reuses an existing instance,
        // EXCLUDE_FROM_RECENTS keeps it out of the recents list, and TASK_ON_HOME places the home
        // screen behind its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        // Each XOR flips one bit, and each flag is applied only on API levels that define it.
        // Starting from a decor view with none of these bits set, KitKat and later end up with all
        // three set: hidden navigation, full screen and sticky immersive.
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

        // Reads back the ScheduleType that start() stored; a missing or unserializable extra gives
        // null.
        ScheduleType intentType = (ScheduleType) this.getIntent().getSerializableExtra("break_mode_type");

        if (intentType != null) {
            this.mode = intentType;
        }

        // Only BED_TIME has a layout here; any other non-null type closes the screen at once.
        if (mode != null) {
            switch (mode) {
                case BED_TIME: {
                    setContentView(R.layout.break_bed_time_layout);
                    menuButton = (ImageButton) findViewById(R.id.block_menu);
                    menuButton.setOnClickListener(menuClickListener);
                    break;
                }
                default: {
                    // Returning here skips the receiver and broadcast manager setup below.
                    finish();
                    return;
                }
            }
        }

        // The receiver is created here but registered only in onStart, so it listens only while
        // the activity is started.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver  = new BroadcastReceiver() {
            final BlockDeviceActivity activity = BlockDeviceActivity.this;
            @Override
            public void onReceive(Context context, Intent intent) {
                LockReport report = LockManager.parseReportIntent(intent);

                // Only a BED_TIME report ends this screen; reports for other schedule types are
                // ignored.
                if (report.mode == ScheduleType.BED_TIME) {
                    // Set before finish() so the onPause that follows does not report a pause.
                    activity.finishing = true;
                    activity.finish();
                }
            }
        };
    }

    /**
     * Block screen menu. Refresh requests a sync and spins the refresh icon. The Wi-Fi
     * item opens the Wi-Fi settings screen.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        final BlockDeviceActivity activity = BlockDeviceActivity.this;
        @Override
        public final void onClick(View view) {
            // A new popup is built on every click, anchored to the menu button that was tapped.
            PopupMenu popup = new PopupMenu(activity, view);
            popup.inflate(R.menu.block_activity_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                final BlockDeviceActivity activity = BlockDeviceActivity.this;

                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.refresh: {
                            CoreManager core = CoreManager.getInstance();

                            // If the core or its schedule manager does not exist yet, refresh does
                            // nothing, but the item still counts as handled.
                            if (core != null && core.scheduleManager != null) {
                                core.scheduleManager.requestSync();

                                try {
                                    // Any failure while finding or animating the refresh icon is
                                    // swallowed, so a missing view cannot crash the menu.
                                    final ImageView imageView = (ImageView) activity.findViewById(R.id.btn_refresh_block_state);
                                    AnimationHelper.startSpinning(imageView);
                                    // After 5000 ms the spin stops and the icon is hidden (GONE)
                                    // rather than reset to visible.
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
                            // Returns true even when no sync was requested, which marks the click
                            // as handled.
                            return true;
                        }

                        case R.id.wi_fi_settings: {
                            Intent intent = new Intent(activity, WiFiSettingsActivity.class);
                            activity.startActivity(intent);

                            return true;
                        }
                    }

                    // False tells PopupMenu that this listener did not handle the item.
                    return false;
                }
            });

            popup.show();
        }
    };

    protected void onPause() {
        // An ordinary pause, such as the user leaving the screen, is reported with 0 remaining and
        // the current elapsedRealtime as the pause time.
        if ( !finishing ) {
            Intent pauseReport = LockManager.buildReportIntent(ScheduleType.BED_TIME,
                    LockStatus.PAUSED, 0L, SystemClock.elapsedRealtime(), BlockDeviceActivity.TAG);

            broadcastManager.sendBroadcast(pauseReport);
        }
        super.onPause();
    }

    protected void onResume() {
        // The resume report always carries 0 remaining and -1 as its time value, whatever the
        // state before.
        Intent resumeReport = LockManager.buildReportIntent(ScheduleType.BED_TIME,
                LockStatus.RESUMED, 0L, -1L, BlockDeviceActivity.TAG);

        broadcastManager.sendBroadcast(resumeReport);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on each start and paired with unregisterReceiver in onStop, so both calls
        // stay balanced across repeated start/stop cycles.
        broadcastManager.registerReceiver(receiver,
                new IntentFilter(LockManager.lockControlAction));

    }

    @Override
    protected void onStop() {
        broadcastManager.unregisterReceiver(receiver);
        super.onStop();
    }
}
