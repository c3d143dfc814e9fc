/*
 * Performs one manual launch. StandIn.pointApp starts or reuses the server and writes the config,
 * and the package manager's launch intent names the activity class. Robolectric then builds that
 * activity through setup(), and the main looper is idled so that work posted during startup runs.
 * print walks the decor view tree depth first.
 */
package com.fenvarex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvarex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the stand-in server, points the app at it, launches the
 * manifest's launcher activity the way Android does (application class first) and prints what
 * the first screen shows. Not part of the test run (run it with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = StandIn.pointApp();
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
		// getComponent() then throws a NullPointerException.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// The launch intent is passed along so that the activity sees the same intent Android
		// would give it.
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Stand-in server: " + server.url());
		System.out.println("Application: " + activity.getApplication().getClass().getName());
		System.out.println("First screen: " + screen.getName() + " \"" + activity.getTitle() + "\"");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible or gone view ends the walk for its whole subtree, because its children are
		// never visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextView subclasses, so they print too, tagged with their
		// own simple class name, such as [Button]; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
