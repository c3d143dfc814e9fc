/*
 * Stand-in for com.a.a.d, an obfuscated SDK whose start call IndexActivity makes with the
 * activity; the SDK is not identified, so the call does nothing.
 */
package com.a.a;

import android.app.Activity;

public final class d {

	private d() {
	}

	public static void a(Activity activity) {
	}
}
