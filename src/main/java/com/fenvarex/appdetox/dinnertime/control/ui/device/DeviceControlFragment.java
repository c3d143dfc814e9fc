/*
 * Shows the bed-time, dinner-time and take-a-break controls for one device, or for every device in
 * ControlActivity's list when getDevice(position) returns null, and sends the matching requests
 * through the LogicManager's itemService. Each toggle first goes through a yes/no prompt from
 * showLimitDialog and then through applyBedTime, applyDinnerTime or applyTakeABreak. The edit
 * buttons open a duration picker or an interval picker; the result is saved and is sent again if
 * that toggle is already on. Chosen values persist in the default SharedPreferences under keys
 * ending in the device id or "all", and the load/save helpers and the request callbacks all share
 * them. After each reply, updateViews recomputes the button states and labels from the activity's
 * device data, and dinner and break requests schedule a device refresh five seconds later.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvarex.task.Result;
import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.Analytics;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.control.logic.LogicManager;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.ScheduleType;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.DeviceCommand;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.TakeABreakCommand;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.UnbreakCommand;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.TimeRange;
import com.fenvarex.appdetox.dinnertime.control.ui.ActivityLoadTask;
import com.fenvarex.appdetox.dinnertime.control.ui.device.dialog.BreakTimeDialog;
import com.fenvarex.appdetox.dinnertime.control.ui.device.dialog.CheckResult;
import com.fenvarex.appdetox.dinnertime.control.ui.device.dialog.IntervalPickerDialog;
import com.fenvarex.appdetox.dinnertime.control.ui.device.dialog.IntervalListener;
import com.fenvarex.appdetox.dinnertime.control.ui.device.dialog.ModeFlags;
import com.fenvarex.appdetox.dinnertime.control.ui.device.dialog.RenameDeviceDialog;
import com.fenvarex.appdetox.dinnertime.control.ui.device.dialog.RenameListener;
import com.fenvarex.appdetox.dinnertime.control.ui.device.dialog.TargetDeviceChecker;
import com.fenvarex.appdetox.dinnertime.control.ui.device.dialog.BreakListener;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;
import com.fenvarex.appdetox.dinnertime.control.util.NetworkChecker;
import com.fenvarex.appdetox.dinnertime.control.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles clicks for all five buttons and receives the bed interval from IntervalPickerDialog
 * through IntervalListener. Every helper casts getActivity() to ControlActivity, so the fragment
 * must be hosted by that activity and be attached whenever these methods run.
 */
