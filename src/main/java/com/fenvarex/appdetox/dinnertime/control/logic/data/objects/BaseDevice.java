/*
 * A plain serializable record of one managed device. Its public fields are written and read
 * directly, the copy constructor duplicates a device, and compareTo gives a case-insensitive name
 * order, so lists of devices can be sorted by name.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.data.objects;

import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.DeviceCommand;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * This is a basic device structure to hold data about managed devices
 *
 */
public class BaseDevice implements Serializable, Comparable {

    public long deviceId;
    public String name;
    public String description;
    public String timeZone;
    public ScheduleType scheduleType;
    public DeviceStatus status;
    public boolean inAdminMode;
    public List<DeviceCommand> commands;
    public boolean owned;
    public boolean enhancedLockEnabled;

    /**
     * Leaves every field at its default (0, false or null); callers fill the public fields
     * afterwards.
     */
    public BaseDevice() {
    }

    /**
     * Shallow copy: the commands list is shared with the source, not copied.
     */
    public BaseDevice(BaseDevice other) {
        deviceId = other.deviceId;
        name = other.name;
        description = other.description;
        timeZone = other.timeZone;
        scheduleType = other.scheduleType;
        status = other.status;
        inAdminMode = other.inAdminMode;
        commands = other.commands;
        owned = other.owned;
        enhancedLockEnabled = other.enhancedLockEnabled;
    }

    /**
     * Orders by name, ignoring case under the default locale. A null name on either side throws
     * NullPointerException, and a non-BaseDevice argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        BaseDevice that = (BaseDevice)o;
        // Both names are lowered with the same locale, so "alpha" and "Beta" compare as "alpha"
        // against "beta", and "alpha" sorts first.
        return this.name.toLowerCase(Locale.getDefault()).compareTo(that.name.toLowerCase(Locale.getDefault()));
    }
}
