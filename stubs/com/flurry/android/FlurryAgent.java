/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), a closed library no
 * public repository serves as a jar. Only the members the app calls; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void setUseHttps(boolean useHttps) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}
}
