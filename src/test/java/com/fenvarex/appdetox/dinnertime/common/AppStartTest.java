/*
 * Robolectric tests that start SelectModeActivity and ChooseCountryActivity inside CoreApplication
 * and check which screen each choice opens or what result it returns. The mode test saves a mode,
 * reruns the application's onCreate to read it back from default preferences, then writes an
 * unknown name to show that it falls back to UNREGISTERED. The notice test installs a package
 * through the shadow package manager before building the screen, and the country test clicks a row
 * and reads the result intent's extras.
 */
package com.fenvarex.appdetox.dinnertime.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.IndexActivity;
import com.keyes.youtube.OpenYouTubePlayerActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The app's start: the mode choice, the other edition's notice, the demo video, the country list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreApplication.class)
public class AppStartTest {

	/**
	 * The application Robolectric built for the test, cast so that its mode field and onCreate can
	 * be reached.
	 */
	final CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();

	/**
	 * Takes the next started activity recorded by Robolectric, so each call sees a later start;
	 * null means none is left, which is how the test proves a screen was started only once.
	 */
	static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void chooseModeKeptAcrossRestart() {
		// setup() runs create, start and resume, so the buttons are live before they are clicked.
		Activity select = Robolectric.buildActivity(SelectModeActivity.class).setup().get();
		select.findViewById(R.id.parent_mode_button).performClick();
		assertEquals(IndexActivity.class.getName(), next(select));
		select.findViewById(R.id.kid_mode_button).performClick();
		assertEquals("com.fenvarex.appdetox.dinnertime.target.ui.activity.InitialActivity", next(select));

		// the parent's login sets the mode; a new start of the app reads it back
		app.setMode(ExperimentGroup.CONTROL);
		// Clearing the field first makes the check after onCreate prove that the mode came from
		// what setMode saved, not from the field.
		app.mode = ExperimentGroup.UNREGISTERED;
		app.onCreate();
		assertEquals(ExperimentGroup.CONTROL, app.mode);
		// as Android does, a screen finished in onCreate is not resumed
		Activity again = Robolectric.buildActivity(SelectModeActivity.class).create().get();
		assertTrue(again.isFinishing());
		assertEquals(IndexActivity.class.getName(), next(again));
		assertNull("started once", next(again));

		// a mode name this version does not know counts as none chosen
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("app_mode", "PLUS").commit();
		// This second onCreate rereads the app_mode key written just above.
		app.onCreate();
		assertEquals(ExperimentGroup.UNREGISTERED, app.mode);
	}

	@Test
	public void otherEditionNoticeAndDemoVideo() {
		Activity select = Robolectric.buildActivity(SelectModeActivity.class).setup().get();
		select.findViewById(R.id.demo_video_button).performClick();
		// The demo button starts OpenYouTubePlayerActivity with a data URI that is checked exactly
		// below.
		Intent video = shadowOf(select).getNextStartedActivity();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("ytv://2GDgJRRv3b8", video.getDataString());

		// Installing a package under this name is what makes a new SelectModeActivity show its
		// notice, and the label set here appears in the title text.
		PackageInfo plus = new PackageInfo();
		plus.packageName = "com.fenvarex.appdetox.dinnertimeplus";
		plus.applicationInfo = new ApplicationInfo();
		plus.applicationInfo.packageName = plus.packageName;
		plus.applicationInfo.nonLocalizedLabel = "Edition Plus";
		shadowOf(app.getPackageManager()).installPackage(plus);
		Activity notice = Robolectric.buildActivity(SelectModeActivity.class).setup().get();
		assertEquals("Edition Plus is installed", ((TextView) notice.findViewById(R.id.uninstall_title)).getText().toString());
		((SelectModeActivity) notice).onCloseAppButton(null);
		// The close handler is called directly with a null view and must finish the screen.
		assertTrue(notice.isFinishing());
	}

	@Test
	public void chooseCountry() {
		ChooseCountryActivity choose = Robolectric.buildActivity(ChooseCountryActivity.class).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.countries_list);
		// Idling the main looper lets posted work, such as scrolling to the preselected row, run
		// before the first visible row is read.
		shadowOf(getMainLooper()).idle();
		// the preselected row is that of the picker's fixed locale, found in the sorted list
		assertEquals("United States (+1)", list.getItemAtPosition(list.getFirstVisiblePosition()).toString());

		// The position is taken from the activity's own countries list, so the test does not
		// depend on where the sorting puts that row.
		int germany = choose.countries.indexOf("Germany (+49)");
		shadowOf(list).performItemClick(germany);
		ShadowActivity shadow = shadowOf(choose);
		// A click sets RESULT_OK and returns the region code, the row's text and the dialling code
		// as separate extras.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("DE", shadow.getResultIntent().getStringExtra("region"));
		assertEquals("Germany (+49)", shadow.getResultIntent().getStringExtra("full_string"));
		assertEquals("+49", shadow.getResultIntent().getStringExtra("country_code"));
	}
}
