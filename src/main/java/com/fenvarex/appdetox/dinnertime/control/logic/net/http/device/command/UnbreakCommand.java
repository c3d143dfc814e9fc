/*
 * Command named unbreak for one device, sent with empty parameters; create is a static shortcut
 * for the constructor.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command;

public final class UnbreakCommand extends DeviceCommand {
	public UnbreakCommand(long deviceId) {
		super(deviceId, "unbreak", "");
	}

	public static UnbreakCommand create(long deviceId) {
		return new UnbreakCommand(deviceId);
	}
}
