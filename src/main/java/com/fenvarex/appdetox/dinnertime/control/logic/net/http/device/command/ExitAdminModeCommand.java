/*
 * Command named exitAdminMode for one device, sent with empty parameters.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command;

public final class ExitAdminModeCommand extends DeviceCommand {
	public ExitAdminModeCommand(long deviceId) {
		super(deviceId, "exitAdminMode");
	}
}
