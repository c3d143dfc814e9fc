/*
 * Shows a small alert with the number of minutes left before a time limit is reached. start()
 * passes the minute count as an extra whose key is a string resource. updateMinutes() reads that
 * count from the given or current intent and refreshes the number when the view exists.
 * onNewIntent and onResume both call it, so a new count replaces the shown one without recreating
 * the alert.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.block;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.BaseActivity;

public final class TimeCounterAlertActivity extends BaseActivity {
    private int minutesRemaining = 0;
    private TextView minutesLeftView = null;
    private TextView timeLeftView = null;
    private TextView timeUpView = null;

    public static void start(Context context, int minutesRemaining) {
        Intent intent = new Intent(context, TimeCounterAlertActivity.class);

        // A non-activity context needs NEW_TASK to start an activity; CLEAR_TASK also clears any
        // existing task for it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.putExtra(context.getString(R.string.remaining_minutes), minutesRemaining);
        context.startActivity(intent);
    }

    private void updateMinutes(Intent intent) {
        // A null argument falls back to the intent the activity currently holds.
        if (intent == null) {
            intent = this.getIntent();
        }

        if (intent != null) {
            // A missing extra gives 0. During onCreate the view is still null, so only the field
            // is set.
            this.minutesRemaining = intent.getIntExtra(this.getString(R.string.remaining_minutes), 0);

            if (this.minutesLeftView != null) {
                this.minutesLeftView.setText(Integer.toString(this.minutesRemaining));
            }
        }
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);

        updateMinutes(null);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_alert);

        setContentView(R.layout.time_counter_alert_old);
        // Sizes the window to its content, so the alert does not fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button dismiss = (Button) findViewById(R.id.dismiss_button);

        dismiss.setOnClickListener(new View.OnClickListener() {
            final TimeCounterAlertActivity activity = TimeCounterAlertActivity.this;
            @Override
            public final void onClick(View view) {
                activity.finish();
            }
        });

        this.minutesLeftView = (TextView) this.findViewById(R.id.minutes_left_text_view);
        this.timeLeftView = (TextView) this.findViewById(R.id.time_left_text_view);
        this.timeUpView = (TextView) this.findViewById(R.id.time_limits_is_up_text_view);

        this.minutesLeftView.setText(Integer.toString(this.minutesRemaining));

        // With an int count this matches exactly 1 and switches to the singular wording. The
        // wording is chosen only here; later updates change just the number.
        if (this.minutesRemaining > 0 && this.minutesRemaining <= 1) {
            this.timeLeftView.setText(R.string.minute_left);
            this.timeUpView.setText(R.string.before_time_limits_is_up);
        }
    }

    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps the updateMinutes(null) call in onResume consistent with
        // the count shown here.
        setIntent(intent);
        updateMinutes(intent);
    }

    protected final void onResume() {
        super.onResume();
        updateMinutes(null);
    }
}
