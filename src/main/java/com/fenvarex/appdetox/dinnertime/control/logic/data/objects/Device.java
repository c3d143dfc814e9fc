package com.fenvarex.appdetox.dinnertime.control.logic.data.objects;

import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.TimeRange;

/**
 * Adds a time range and detail to the base fields copied from the given Device2.
 */
public final class Device extends Device2 {

    public TimeRange timeRange;
    private DeviceDetail detail;

    public Device(Device2 device, TimeRange timeRange, DeviceDetail detail) {
        super(device);
        this.timeRange = timeRange;
        this.detail = detail;
    }
}
