/*
 * Base for commands sent to a device: a target device id, a command name, and a parameters string
 * that stays empty unless a subclass supplies one.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command;

import java.io.Serializable;

public abstract class DeviceCommand implements Serializable {
	public long deviceId;
	public String name;
	public String parameters;

	protected DeviceCommand(long deviceId, String name) {
		this(deviceId, name, "");
	}

	protected DeviceCommand(long deviceId, String name, String parameters) {
		this.deviceId = deviceId;
		this.name = name;
		this.parameters = parameters;
	}
}
