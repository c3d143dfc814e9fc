/*
 * Builds the device settings screen from a DeviceSettingsLauncher, read from the launching intent
 * or from the saved state, and then wires three preference clicks to dialogs. The rename and
 * enhanced-lock dialogs send their change through the logic manager's item service inside an
 * ActivityLoadTask, and update the title, the device or the lock widget only when the result
 * succeeds. The unlink confirmation deletes the device, clears the data store and closes the
 * screen. The device field and the delegate are shared by the listeners, and onSaveInstanceState
 * writes the delegate back out for recreation.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.ui.custom.NotifiablePreference;
import com.fenvarex.appdetox.dinnertime.control.logic.client.DefaultControlClient;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;
import com.fenvarex.appdetox.dinnertime.control.ui.ActivityLoadTask;
import com.fenvarex.appdetox.dinnertime.control.ui.BasePreferenceActivity;
import com.fenvarex.appdetox.dinnertime.control.ui.custom.CustomAlertBuilder;
import com.fenvarex.appdetox.dinnertime.control.ui.device.dialog.RenameDeviceDialog;
import com.fenvarex.appdetox.dinnertime.control.ui.device.dialog.RenameListener;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;
import com.fenvarex.task.Result;

/**
 * Settings screen for one device: rename, unlink and a two-state lock option, each sent through
 * the item service and reflected locally only after a successful result.
 */
public class DeviceSettingsActivity extends BasePreferenceActivity {

    /**
     * Carries the device across recreation; it is rebuilt after a successful lock change so that
     * the saved state matches the new device.
     */
    private DeviceSettingsLauncher delegate;

