package com.fenvarex.appdetox.dinnertime.control.ui.device.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.custom.CustomAlertBuilder;

/**
 * Displays dialog with toggle buttons for the user to choose the duration of the dinner break
 * 
 */
public final class BreakTimeDialog extends CustomAlertBuilder {

    /**
     * toggle buttons group.
     * Used to show the selection
     */
    ToggleButton halfHourToggle;
    ToggleButton oneHourToggle;
    ToggleButton twoHoursToggle;

    /**
     * The selected number of minutes
     */
    int minutes;
    /**
     * listener to be notified when a duration is set
     */
    BreakListener listener;

    /**
     * minutes preselects a toggle only when it is 30, 60 or 120. Any other value leaves all
     * toggles unchecked.
     */
    public BreakTimeDialog(final Activity activity,final int minutes,final BreakListener listener) {
        super(activity);
        this.listener = listener;

        setTitleResId(R.string.lbl_dinner_time_break);

        setTitleColor(activity.getResources().getColor(R.color.dt_red));
        setTitleDividerColor(activity.getResources().getColor(R.color.dt_red));

        View view = View.inflate(activity, R.layout.break_time_picker, null);

        halfHourToggle = (ToggleButton) view.findViewById(R.id.halfHour);
        oneHourToggle = (ToggleButton) view.findViewById(R.id.oneHour);
        // Field initializers, including toggleListener and both button listeners, run before this
        // constructor body, so they are non-null here.
        twoHoursToggle = (ToggleButton) view.findViewById(R.id.twoHours);

        // Listener that force the radio group to behave like an actual radio group
        // this is only needed for the toggle buttons
        halfHourToggle.setOnClickListener(toggleListener);
        oneHourToggle.setOnClickListener(toggleListener);
        twoHoursToggle.setOnClickListener(toggleListener);

        // initial selection in minutes
        this.minutes = minutes;

        RadioGroup toggleBtnGroup = (RadioGroup) view.findViewById(R.id.toggleGroup);

        // set the listener
        toggleBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Make sure that the selected radio button is unique
                for (int i = 0; i < group.getChildCount(); i++) {
                    // Every child of the group must be a ToggleButton, or this cast throws
                    // ClassCastException.
                    ToggleButton child = (ToggleButton) group.getChildAt(i);
                    // RadioGroup does not uncheck ToggleButtons itself, so exclusivity is enforced
                    // here by matching ids.
                    child.setChecked(child.getId() == checkedId);
                }
            }
        });

        // set the current selection
        halfHourToggle.setChecked(BreakTimeDialog.this.minutes == 30);

        oneHourToggle.setChecked(BreakTimeDialog.this.minutes == 60);
        twoHoursToggle.setChecked(BreakTimeDialog.this.minutes == 120);

        setPositiveButton(R.string.lbl_set, positiveListener);
        setNegativeButton(R.string.lbl_cancel, negativeListener);
        setCustomView(view);

    }

    /**
     * Positive listener for button "Set"
     * 
     */
    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reset first so that with no toggle checked, minutes stays 0 and the listener is
            // skipped. The dialog closes either way.
            minutes = 0;
            if (halfHourToggle.isChecked())
                minutes = 30;
            else if (oneHourToggle.isChecked())
                minutes = 60;
            else if (twoHoursToggle.isChecked())
                minutes = 120;

            if (0 != minutes) {
                listener.onBreakSet(minutes);
            }
            // cancel/close dialog
            dialog.dismiss();
        }
    };


    /**
     * Negative listener for button "Cancel"
     * 
     */
    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // cancel/close dialog
            dialog.dismiss();
        }
    };

    /**
     * Listener for toggle buttons
     * ToggleButtons do not check themselves in a RadioGroup, so this listener makes the parent RadioGroup
     * check the pressed button
     */
    View.OnClickListener toggleListener = new View.OnClickListener() {
        // check() fires the group's onCheckedChanged, which then unchecks every other toggle.
        @Override
        public void onClick(View v) {
            ((RadioGroup)v.getParent()).check(v.getId());
        }
    };
}
