/*
 * A serializable value holder for a device's last-used application, filled entirely through its
 * one constructor.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.data.objects;

import java.io.Serializable;

/**
 * The application last used on a device, as the server reports it with the device.
 */
public final class LastActivity implements Serializable {

    public long deviceId;
    /**
     * Boxed, unlike deviceId, so it can hold null.
     */
    public Long applicationId;
    public String displayName;
    public long startTimeGmt;
    public int durationMinutes;
    public boolean running;

    /**
     * Copies each argument into the matching public field; nothing is checked or derived.
     */
    public LastActivity(long deviceId, Long applicationId, String displayName, long startTimeGmt,
                        int durationMinutes, boolean running) {
        this.deviceId = deviceId;
        this.applicationId = applicationId;
        this.displayName = displayName;
        this.startTimeGmt = startTimeGmt;
        this.durationMinutes = durationMinutes;
        this.running = running;
    }
}