    /**
     * The device is read by every dialog and is replaced after a lock change; deviceId is copied
     * once in onCreate and is used by the unlink and lock requests.
     */
    BaseDevice device; long deviceId;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar(); if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
        }

        // A fresh launch reads the device from the intent extras, while a recreated activity reads
        // it from the bundle that onSaveInstanceState filled through the same delegate.
        delegate = new DeviceSettingsLauncher(
                savedInstanceState == null ?
                        getIntent().getExtras() :
                            savedInstanceState);

        // The value from delegate.getDevice() is dereferenced at once, so a null here throws before any
        // preference is built.
        device = delegate.getDevice(); setTitle(device.name);
        deviceId = device.deviceId;

        addPreferencesFromResource(R.xml.device_settings);

        // Each preference is wired only if the settings XML defines its key, so a missing key just
        // skips that feature.
        Preference editNamePreference = findPreference(getString(R.string.key_edit_device_name));
        if (editNamePreference != null) {
            editNamePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    // The dialog gets the current device and passes back the target and the chosen
                    // name; nothing is sent until a name is chosen.
                    new RenameDeviceDialog(DeviceSettingsActivity.this, device, new RenameListener() {
                        @Override public void onNameChosen(final BaseDevice target, final String value) {
                            // On success the name from the returned Device, not the typed
                            // value, goes into target and the title; on failure both stay as they
                            // were.
                            getLogicManager().itemService.renameDevice(target.deviceId, value, new ActivityLoadTask<Device>(
                                    DeviceSettingsActivity.this,
                                    getString(R.string.updating_description)) {
                                @Override protected void onResult(Result<Device> result) {
                                    super.onResult(result); if (result.isSuccess()) {
                                        String name = result.getValue().name;
                                        target.name = name; setTitle(name);
                                    }
                                }
                            });
                        }
                    }); return true;
                }
            });
        }

        PreferenceCategory deviceCategory = (PreferenceCategory)
                findPreference(getString(R.string.key_category_device_setting));
        // The unlink row is removed here and added back at the end of the next block, once it is
        // enabled and has its listener; both steps run only when the category and the row both
        // exist.
        Preference unlinkPreference = findPreference(getString(R.string.key_unlink_device));
        if(deviceCategory!=null&&unlinkPreference!=null) deviceCategory.removePreference(unlinkPreference);

        if (deviceCategory!=null&&unlinkPreference!=null) {
            unlinkPreference.setEnabled(true);
            unlinkPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override public boolean onPreferenceClick(Preference preference) {
                    CustomAlertBuilder builder = new CustomAlertBuilder(DeviceSettingsActivity.this);
                    builder.setTitleResId(R.string.key_unlink_device_title);
                    builder.setTitleColor(getResources().getColor(R.color.dt_red));
                    builder.setTitleDividerColor(getResources().getColor(R.color.dt_red));
                    builder.setMessageText(getString(R.string.msg_unlink_device));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.lbl_cancel), new OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.lbl_ok), new OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // The delete uses the deviceId cached in onCreate and runs as a load
                            // task with the deleting text.
                            getLogicManager().itemService.deleteItemAsync(deviceId, new ActivityLoadTask<Void>(
                                    DeviceSettingsActivity.this,
                                    getString(R.string.load_deleting)) {
                                @Override protected void onResult(Result<Void> result) {
                                    super.onResult(result);
                                    if (result.isSuccess()) {
                                        Toaster.showLongToast(
                                                DeviceSettingsActivity.this,
                                                getString(R.string.success_request_success));
                                        // After a successful delete, the logic manager's data
                                        // store is cleared first and then the activity finishes.
                                        DeviceSettingsActivity.this.getLogicManager().dataStore.clear();
                                        finish();
                                    } else if (result.getError() instanceof DefaultControlClient)
                                        Toaster.showLongToast(DeviceSettingsActivity.this,
                                                getString(R.string.err_unlink));
                                }
                            });
                        }
                    });
                    builder.create(); builder.show();
                    return true;
                }

            });

            deviceCategory.addPreference(unlinkPreference);
        }

        final NotifiablePreference enhancedLockPreference = (NotifiablePreference)
                findPreference(getString(R.string.key_enhanced_lock_feature));
        if (device!=null&&enhancedLockPreference!=null) {
            // The widget layout follows device.enhancedLockEnabled; notifyChanged() makes the row redraw with it.
            enhancedLockPreference.setWidgetLayoutResource(device.enhancedLockEnabled ? R.layout.enh_lock_on_wl : R.layout.enh_lock_off_wl);
            enhancedLockPreference.notifyChanged();
            enhancedLockPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @SuppressLint("InflateParams")
                @Override public boolean onPreferenceClick(Preference preference) {
                    LayoutInflater inflater = (LayoutInflater)
                            getSystemService(LAYOUT_INFLATER_SERVICE);
                    // The view is inflated with no parent because the dialog holds it as a custom
                    // view, and the matching lint warning is suppressed above.
                    View lockDialogView = inflater.inflate(R.layout.dialog_enhanced_lock_feature, null);
                    final Switch lockSwitch = (Switch) lockDialogView.findViewById(R.id.lock_switch);
                    // The switch starts at the device's current lock state, which is the value the
                    // confirm button compares against.
                    lockSwitch.setChecked(device.enhancedLockEnabled);

                    CustomAlertBuilder builder = new CustomAlertBuilder(DeviceSettingsActivity.this);
                    builder.setTitleResId(R.string.key_enhanced_lock_feature_title);
                    builder.setTitleColor(getResources().getColor(R.color.dt_red));
                    builder.setTitleDividerColor(getResources().getColor(R.color.dt_red));
                    builder.setCancelable(false);
                    builder.setCustomView(lockDialogView);
                    builder.setNegativeButton(getString(R.string.lbl_cancel), new OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.lbl_confirm), new OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // A request is sent only if the switch differs from device.enhancedLockEnabled;
                            // confirming an unchanged switch just closes the dialog.
                            if (lockSwitch.isChecked() != device.enhancedLockEnabled) {
                                // The request asks for the switch's value and uses the device id
                                // cached in onCreate.
                                getLogicManager().itemService.setEnhancedLockAsync(deviceId, lockSwitch.isChecked(), new ActivityLoadTask<Device>(
                                        DeviceSettingsActivity.this,
                                        getString(R.string.load_default)) {
                                    @Override protected void onResult(final Result<Device> result) {
                                        super.onResult(result);
                                        if (result.isSuccess()) {
                                            // The whole device is replaced by the returned one, so
                                            // the next dialog, the widget and the state saved for
                                            // recreation use that state.
                                            device = result.getValue();
                                            delegate = new DeviceSettingsLauncher(device);
                                            enhancedLockPreference.setWidgetLayoutResource(device.enhancedLockEnabled ? R.layout.enh_lock_on_wl : R.layout.enh_lock_off_wl);
                                            enhancedLockPreference.notifyChanged();
                                        }
                                    }
                                });
                            }
                            // The dialog closes at once whether or not a request was sent; the
                            // result arrives later through the load task.
                            dialog.dismiss();
                        }
                    });
                    builder.create(); builder.show();
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, and every other item is also reported as handled without any action.
        switch (item.getItemId()) {
            case android.R.id.home: onBackPressed(); return true;
            default: return true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the delegate write its state into the bundle that onCreate reads back when the
        // activity is recreated.
        delegate.saveState(outState);
    }

}
