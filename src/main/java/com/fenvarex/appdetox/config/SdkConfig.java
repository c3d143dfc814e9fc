/*
 * Carries the key and Android context given to the SDK at start; both are final and fixed at
 * construction.
 */
package com.fenvarex.appdetox.config;

import android.content.Context;

/**
 * What the SDK is started with: the app's key and its context.
 */
public final class SdkConfig {

	public final String apiKey;

	public final Context context;

	public SdkConfig(String apiKey, Context context) {
		this.apiKey = apiKey;
		this.context = context;
	}
}
