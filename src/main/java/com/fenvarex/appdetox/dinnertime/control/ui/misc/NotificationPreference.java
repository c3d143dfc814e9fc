package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.content.Context;
import android.preference.Preference;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.NotificationRecord;

/**
 * Preference bound to a notification
 *
 */
public final class NotificationPreference extends Preference {
	/**
	 * The constructor leaves this null. It must be set before it is read.
	 */
	NotificationRecord notification;

	public NotificationPreference(Context context) {
		super(context);
	}

}
