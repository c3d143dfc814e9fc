/*
 * Alert base that carries one device and keeps it across a Bundle under the "device" key;
 * subclasses still choose the activity to open.
 */
package com.fenvarex.appdetox.dinnertime.control.ui;

import android.os.Bundle;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;

public abstract class DeviceAlert extends BaseAlert {

    protected BaseDevice device;

    public DeviceAlert(BaseDevice device) {
        super();
        this.device = device;
    }

    /**
     * BaseAlert calls loadState from inside its constructor, before this class's body runs; device
     * has no field initializer, so the loaded value survives.
     */
    public DeviceAlert(Bundle state) {
        super(state);
    }

    @Override
    protected final boolean loadState(Bundle state) {
        if (state.containsKey("device")) {
            device = (BaseDevice)state.getSerializable("device");
        }
        // The result becomes BaseAlert's setup flag: true only when the bundle held a non-null
        // device.
        return (device != null);
    }

    public final BaseDevice getDevice() {
        return device;
    }

    @Override
    public final void saveState(Bundle state) {
        // Writes under the same "device" key that loadState reads back.
        state.putSerializable("device", device);
    }
}
