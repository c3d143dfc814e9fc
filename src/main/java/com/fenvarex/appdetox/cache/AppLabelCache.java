/*
 * Resolves package names to app labels through PackageManager and keeps up to 32 recent labels in
 * an LRU cache. It also builds UsageInformation records stamped with the current time and default
 * time zone. Records passed to reportUsage go to the collector field, which must be assigned first
 * or the call fails and is only logged.
 */
package com.fenvarex.appdetox.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.LruCache;

import com.fenvarex.appdetox.core.Collector;
import com.fenvarex.appdetox.sdk.device.ErrorLog;
import com.fenvarex.appdetox.sdk.core.reader.model.UsageInformation;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppLabelCache {
	public static final String TAG = AppLabelCache.class.getName();

	public volatile UsageInformation usageInfo = null;
	public Collector collector = null;
	public final AtomicBoolean running = new AtomicBoolean(false);
	private final PackageManager packageManager;
	private final LruCache<String, String> labelCache;

	public AppLabelCache(final PackageManager packageManager) {
		this.packageManager = packageManager;
		// Capacity counts entries rather than bytes, since sizeOf is not overridden, so the 33rd
		// distinct package evicts the least recently used one.
		this.labelCache = new LruCache<String, String>(32);
	}

	public static UsageInformation newUsageInfo(final String pkg, final String label) {
		final UsageInformation usageInfo = new UsageInformation();

		usageInfo.startedMillis = System.currentTimeMillis();
		// The stop fields keep their UsageInformation defaults of -1 and "unknown".
		usageInfo.startTimezone = getTimeZoneId();
		usageInfo.packageName = pkg;
		usageInfo.displayName = label;

		return usageInfo;
	}

	public static String getTimeZoneId() {
		return Calendar.getInstance().getTimeZone().getID();
	}

	public final String getAppLabel(final String pkg) {
		String ret = null;

		// A null package returns null, unlike an unresolvable one, which returns "unknown".
		if (pkg == null) {
			ret = null;
		} else {
			ret = labelCache.get(pkg);

			if (ret == null) {
				try {
					final ApplicationInfo ai = this.packageManager.getApplicationInfo(pkg, 0);

					if (ai != null) {
						final CharSequence cs = ai.loadLabel(this.packageManager);

						if (cs != null) {
							ret = cs.toString();
							labelCache.put(pkg, ret);
						}
					}
				} catch (final Throwable t) {
					ErrorLog.logWarning(t);
				}
			}

			// Failed lookups and missing labels are not cached, so each later call for that
			// package queries PackageManager again.
			if (ret == null) {
				ret = "unknown";
			}
		}

		return ret;
	}

	/**
	 * Any Throwable from collect, including one from a null collector, is logged and not rethrown.
	 */
	public final void reportUsage(final UsageInformation usageInfo) {
		try {
			this.collector.collect(usageInfo);
		} catch (final Throwable t) {
			ErrorLog.logError(t);
		}
	}
}
