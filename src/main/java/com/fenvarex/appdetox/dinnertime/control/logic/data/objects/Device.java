package com.fenvarex.appdetox.dinnertime.control.logic.data.objects;

import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.TimeRange;

/**
 * Adds the bed time and the last activity to the base fields copied from the given BaseDevice.
 */
public final class Device extends BaseDevice {

    public TimeRange bedTime;
    public LastActivity lastActivity;

    public Device(BaseDevice device, TimeRange bedTime, LastActivity lastActivity) {
        super(device);
        this.bedTime = bedTime;
        this.lastActivity = lastActivity;
    }
}
