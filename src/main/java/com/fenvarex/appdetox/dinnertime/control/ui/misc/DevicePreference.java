package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.content.Context;
import android.preference.Preference;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device2;

/**
 * Preference bound to a device
 *
 */
public final class DevicePreference extends Preference {
	/**
	 * Package-private so other classes in this package can read the bound device.
	 */
	Device2 device;

	public DevicePreference(Context context, Device2 device) {
		super(context);
		this.device = device;
	}

}
