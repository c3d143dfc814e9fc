package com.fenvarex.appdetox.dinnertime.control.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/** Small steps the parent's screen tests share: wait for the server's answer, follow a screen. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper until the condition holds (a call to the stand-in server answered). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 1000 && !met; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			met = condition.getAsBoolean();
		}
		assertTrue("timed out", met);
	}

	/** The class name of the next screen the activity started, or null. */
	public static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Presses a button of the dialog on screen. */
	public static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
