/*
 * Preference for a settings screen with a package-private NotificationRecord field. The
 * constructor leaves it null, so code in this package has to assign it.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.content.Context;
import android.preference.Preference;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.NotificationRecord;

/**
 * Preference bound to a linked user
 *
 */
public final class NotificationPreference extends Preference {
	NotificationRecord user;

	public NotificationPreference(Context context) {
		super(context);
	}

}
