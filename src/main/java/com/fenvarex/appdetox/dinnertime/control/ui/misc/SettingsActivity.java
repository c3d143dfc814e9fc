/*
 * Builds two preference lists from asynchronous service calls. onCreate finds the two categories
 * in R.xml.settings, onResume reloads both, and every load rebuilds its category from scratch.
 * Each result arrives in an ActivityLoadTask whose super.onResult runs before this activity's own
 * handling, and a failed load leaves the category as it was. A confirmed unlink clears dataStore
 * and reloads the devices, and the linked users list is reloaded whatever the outcome.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.NotificationRecord;
import com.fenvarex.appdetox.dinnertime.control.ui.ActivityLoadTask;
import com.fenvarex.appdetox.dinnertime.control.ui.BasePreferenceActivity;
import com.fenvarex.appdetox.dinnertime.control.ui.device.DeviceSettingsLauncher;
import com.fenvarex.task.Result;

import java.util.List;

/**
 * Settings opened from the device list (SettingsAlert): one DevicePreference per linked device,
 * each opening that device's settings, and one NotificationPreference per account linked with
 * this one, each unlinking that account once confirmed. The lists are read again on every resume,
 * so a device renamed or unlinked there shows its new state here.
 */
public class SettingsActivity extends BasePreferenceActivity {

    /**
     * Set in onCreate, so it must not be used before onCreate has run; each successful device load
     * empties and refills it.
     */
    private PreferenceCategory devicesCategory;

    private PreferenceCategory linkedUsersCategory;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // The cast assumes the key names a PreferenceCategory in R.xml.settings. Any other
        // preference type throws ClassCastException, and a missing key leaves the field null.
        devicesCategory = (PreferenceCategory) findPreference(getString(R.string.key_category_devices));
        linkedUsersCategory = (PreferenceCategory) findPreference(getString(R.string.key_category_linked_users));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both loads start without waiting on each other; each result fills only its own category.
        listDevices();
        showLinkedUsers();
    }

    final void listDevices() {
        getLogicManager().itemService.listItemsAsync(new ActivityLoadTask<List<Device>>(this) {
            @Override
            protected void onResult(Result<List<Device>> result) {
                super.onResult(result);
                if (result.isSuccess()) {
                    showDevices(result.getValue());
                }
            }
        });
    }

    final void showLinkedUsers() {
        getLogicManager().userService.listLinkedUsersAsync(new ActivityLoadTask<List<NotificationRecord>>(this) {
            @Override
            protected void onResult(Result<List<NotificationRecord>> result) {
                super.onResult(result);
                if (!result.isSuccess()) {
                    return;
                }
                // Cleared only after a successful load, so a failure keeps the previous entries
                // instead of showing an empty list.
                linkedUsersCategory.removeAll();
                for (NotificationRecord user : result.getValue()) {
                    NotificationPreference preference = new NotificationPreference(SettingsActivity.this);
                    // The record travels on the preference and is read back in the click handler
                    // through the clicked preference.
                    preference.user = user;
                    preference.setTitle(user.displayName);
                    preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference clicked) {
                            confirmUnlink(((NotificationPreference) clicked).user);
                            // Returning true marks the click as handled, so no default preference
                            // action follows.
                            return true;
                        }
                    });
                    linkedUsersCategory.addPreference(preference);
                }
            }
        });
    }

    final void confirmUnlink(final NotificationRecord user) {
        // The No button has no listener and only closes the dialog. The message puts the user's
        // display name into msg_unlink_user.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_unlink_user, user.displayName))
                .setNegativeButton(R.string.lbl_no, null)
                .setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getLogicManager().userService.unlinkUserAsync(user.userId, new ActivityLoadTask<Void>(SettingsActivity.this) {
                            @Override
                            protected void onResult(Result<Void> result) {
                                super.onResult(result);
                                // The unlinked account's devices leave the cache and the list.
                                if (result.isSuccess()) {
                                    getLogicManager().dataStore.clear();
                                    listDevices();
                                }
                                // Runs on failure too, so the linked users list is reloaded even
                                // when the unlink did not succeed.
                                showLinkedUsers();
                            }
                        });
                    }
                }).show();
    }

    final void showDevices(List<Device> devices) {
        // Rebuilt from scratch: for example, three entries before and two devices now leaves
        // exactly two entries.
        devicesCategory.removeAll();
        for (Device device : devices) {
            DevicePreference preference = new DevicePreference(this, device);
            preference.setTitle(device.name);
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference clicked) {
                    ControlManager.startActivityWithFlags(SettingsActivity.this,
                            new DeviceSettingsLauncher(((DevicePreference) clicked).device));
                    return true;
                }
            });
            devicesCategory.addPreference(preference);
        }
    }
}
