/*
 * Alert that opens DeviceNotificationAlertActivity for a list of notification events and the
 * devices they concern, and carries both lists across a saved state. One constructor takes the
 * lists directly, and the other hands a saved state to BaseAlert. loadState reads back what
 * saveState wrote under the same two keys.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;
import com.fenvarex.appdetox.dinnertime.control.ui.BaseAlert;
import com.fenvarex.util.CollectionUtils;

import java.util.ArrayList;

public final class DeviceNotificationAlert extends BaseAlert {
	protected ArrayList<Event> devicesNotifications;
	ArrayList<BaseDevice> devices;

	public DeviceNotificationAlert(Bundle savedInstanceState) {
		super(savedInstanceState);
	}

	public DeviceNotificationAlert(ArrayList<Event> devicesNotifications,
			ArrayList<BaseDevice> devices) {
		super();
		this.devicesNotifications = devicesNotifications;
		this.devices = devices;
	}

	@Override
	public Class<? extends Activity> getActivityClass() {
		return DeviceNotificationAlertActivity.class;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean loadState(Bundle savedInstanceState) {
		// A missing key leaves the field as it was, so the check below decides whether the alert
		// is usable. An empty or null notification list fails it, while an empty device list
		// passes because only null is rejected.
		if (savedInstanceState.containsKey("devicesNotifications")) {
			devicesNotifications = (ArrayList<Event>) savedInstanceState
					.getSerializable("devicesNotifications");
		}
		if (savedInstanceState.containsKey("devices")) {
			devices = (ArrayList<BaseDevice>) savedInstanceState
					.getSerializable("devices");
		}

		// Valid only with notifications and a device list
		return !CollectionUtils.isEmpty(devicesNotifications)
				&& devices != null;
	}

	/**
	 * Returns the field itself, so changes made through it change this alert's state.
	 */
	public ArrayList<Event> getDevicesNotifications() {
		return devicesNotifications;
	}

	@Override
	public void saveState(Bundle outBundle) {
		// Keys must match loadState. Event and BaseDevice must be Serializable for the bundle to be
		// written.
		outBundle.putSerializable("devicesNotifications", devicesNotifications);
		outBundle.putSerializable("devices", devices);
	}

}
