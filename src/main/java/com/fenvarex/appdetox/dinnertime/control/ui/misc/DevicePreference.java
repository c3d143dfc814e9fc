/*
 * Preference for a settings screen that holds one BaseDevice, set by the constructor in a
 * package-private field so code in this package can read which device a row stands for.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.content.Context;
import android.preference.Preference;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;

/**
 * Preference bound to a device
 *
 */
public final class DevicePreference extends Preference {
	BaseDevice device;

	public DevicePreference(Context context, BaseDevice device) {
		super(context);
		this.device = device;
	}

}
