/*
 * Stand-in for the core of the embedded usage-reporting SDK (started with the placeholder key
 * "YOUR_SDK_API_KEY"), whose reporting service is not part of this project and is named nowhere in
 * it. ScheduleManager starts and stops it with the core; it keeps its configuration and platform
 * and sends nothing.
 */
package com.fenvarex.appdetox.core;

import com.fenvarex.appdetox.config.SdkConfig;
import com.fenvarex.appdetox.platform.AndroidPlatform;

public final class SdkCore {

	private final SdkConfig config;

	private final AndroidPlatform platform;

	public SdkCore(SdkConfig config, AndroidPlatform platform) {
		this.config = config;
		this.platform = platform;
	}

	public void start() {
	}

	public void stop() {
	}
}
