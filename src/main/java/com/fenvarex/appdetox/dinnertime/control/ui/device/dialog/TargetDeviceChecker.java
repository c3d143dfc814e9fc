package com.fenvarex.appdetox.dinnertime.control.ui.device.dialog;

import java.util.List;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.ScheduleType;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.DeviceCommand;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.UnbreakCommand;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.TakeABreakCommand;

/**
 * Utility class for checking the commands of devices against a certain schedule type
 * 
 */
public final class TargetDeviceChecker {

    /**
     * Checks the commands of a device for the given {@link ScheduleType}
     * 
     * @param device the device to be checked
     * @param type the {@link ScheduleType} to be checked for
     * @return flags indicating {@link CheckResult} status
     * 
     */
    public static CheckResult checkDevice(BaseDevice device, ScheduleType type) {
        // Both flags come from the first command that decides. A mode command that comes first and
        // qualifies decides with allMatch false and anyMatch true.
        boolean anyMatch = true;
        boolean allMatch = false;
        // Throws IllegalArgumentException for null or for any type other than DINNER_TIME and
        // TAKE_A_BREAK, before the device is read.
        validateMode(type);

        ScheduleType devType = device.scheduleType;
        boolean sameType = devType == type;

        for (DeviceCommand command : device.commands) {
            if (command instanceof TakeABreakCommand) {
                ScheduleType schedType = ((TakeABreakCommand) command).blockType;
                // Same type: allMatch is whether the command's type equals the device's, and
                // anyMatch is its opposite. For example, a DINNER_TIME device with a TAKE_A_BREAK
                // command gives (false, true).
                if (sameType) {
                    allMatch = devType == schedType;
                    if (allMatch) {
                        anyMatch = false;
                    }
                } else {
                    // Other type: both flags are true only when the command's type equals the
                    // checked type.
                    if (type != schedType) {
                        anyMatch = false;
                    }
                    allMatch = anyMatch;
                }
            } else if (!sameType || !(command instanceof UnbreakCommand)) {
                continue;
            }

            // the first scheduled command, or a mode command while the device is in the checked type, decides
            return new CheckResult(allMatch, anyMatch);
        }

        // With no deciding command, including an empty command list, allMatch mirrors sameType and
        // anyMatch is false.
        return new CheckResult(sameType, false);
    }

    /**
     * Checks the commands for all devices, for the given {@link ScheduleType}
     * 
     * @param devices Collection of {@link Device}s to be checked for commands for the given {@link ScheduleType}
     * @param type the {@link ScheduleType} to be checked for
     * @return flags indicating {@link CheckResult} status
     * 
     */
    public static CheckResult checkDevices(List<Device> devices, ScheduleType type) {
        // Runs before the size check, so an invalid type throws even for an empty list.
        validateMode(type);
        // An empty list gives (false, false). Otherwise the AND starts from true and the OR from
        // false.
        CheckResult result = devices.size() == 0 ? new CheckResult(false, false) : new CheckResult(true, false);

        for (Device d : devices) {
            CheckResult devCheck = checkDevice(d, type);
            // For example, results (true, false) and (false, true) combine to (false, true).
            result.allMatch &= devCheck.allMatch;
            result.anyMatch |= devCheck.anyMatch;
        }

        return result;
    }


    private static void validateMode(ScheduleType mode) {
        if (mode != ScheduleType.DINNER_TIME &&
            mode != ScheduleType.TAKE_A_BREAK) {
            // Null is handled explicitly, since mode.name() would throw NullPointerException.
            throw new IllegalArgumentException(new StringBuilder("Unsupported type ")
                .append(mode == null ? "null" : mode.name())
                .toString());
        }
    }
}
