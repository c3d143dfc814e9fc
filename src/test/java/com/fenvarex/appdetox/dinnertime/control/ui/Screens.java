/*
 * Helpers for the parent's Robolectric screen tests: read the activity a screen launched, and
 * click a button on the latest alert dialog.
 */
package com.fenvarex.appdetox.dinnertime.control.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

/** Small steps the parent's screen tests share: follow a screen, press a dialog's button. */
public final class Screens {

	private Screens() {
	}

	/** The class name of the next screen the activity started, or null. */
	public static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Robolectric removes each started intent as it is read, so a second call returns the one
		// after it; null means nothing more was started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Presses a button of the dialog on screen. */
	public static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Idling runs the main-thread work the click queued, such as listeners and dismissal,
		// before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
