/*
 * Receives PrefsDeviceState's change notifications; exceptions thrown from these callbacks are
 * swallowed there.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ModificationFlags;

public interface DeviceStateListener {
	/**
	 * changed is false when the same value was set again.
	 */
	void onServiceStateChanged(boolean changed, boolean enabled);

	void onIntervalChanged();

	void onInteractiveChanged(boolean interactive);

	void onRestrictionUpdated(ModificationFlags modFlags);
}
