package com.fenvarex.appdetox.core;

import com.fenvarex.appdetox.config.SdkConfig;
import com.fenvarex.appdetox.platform.AndroidPlatform;

/**
 * The SDK as the app starts and stops it, with its configuration and platform.
 */
public final class SdkCore {

	private final SdkConfig config;

	private final AndroidPlatform platform;

	private volatile boolean started = false;

	public SdkCore(SdkConfig config, AndroidPlatform platform) {
		this.config = config;
		this.platform = platform;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}
}
