package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.appdetox.dinnertime.control.ui.ActivityLoadTask;
import com.fenvarex.appdetox.dinnertime.control.ui.BasePreferenceActivity;
import com.fenvarex.appdetox.dinnertime.control.ui.device.DeviceSettingsLauncher;
import com.fenvarex.task.Result;

import java.util.List;

/**
 * Settings opened from the device list (SettingsAlert): one DevicePreference per linked device,
 * each opening that device's settings. The list is read again on every resume, so a device
 * renamed or unlinked there shows its new state here.
 */
public class SettingsActivity extends BasePreferenceActivity {

    private PreferenceCategory devicesCategory;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        devicesCategory = (PreferenceCategory) findPreference(getString(R.string.key_category_devices));
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    final void showDevices(List<Device> devices) {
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
