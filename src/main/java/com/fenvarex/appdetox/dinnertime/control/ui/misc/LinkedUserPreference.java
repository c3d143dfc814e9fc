package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.content.Context;
import android.preference.Preference;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.LinkedUser;

/**
 * Preference bound to a linked user
 *
 */
public final class LinkedUserPreference extends Preference {
	/**
	 * The constructor leaves this null. It must be set before it is read.
	 */
	LinkedUser user;

	public LinkedUserPreference(Context context) {
		super(context);
	}

}
