/*
 * Lets the user pick a time interval with two time pickers and reports it as minutes since
 * midnight. The constructor splits the given start and end minute counts into hours and minutes,
 * loads them into 12-hour pickers and wires the Set and Cancel buttons. On Set, the pickers are
 * read back, converted to minutes and passed to the IntervalListener, so nothing is reported while
 * the user is still adjusting the pickers.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.custom.CustomAlertBuilder;
import com.fenvarex.appdetox.dinnertime.control.ui.custom.CustomTimePicker;

/**
 * Displays dialog with two time pickers, one for the start time and one for the end time of an interval
 * 
 */
public final class IntervalPickerDialog extends CustomAlertBuilder implements TimePicker.OnTimeChangedListener {

    final CustomTimePicker startPicker;
    final CustomTimePicker endPicker;
    final int dialogId;
    final IntervalListener listener;
    int startMinutes;
    int endMinutes;
    boolean is24Hour;

    public IntervalPickerDialog(final Context context,
            final int dialogId,
            final IntervalListener listener,
            final int startMinutes,
            final int endMinutes) {
        super(context);
        this.listener = listener;
        this.startMinutes = startMinutes;
        this.endMinutes = endMinutes;
        // Fixed to false before the pickers are set up below, so both pickers show a 12-hour clock
        // with AM/PM.
        is24Hour = false;
        this.dialogId = dialogId;

        setIconResId(0);
        setTitleResId(R.string.lbl_time_picker_dialog_title);
        setTitleColor(context.getResources().getColor(R.color.dt_red));
        setTitleDividerColor(context.getResources().getColor(R.color.dt_red));

        setPositiveButton(R.string.lbl_set, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != IntervalPickerDialog.this.listener) {
                    // Clearing focus first lets a value still being typed into a picker field be
                    // committed before the hour and minute are read.
                    IntervalPickerDialog.this.startPicker.clearFocus();
                    IntervalPickerDialog.this.endPicker.clearFocus();

                    // new start time
                    int startMinutes = IntervalPickerDialog.this.startPicker.getCurrentHour() * 60 +
                            IntervalPickerDialog.this.startPicker.getCurrentMinute();
                    // new end time
                    int endMinutes = IntervalPickerDialog.this.endPicker.getCurrentHour() * 60 +
                            IntervalPickerDialog.this.endPicker.getCurrentMinute();

                    // For example, 18:30 and 20:00 arrive as 1110 and 1200; the two values are not
                    // compared, so 22:00 to 06:00 arrives as 1320 and 360.
                    IntervalPickerDialog.this.listener.onIntervalSet(startMinutes, endMinutes);
                }
            }
        });

        setNegativeButton(R.string.lbl_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel/close dialog
                dialog.dismiss();
            }
        });

        // build the content of dialog
        View view = View.inflate(context, R.layout.interval_time_picker_dialog, null);

        // setup start time picker
        startPicker = (CustomTimePicker) view.findViewById(R.id.startTimePicker);
        // Integer division and remainder split minutes since midnight, so 1110 becomes hour 18 and
        // minute 30. The hour is given in 0-23 form even for the 12-hour view, and inputs are
        // expected to lie within 0-1439.
        int startHours = startMinutes / 60;
        int startMins = startMinutes % 60;
        startPicker.setIs24HourView(is24Hour);
        startPicker.setCurrentHour(startHours);
        startPicker.setCurrentMinute(startMins);
        startPicker.setOnTimeChangedListener(this);

        // setup end time picker
        endPicker = (CustomTimePicker) view.findViewById(R.id.endTimePicker);
        int endHours = endMinutes / 60;
        int endMins = endMinutes % 60;
        endPicker.setIs24HourView(is24Hour);
        endPicker.setCurrentHour(endHours);
        endPicker.setCurrentMinute(endMins);
        endPicker.setOnTimeChangedListener(this);

        setCustomView(view);
    }

    /**
     * Empty, so picker changes have no effect until Set is pressed and the values are read.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // do nothing
    }
}