public final class DeviceControlFragment extends Fragment implements
        View.OnClickListener, IntervalListener {

    private TextView deviceDescription;
    /**
     * Bed interval currently shown and sent. It comes from the device's own range, from
     * preferences via loadBedTime, or from onIntervalSet, and it is the range applyBedTime pushes
     * to each target.
     */
    TimeRange bedTime;
    /**
     * Dinner duration in minutes. The initial 60 is replaced by loadDinnerTime in onCreateView and
     * on every updateViews. In all-devices mode it can become -1 when the devices' saved durations
     * differ.
     */
    int dinnerTimeMinutes = 60;
    ImageButton dinnerTimeButton;
    ImageButton bedTimeButton;
    private TextView bedTimeDurationText;
    /**
     * Index into ControlActivity's device list. It is restored from saved state or from the
     * arguments, and every device lookup goes through getDevice(position).
     */
    int position;
    SharedPreferences preferences;
    TextView dinnerTimeDurationText;
    private TextView breakDurationText;
    private ImageButton takeABreakButton;
    /**
     * Dialog references are kept so onPause can dismiss whichever one is still showing.
     */
    private AlertDialog bedTimeEditDialog;
    private AlertDialog dinnerTimeEditDialog;
    private AlertDialog promptDialog;
    RenameDeviceDialog descriptionDialog;
    /**
     * Renaming is offered only for devices whose owned flag is set. Returning true consumes the
     * long press; returning false lets it pass on to other handlers.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean result = false;
            if (((ControlActivity) getActivity()).getDevice(position).owned) {
                descriptionDialog = new RenameDeviceDialog(getActivity(),
                    ((ControlActivity) getActivity()).getDevice(position),
                    descriptionListener);
                result = true;
            }
            return result;
        }
    };
    /**
     * Sends the new name to the server. The local Device is renamed only on a successful reply,
     * and it is matched by deviceId, not by position.
     */
    final RenameListener descriptionListener = new RenameListener() {
        @Override
        public void onNameChosen(final BaseDevice item, final String name) {
            getLogicManager().itemService.renameDevice(
                    item.deviceId, name,
                    new ActivityLoadTask<Device>(getActivity(),
                            getString(R.string.updating_description)) {
                        @Override
                        protected void onResult(Result<Device> result) {
                            super.onResult(result);
                            if (result.isSuccess()) {
                                final String newName = result.getValue()
                                        .name;
                                for (Device device : ((ControlActivity) getActivity()).devices) {
                                    if (item.deviceId == device.deviceId) {
                                        device.name = newName;
                                        ControlActivity activity = (ControlActivity) getActivity();
                                        // A new name can change where the device falls in the
                                        // sorted list, so the list is sorted again and the pager
                                        // adapter is told to rebuild its pages.
                                        Collections.sort(activity.devices);
                                        activity.pagerAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    });
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_control,
                container, false);
        // Saved state takes priority over the arguments so that a recreated fragment keeps the
        // page it showed. onSaveInstanceState writes this same key.
        position = savedInstanceState != null && savedInstanceState.containsKey("position") ?
                savedInstanceState.getInt("position") : getArguments().getInt("position");
        final Device item = ((ControlActivity) getActivity()).getDevice(position);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The device's own bed range is preferred. When there is no device, or its range is empty,
        // the last range saved in preferences is used so the label still shows values.
        if (item == null || item.bedTime.isEmpty()) {
            loadBedTime();
        } else {
            bedTime = item.bedTime;
        }
        // The dinner duration is read from preferences, keyed by the device id or by "all".
        loadDinnerTime();
        if (null != result) {
            dinnerTimeButton = (ImageButton) result.findViewById(R.id.dinner_time_button);
            final ImageButton dinnerTimeEditButton = (ImageButton) result
                    .findViewById(R.id.edit_btn_dinner);
            dinnerTimeDurationText = (TextView) result.findViewById(R.id.duration_txt_dinner);
            bedTimeButton = (ImageButton) result.findViewById(R.id.bed_time_button);
            final ImageButton bedTimeEditButton = (ImageButton) result
                    .findViewById(R.id.edit_btn_bed);
            bedTimeDurationText = (TextView) result.findViewById(R.id.duration_txt_bed);
            takeABreakButton = (ImageButton) result.findViewById(R.id.take_a_break_button);
            breakDurationText = (TextView) result.findViewById(R.id.duration_txt_break);
            dinnerTimeButton.setOnClickListener(this);
            dinnerTimeEditButton.setOnClickListener(this);
            bedTimeButton.setOnClickListener(this);
            bedTimeEditButton.setOnClickListener(this);
            takeABreakButton.setOnClickListener(this);
            deviceDescription = (TextView) result.findViewById(R.id.device_description);
            deviceDescription.setText(item != null ? item.name : getString(R.string.lbl_all_devices));
            bedTimeDurationText.setText(getString(R.string.bed_time_text,
                    TimeFormatter.formatMinutes(bedTime.startMinutes),
                    TimeFormatter.formatMinutes(bedTime.endMinutes)));
            dinnerTimeDurationText.setText(getString(R.string.dinner_time_text,
                    formatDuration(dinnerTimeMinutes)));
            // A start that differs from the end is treated as an active bed time here. updateViews
            // on the next step sets this selection again from the same data.
            if (item != null && item.bedTime.startMinutes != item.bedTime.endMinutes) {
                bedTimeButton.setSelected(true);
            }
            // updateViews dereferences the view fields, so it can only run after all of them are
            // assigned above. It also sets the selected states that the all-devices branch below
            // reads.
            updateViews();
            if (item != null) {
                deviceDescription.setOnLongClickListener(longClickListener);
                dinnerTimeDurationText.setVisibility(View.VISIBLE);
                bedTimeDurationText.setVisibility(View.VISIBLE);
            } else {
                // In all-devices mode a label shows a value only when every device agrees.
                // getCommonDinnerTime returns -1 and getCommonBedTime returns null when they
                // differ, and the label is then hidden.
                if (dinnerTimeButton.isSelected()) {
                    int dinnerTime = getCommonDinnerTime();
                    if (dinnerTime > 0) {
                        dinnerTimeDurationText.setVisibility(View.VISIBLE);
                        dinnerTimeDurationText.setText(getString(R.string.dinner_time_text, formatDuration(dinnerTime)));
                    } else {
                        dinnerTimeDurationText.setVisibility(View.INVISIBLE);
                    }
                }
                if (bedTimeButton.isSelected()) {
                    TimeRange commonBedTime = getCommonBedTime();
                    if (commonBedTime != null) {
                        bedTimeDurationText.setVisibility(View.VISIBLE);
                        bedTimeDurationText.setText(getString(R.string.bed_time_text,
                                TimeFormatter.formatMinutes(commonBedTime.startMinutes),
                                TimeFormatter.formatMinutes(commonBedTime.endMinutes)));
                    } else {
                        bedTimeDurationText.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the dinner duration saved for each device when all of them are equal, otherwise -1;
     * an empty list also gives -1. A device with no saved value counts as 60. Example: saved
     * values 60, 60, 30 make the pair (0,2) differ, so the result is -1, while 30, 30 returns 30.
     */
    private int getCommonDinnerTime() {
        int dinnerTime = -1;
        ArrayList<Device> devices = ((ControlActivity) getActivity()).devices;
        int[] times = new int[devices.size()];
        for (int i = 0; i < devices.size(); ++i) {
            times[i] = preferences.getInt("dinner_time_" + devices.get(i).deviceId, 60);
        }
        if (times.length > 0) {
            dinnerTime = times[0];
            // Compares every pair. The break only leaves the inner loop, but once dinnerTime is
            // set to -1 nothing sets it back.
            for (int i = 0; i < times.length - 1; ++i) {
                for (int j = i + 1; j < times.length; ++j) {
                    if (times[i] != times[j]) {
                        dinnerTime = -1;
                        break;
                    }
                }
            }
        }
        return dinnerTime;
    }

    /**
     * Runs the same pairwise check on bed ranges, comparing start and end minutes. It returns the
     * first device's own TimeRange object when all of them match, and null for an empty list or
     * any mismatch.
     */
    private TimeRange getCommonBedTime() {
        ArrayList<Device> devices = ((ControlActivity) getActivity()).devices;
        TimeRange result = null;
        if (devices.size() > 0) {
            result = devices.get(0).bedTime;
            for (int i = 0; i < devices.size() - 1; ++i) {
                final Device iDevice = devices.get(i);
                for (int j = i + 1; j < devices.size(); ++j) {
                    final Device jDevice = devices.get(j);
                    if (iDevice.bedTime.startMinutes != jDevice.bedTime.startMinutes ||
                            iDevice.bedTime.endMinutes != jDevice.bedTime.endMinutes) {
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only 30, 60 and 120 have labels. Any other value, including the -1 from getCommonDinnerTime,
     * yields an empty string.
     */
    private String formatDuration(int dinnerTimeMinutes) {
        String result = "";
        try {
            switch (dinnerTimeMinutes) {
                case 30:
                    result = getString(R.string.half_hour);
                    break;
                case 60:
                    result = getString(R.string.one_hour);
                    break;
                case 120:
                    result = getString(R.string.two_hours);
                    break;
            }
        } catch (IllegalStateException ex) {
            // Not attached to an activity; fall back to an empty label
        }
        return result;
    }

    /**
     * The LogicManager is held by CoreApplication's control object, and every request in this
     * class goes through its itemService.
     */
    final LogicManager getLogicManager() {
        return ((CoreApplication) getActivity().getApplicationContext()).control.logic;
    }

    /**
     * activate is the opposite of the clicked view's current selection, so tapping a selected
     * toggle asks to turn it off. The edit buttons ignore this value.
     */
    @Override
    public void onClick(final View v) {
        final boolean activate = !v.isSelected();
        switch (v.getId()) {
            // The toggle changes nothing until the user confirms in showLimitDialog.
            case R.id.dinner_time_button:
                showLimitDialog(activate, ScheduleType.DINNER_TIME,
                        new LimitDialogCallback() {
                            @Override
                            public void onConfirm() {
                                applyDinnerTime(activate);
                            }
                        });
                break;
            case R.id.edit_btn_dinner:
                // The duration is reloaded first so the picker opens on the saved value, not on
                // one that updateViews may have replaced with -1 in all-devices mode.
                loadDinnerTime();
                final BreakTimeDialog btDialog = new BreakTimeDialog(
                        getActivity(), dinnerTimeMinutes,
                        new BreakListener() {
                            @Override
                            public void onBreakSet(int timeInMinutes) {
                                // changed is computed before the field is overwritten. Only a new
                                // duration on an active toggle sends the dinner command again;
                                // picking the same value just saves it.
                                final boolean changed = dinnerTimeMinutes != timeInMinutes;
                                dinnerTimeMinutes = timeInMinutes;
                                dinnerTimeDurationText
                                        .setVisibility(View.VISIBLE);
                                dinnerTimeDurationText
                                        .setText(getString(
                                                R.string.dinner_time_text,
                                                formatDuration(dinnerTimeMinutes)));
                                saveDinnerTime();
                                if (changed && dinnerTimeButton.isSelected()) {
                                    applyDinnerTime(true);
                                }
                            }
                        });
                dinnerTimeEditDialog = btDialog.create();
                dinnerTimeEditDialog.show();
                break;
            case R.id.bed_time_button:
                showLimitDialog(activate, ScheduleType.BED_TIME,
                        new LimitDialogCallback() {
                            @Override
                            public void onConfirm() {
                                applyBedTime(activate);
                            }
                        });
                break;
            case R.id.edit_btn_bed:
                // The picker starts from the current bedTime and reports back through
                // onIntervalSet, because this fragment is passed to it as the listener.
                final IntervalPickerDialog dialog = new IntervalPickerDialog(
                        getActivity(), ModeFlags.TWO, this,
                        bedTime.startMinutes, bedTime.endMinutes);
                dialog.setTitle(getString(R.string.lbl_title_bed_time));
                bedTimeEditDialog = dialog.create();
                bedTimeEditDialog.show();
                break;
            case R.id.take_a_break_button:
                showLimitDialog(activate, ScheduleType.TAKE_A_BREAK,
                        new LimitDialogCallback() {
                            @Override
                            public void onConfirm() {
                                applyTakeABreak(activate);
                            }
                        });
                break;
        }
    }

    /**
     * Builds a yes/no prompt by filling the activation or deactivation template with the
     * schedule's label and the device name, or the all-devices label. Only Yes runs the callback,
     * and both buttons dismiss the dialog.
     */
    private void showLimitDialog(final boolean activate, ScheduleType type,
                                 final LimitDialogCallback callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final int labelResId = activate ? R.string.prompt_activation_limit
                : R.string.prompt_deactivation_limit;
        // A ScheduleType not listed in the switch leaves the label empty.
        String limitType = "";
        switch (type) {
            case BED_TIME:
                limitType = getString(R.string.bed_time_fr);
                break;
            case DINNER_TIME:
                limitType = getString(R.string.dinner_time_fr);
                break;
            case TAKE_A_BREAK:
                limitType = getString(R.string.take_a_break_fr);
                break;
        }
        final Device device = ((ControlActivity) getActivity()).getDevice(position);
        String description = device != null ? device.name : getString(R.string.lbl_all_devices);
        builder.setMessage(getString(labelResId, limitType, description)).setPositiveButton(
                R.string.lbl_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        if (callback != null)
                            callback.onConfirm();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.lbl_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        dialog.dismiss();
                    }
                });
        promptDialog = builder.create();
        if (!promptDialog.isShowing()) {
            promptDialog.show();
        }
    }

    /**
     * Receives the interval picked in IntervalPickerDialog. It always updates the label and saves
     * the range, but sends it again only when the range changed and the bed toggle is on. Example:
     * current 1290–420, picked 1290–450 with the toggle on, so the range is saved and
     * applyBedTime(true) runs.
     */
    @Override
    public void onIntervalSet(final int startTimeInMinutes,
                              final int endTimeInMinutes) {
        boolean changed = !(bedTime.startMinutes == startTimeInMinutes && bedTime.endMinutes == endTimeInMinutes);
        bedTime = new TimeRange(startTimeInMinutes, endTimeInMinutes);
        bedTimeDurationText.setVisibility(View.VISIBLE);
        bedTimeDurationText.setText(getString(R.string.bed_time_text,
                TimeFormatter.formatMinutes(bedTime.startMinutes),
                TimeFormatter.formatMinutes(bedTime.endMinutes)));
        // saveBedTime keys the values by the device id, or by "all" in all-devices mode.
        saveBedTime();
        if (changed && bedTimeButton.isSelected()) {
            applyBedTime(true);
        }
    }

    /**
     * When offline it only shows a toast. A single device gets one setBedTime request. In
     * all-devices mode the range is also saved under the "all" keys, and a separate request, with
     * its own progress task, is sent for each device.
     */
    synchronized void applyBedTime(final boolean activate) {
        if (checkInternet()) {
            final Device device = ((ControlActivity) getActivity()).getDevice(position);
            if (device != null) {
                setBedTimeForDevice(bedTime, device.deviceId, activate);
            } else {
                saveBedTime();
                for (Device d : ((ControlActivity) getActivity()).devices) {
                    setBedTimeForDevice(bedTime, d.deviceId, activate);
                }
            }
        }
    }

    /**
     * Deactivation sends an UnbreakCommand; activation sends a DINNER_TIME TakeABreakCommand
     * carrying dinnerTimeMinutes. The two modes differ in when local state changes: a single
     * device is updated only after a successful reply, while in all-devices mode each device's
     * commands and saved duration are set before the request goes out.
     */
    private synchronized void applyDinnerTime(final boolean activate) {
        if (checkInternet()) {
            final Device device = ((ControlActivity) getActivity()).getDevice(position);

            if (device != null) {
                final long deviceId = device.deviceId;
                final DeviceCommand command;
                final String caption;
                if (!activate) {
                    caption = getString(R.string.cancelling_dinner_time);
                    command = new UnbreakCommand(deviceId);
                } else {
                    caption = getString(R.string.activating_dinner_time);
                    command = new TakeABreakCommand(deviceId, ScheduleType.DINNER_TIME, dinnerTimeMinutes);
                    Analytics.logEvent(getString(R.string.flurry_evt_dinner_time));
                }
                getLogicManager().itemService.execute(command,
                        new ActivityLoadTask<Void>(getActivity(), caption) {

                            @Override
                            protected void onResult(Result<Void> result) {
                                super.onResult(result);
                                if (result.isSuccess()) {
                                    // The device is looked up again when the reply arrives and its
                                    // id is compared, so the result is only applied if the device
                                    // at this position is still the one the command was sent to.
                                    final Device device = ((ControlActivity) getActivity()).getDevice(position);
                                    if (device != null && device.deviceId== deviceId) {
                                        List<DeviceCommand> commands = new ArrayList<DeviceCommand>();
                                        commands.add(command);
                                        // The device's command list is replaced by a list holding
                                        // only this command. On activation the per-device duration
                                        // is also saved.
                                        device.commands = commands;
                                        if (activate) {
                                            preferences.edit()
                                                    .putInt("dinner_time_"
                                                                    + device.deviceId,
                                                            dinnerTimeMinutes).commit();
                                        }
                                        // The refresh waits 5000 ms and is skipped if the fragment
                                        // has lost its activity in the meantime.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity() != null) {
                                                    ((ControlActivity) getActivity()).startDeviceRefresh(device);
                                                }
                                            }
                                        }, 5000);
                                    }
                                }
                                // updateViews runs whether or not the request succeeded.
                                updateViews();
                            }
                        });
            } else {
                final String caption = activate ? getString(R.string.activating_dinner_time) : getString(R.string.cancelling_dinner_time);
                final ArrayList<DeviceCommand> commands = new ArrayList<DeviceCommand>();
                final ArrayList<Device> devices = ((ControlActivity) getActivity()).devices;
                // Each device gets its own command, and all of them are collected into one batch
                // for a single execute call.
                for (Device d : devices) {
                    DeviceCommand command;
                    if (!activate) {
                        command = new UnbreakCommand(d.deviceId);
                    } else {
                        command = new TakeABreakCommand(d.deviceId, ScheduleType.DINNER_TIME, dinnerTimeMinutes);
                    }
                    commands.add(command);
                    List<DeviceCommand> deviceCommands = new ArrayList<DeviceCommand>();
                    deviceCommands.add(command);
                    d.commands = deviceCommands;
                    if (activate) {
                        preferences.edit().putInt("dinner_time_" + d.deviceId, dinnerTimeMinutes).commit();
                    }
                }
                // With no current device this writes the "all" key, which is the key
                // loadDinnerTime reads in all-devices mode.
                saveDinnerTime();
                getLogicManager().itemService.execute(commands,
                        new ActivityLoadTask<Void>(getActivity(), caption) {
                            @Override
                            protected void onResult(Result<Void> result) {
                                super.onResult(result);
                                // Unlike the single-device path, a refresh is scheduled for every
                                // device whether or not the batch succeeded.
                                updateViews();
                                for (final Device device : devices) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                ((ControlActivity) getActivity()).startDeviceRefresh(device);
                                            }
                                        }
                                    }, 5000);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Same flow as applyDinnerTime, but with the TAKE_A_BREAK type and a fixed duration of 1440
     * minutes (24 hours), and no duration is saved to preferences.
     */
    final synchronized void applyTakeABreak(final boolean activate) {
        if (checkInternet()) {
            final Device device = ((ControlActivity) getActivity()).getDevice(position);

            if (device != null) {
                final long deviceId = device.deviceId;
                final DeviceCommand command;
                final String caption;
                if (!activate) {
                    caption = getString(R.string.cancelling_take_a_break);
                    command = new UnbreakCommand(deviceId);
                } else {
                    caption = getString(R.string.activating_take_a_break);
                    command = new TakeABreakCommand(deviceId, ScheduleType.TAKE_A_BREAK, 1440);
                    Analytics.logEvent(getString(R.string.flurry_evt_take_a_break));
                }
                getLogicManager().itemService.execute(command,
                        new ActivityLoadTask<Void>(getActivity(), caption) {

                            @Override
                            protected void onResult(Result<Void> result) {
                                super.onResult(result);
                                if (result.isSuccess()) {
                                    final Device device = ((ControlActivity) getActivity()).getDevice(position);
                                    if (device != null && device.deviceId== deviceId) {
                                        List<DeviceCommand> commands = new ArrayList<DeviceCommand>();
                                        commands.add(command);
                                        device.commands = commands;
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity() != null) {
                                                    ((ControlActivity) getActivity()).startDeviceRefresh(device);
                                                }
                                            }
                                        }, 5000);
                                    }
                                }
                                updateViews();
                            }
                        });
            } else {
                final String caption = activate ? getString(R.string.activating_take_a_break) : getString(R.string.cancelling_take_a_break);
                final ArrayList<DeviceCommand> commands = new ArrayList<DeviceCommand>();
                final ArrayList<Device> devices = ((ControlActivity) getActivity()).devices;
                for (Device d : devices) {
                    DeviceCommand command;
                    if (!activate) {
                        command = new UnbreakCommand(d.deviceId);
                    } else {
                        command = new TakeABreakCommand(d.deviceId, ScheduleType.TAKE_A_BREAK, 1440);
                    }
                    commands.add(command);
                    List<DeviceCommand> deviceCommands = new ArrayList<DeviceCommand>();
                    deviceCommands.add(command);
                    // Local commands are set before the batch is sent, as in the dinner path.
                    d.commands = deviceCommands;
                }
                getLogicManager().itemService.execute(commands,
                        new ActivityLoadTask<Void>(getActivity(), caption) {
                            @Override
                            protected void onResult(Result<Void> result) {
                                super.onResult(result);
                                updateViews();
                                for (final Device device : devices) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                ((ControlActivity) getActivity()).startDeviceRefresh(device);
                                            }
                                        }
                                    }, 5000);
                                }
                            }
                        });

            }
        }
    }

    /**
     * Returns false and shows the no-internet toast when NetworkChecker reports the device as
     * offline. Each apply method checks this before doing anything, so nothing is sent while
     * offline.
     */
    private boolean checkInternet() {
        boolean result = true;
        if (!NetworkChecker.isOnline(getActivity())) {
            Toaster.showToast(
                    getActivity(),
                    getActivity().getString(R.string.err_no_internet));
            result = false;
        }
        return result;
    }

    /**
     * Activation sends the chosen range; deactivation sends an empty 0–0 range instead. On success
     * the matching device's bedTime becomes the sent range and the bed button's selection follows
     * activate, so in all-devices mode each reply sets the button again.
     */
    private void setBedTimeForDevice(final TimeRange bedTime,
                                     final long deviceId, final boolean activate) {
        final TimeRange effectiveBedTime;
        final String caption = activate ? getString(R.string.activating_bed_time) : getString(R.string.cancelling_bed_time);
        if (activate) {
            effectiveBedTime = bedTime;
        } else {
            effectiveBedTime = new TimeRange(0, 0);
        }
        if (activate) {
            Analytics.logEvent(getString(R.string.flurry_evt_bed_time));
        }
        getLogicManager().itemService.setBedTime(deviceId, effectiveBedTime,
                new ActivityLoadTask<Void>(getActivity(), caption) {
                    @Override
                    protected void onResult(Result<Void> result) {
                        super.onResult(result);
                        if (result.isSuccess()) {
                            // The reply carries only the id, so the whole device list is scanned
                            // for the matching entry.
                            for (Device device : ((ControlActivity) getActivity()).devices) {
                                if (device != null && device.deviceId == deviceId) {
                                    device.bedTime = effectiveBedTime;
                                    bedTimeButton.setSelected(activate);
                                }
                                // The preference keys use the fragment's bedTime field, not the
                                // effectiveBedTime argument. The two are equal whenever activate
                                // is true. Only the device the range was sent to keeps it.
                                if (activate && device != null && device.deviceId == deviceId) {
                                    SharedPreferences.Editor prefs =
                                            preferences.edit()
                                            .putInt("bed_time_start_"
                                                            + (device != null ? device.deviceId : "all"),
                                                    DeviceControlFragment.this.bedTime.startMinutes)
                                            .putInt("bed_time_end_"
                                                            + (device != null ? device.deviceId : "all"),
                                                    DeviceControlFragment.this.bedTime.endMinutes);
                                    prefs.commit();
                                }
                            }
                        }
                        // updateViews runs after a failed request too.
                        updateViews();
                    }
                });
    }

    /**
     * Writes dinnerTimeMinutes under "dinner_time_" plus the device id, or plus "all" when
     * getDevice returns null. commit writes to storage synchronously.
     */
    synchronized void saveDinnerTime() {
        final Device device = ((ControlActivity) getActivity()).getDevice(position);
        preferences
                .edit()
                .putInt("dinner_time_" + (device != null ? device.deviceId : "all"),
                        dinnerTimeMinutes).commit();
    }

    /**
     * Reads the same key back, defaulting to 60 minutes when nothing is stored.
     */
    private synchronized void loadDinnerTime() {
        final Device device = ((ControlActivity) getActivity()).getDevice(position);
        dinnerTimeMinutes = preferences
                .getInt("dinner_time_" + (device != null ? device.deviceId : "all"), 60);
    }

    /**
     * Rebuilds bedTime from the "bed_time_start_" and "bed_time_end_" keys for this device or for
     * "all", defaulting to a start of 1290 and an end of 420 when nothing is stored.
     */
    private synchronized void loadBedTime() {
        final Device item = ((ControlActivity) getActivity()).getDevice(position);
        final int bedTimeStart = preferences.getInt(
                "bed_time_start_" + (item != null ? item.deviceId : "all"), 1290);
        final int bedTimeEnd = preferences.getInt(
                "bed_time_end_" + (item != null ? item.deviceId : "all"), 420);
        this.bedTime = new TimeRange(bedTimeStart,
                bedTimeEnd);
    }

    /**
     * Counterpart of loadBedTime. onIntervalSet and the all-devices branch of applyBedTime use it
     * so the chosen range is still there the next time the fragment loads.
     */
    private synchronized void saveBedTime() {
        final Device item = ((ControlActivity) getActivity()).getDevice(position);
        preferences.edit().putInt("bed_time_start_" + (item != null ? item.deviceId : "all"),
                bedTime.startMinutes).putInt("bed_time_end_" + (item != null ? item.deviceId : "all"),
                bedTime.endMinutes).commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        // Closes any of the four stored dialogs that is still showing before the fragment pauses.
        dismissDialog(bedTimeEditDialog);
        dismissDialog(dinnerTimeEditDialog);
        dismissDialog(promptDialog);
        dismissDialog(descriptionDialog);
        super.onPause();
    }

    /**
     * Works with null, because each dialog field stays null until that dialog is first created.
     */
    private static void dismissDialog(final AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Updates button visual status and their corresponding labels
     */
    public synchronized void updateViews() {
        // Recomputes the whole screen from ControlActivity's current data, reloading
        // dinnerTimeMinutes from preferences first. It reads the view fields, so it must not run
        // before onCreateView assigns them.
        final Device device = ((ControlActivity) getActivity()).getDevice(position);
        CheckResult dinnerResult;
        CheckResult breakResult;
        loadDinnerTime();
        boolean bedTimeSet = true;
        // A button is selected only when TargetDeviceChecker reports allMatch across the list.
        // When anyMatch is set, the label shows the pending text instead of a duration.
        if (device == null) {
            ArrayList<Device> devices = ((ControlActivity) getActivity()).devices;
            dinnerResult = TargetDeviceChecker.checkDevices(devices, ScheduleType.DINNER_TIME);
            breakResult = TargetDeviceChecker.checkDevices(devices, ScheduleType.TAKE_A_BREAK);
            dinnerTimeButton.setSelected(dinnerResult.allMatch);
            takeABreakButton.setSelected(breakResult.allMatch);
            if (dinnerResult.anyMatch) {
                dinnerTimeDurationText.setText(getString(R.string.break_button_pending_text));
            } else {
                // The shared duration is used only when all devices match. getCommonDinnerTime can
                // still return -1 if their saved durations differ, and formatDuration then gives
                // an empty label.
                if (dinnerResult.allMatch) {
                    dinnerTimeMinutes = getCommonDinnerTime();
                }
                dinnerTimeDurationText.setText(getString(R.string.dinner_time_text, formatDuration(dinnerTimeMinutes)));
            }
            if (breakResult.anyMatch) {
                breakDurationText.setText(getString(R.string.break_button_pending_text));
            } else {
                breakDurationText.setText(getString(R.string.take_a_break_text));
            }
            // The break label stays visible when either flag is set.
            final boolean takeABreakVisible = breakResult.allMatch || breakResult.anyMatch;
            // The bed toggle counts as on only if no device has an empty bed range. A single empty
            // range turns it off and makes the label fall back to the "all" range from
            // preferences. Otherwise the label shows the shared range, or is hidden when the
            // ranges differ.
            for (Device d : ((ControlActivity) getActivity()).devices) {
                if (d.bedTime.isEmpty()) {
                    bedTimeSet = false;
                    break;
                }
            }
            bedTimeButton.setSelected(bedTimeSet);
            TimeRange range = getCommonBedTime();
            if (!bedTimeSet) {
                loadBedTime();
                range = bedTime;
            }
            if (range != null) {
                bedTimeDurationText.setVisibility(View.VISIBLE);
                bedTimeDurationText.setText(getString(R.string.bed_time_text,
                        TimeFormatter.formatMinutes(range.startMinutes),
                        TimeFormatter.formatMinutes(range.endMinutes)));
            } else {
                bedTimeDurationText.setVisibility(View.INVISIBLE);
            }
            breakDurationText.setVisibility(takeABreakVisible ? View.VISIBLE : View.INVISIBLE);
        } else {
            dinnerResult = TargetDeviceChecker.checkDevice(device, ScheduleType.DINNER_TIME);
            breakResult = TargetDeviceChecker.checkDevice(device, ScheduleType.TAKE_A_BREAK);
            dinnerTimeButton.setSelected(dinnerResult.allMatch);
            takeABreakButton.setSelected(breakResult.allMatch);
            if (dinnerResult.anyMatch) {
                dinnerTimeDurationText.setText(getString(R.string.break_button_pending_text));
            } else {
                dinnerTimeDurationText.setText(getString(R.string.dinner_time_text,
                        formatDuration(dinnerTimeMinutes)));
            }
            if (breakResult.anyMatch) {
                breakDurationText.setText(getString(R.string.break_button_pending_text));
            } else {
                breakDurationText.setText(getString(R.string.take_a_break_text));
            }
            final boolean takeABreakVisible = breakResult.allMatch || breakResult.anyMatch;
            // In single-device mode bedTimeSet stays true, so the button is selected exactly when
            // the device's range is non-empty. When the range is empty, the label shows the range
            // stored in preferences instead.
            if (device.bedTime.isEmpty()) {
                loadBedTime();
            }
            bedTimeButton.setSelected(device.bedTime.isEmpty() ? false : bedTimeSet);
            bedTimeDurationText.setText(getString(R.string.bed_time_text,
                    TimeFormatter.formatMinutes(device.bedTime.isEmpty() ? bedTime.startMinutes : device.bedTime.startMinutes),
                    TimeFormatter.formatMinutes(device.bedTime.isEmpty() ? bedTime.endMinutes : device.bedTime.endMinutes)));
            breakDurationText.setVisibility(takeABreakVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves position under the key onCreateView checks first.
        outState.putInt("position", position);
    }
}
