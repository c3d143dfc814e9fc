/*
 * Checks the rate prompt that the device list shows, the feedback mail it can start, and the web
 * page screen. The prompt's state lives in the "apprater" preferences, where the first-launch time
 * and the dontshowagain flag decide whether a resume shows the prompt again. answerRatePrompt
 * finds the prompt among the shown dialogs by its message text and presses one of its buttons.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.control.logic.Parent;
import com.fenvarex.appdetox.dinnertime.control.ui.device.ControlActivity;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.FeedbackIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The rate prompt with its feedback mail, and the web page screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreApplication.class)
public class MiscScreensTest {

	/** Presses a button of the rate prompt on screen. */
	static void answerRatePrompt(CoreApplication app, int button) {
		// The list of shown dialogs also holds closed ones, so only a showing dialog with the rate
		// message counts. If none matches, the test fails.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) dialog.findViewById(R.id.message);
			if (dialog.isShowing() && message != null && app.getString(R.string.msg_q_rate_app).equals(message.getText().toString())) {
				((AlertDialog) dialog).getButton(button).performClick();
				shadowOf(getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no rate prompt");
	}

	@Test
	public void ratePromptFeedbackMailAndRating() throws Exception {
		Parent p = new Parent().signUp();
		SharedPreferences rater = p.app.getSharedPreferences("apprater", 0);
		// First launch is set four days back (4 × 86400000 ms), and the prompt must then appear as
		// soon as the list opens.
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
		ActivityController<ControlActivity> list = Robolectric.buildActivity(ControlActivity.class).setup();
		// The neutral button starts a chooser around a mailto intent carrying the version subject
		// and the Android and device text.
		answerRatePrompt(p.app, BUTTON_NEUTRAL);
		Intent chooser = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:" + p.app.getString(R.string.feedback_email_address), mail.getDataString());
		assertEquals("[DinnerTime version 1.0] Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Android " + Build.VERSION.SDK_INT + ", device "));
		// the same mail started from outside a screen
		p.app.startActivity(FeedbackIntents.createFeedbackIntent(p.app));

		// answered once, it is not asked again
		list.pause().resume();
		// Any answer sets dontshowagain, so the resume shows nothing; clearing the flag makes the
		// prompt appear again.
		assertTrue(rater.getBoolean("dontshowagain", false));
		rater.edit().putBoolean("dontshowagain", false).commit();
		list.pause().resume();
		// The positive button opens the store page for the app's package.
		answerRatePrompt(p.app, BUTTON_POSITIVE);
		assertEquals("market://details?id=com.fenvarex.appdetox.dinnertime",
				shadowOf(list.get()).getNextStartedActivity().getDataString());

		// with no store app to rate in, the answer is still kept
		rater.edit().putBoolean("dontshowagain", false).commit();
		// With checkActivities(true), starting an intent that nothing resolves fails as it would
		// with no store app, yet the answer must still be stored.
		shadowOf(p.app).checkActivities(true);
		list.pause().resume();
		answerRatePrompt(p.app, BUTTON_POSITIVE);
		assertTrue(rater.getBoolean("dontshowagain", false));
	}

	@Test
	public void webPageScreen() {
		// The URL and TITLE extras choose the page to load and the screen's title, and Back
		// finishes the screen.
		Intent open = new Intent(Intent.ACTION_MAIN).putExtra("URL", "https://example.com/help").putExtra("TITLE", "Help");
		Activity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		assertEquals("https://example.com/help", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("Help", web.getTitle().toString());
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}
}
