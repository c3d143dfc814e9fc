/*
 * Alert that points at DeviceSettingsActivity and is built either from a saved bundle or from a
 * device; the settings activity uses both forms to read and to save its device.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;
import com.fenvarex.appdetox.dinnertime.control.ui.DeviceAlert;

public final class DeviceSettingsLauncher extends DeviceAlert {

    public DeviceSettingsLauncher(Bundle savedInstanceState) {
        super(savedInstanceState);
    }

    public DeviceSettingsLauncher(BaseDevice device) {
        super(device);
    }

    @Override
    public final Class<? extends Activity> getActivityClass() { return DeviceSettingsActivity.class; }

}
