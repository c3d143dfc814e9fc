/*
 * Describes a running application by id, package and source name and turns it into a
 * RUNNING_APPLICATION_CHANGED ClientEvent stamped with the current time.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.shared.parcel.ClientEvent;
import com.fenvarex.shared.parcel.ClientEventType;

public final class LocalApplication implements ApplicationChange {

	private LHApplication application;
	private String packageName;
	private long appId;
	private boolean enabled = true;
	private String sourceName;

	public LocalApplication(LHApplication application, String packageName,
			long appId, String sourceName) {
		this.application = application;
		this.packageName = packageName;
		this.appId = appId;
		this.sourceName = sourceName;
	}

	@Override
	public final LHApplication getApplication() {
		return application;
	}

	@Override
	public final ClientEvent toClientEvent() {
		// The event carries appId as a decimal string, so 42 becomes "42"; null is returned only
		// when enabled is false.
		return enabled ? new ClientEvent(ClientEventType.RUNNING_APPLICATION_CHANGED,
				Long.toString(appId), System.currentTimeMillis(), sourceName,
				packageName) : null;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		LocalApplication app = (LocalApplication) o;

		// Only appId and packageName take part in equality; application and sourceName are
		// ignored, and packageName must be non-null here and in hashCode.
		if (appId != app.appId) {
			return false;
		}
		if (!packageName.equals(app.packageName)) {
			return false;
		}

		return true;
	}

	@Override
	public final int hashCode() {
		int result = packageName.hashCode();
		// Folds the 64-bit id into an int by XORing its high and low halves; for appId 5 the fold
		// is 5, so result is 31 * packageName.hashCode() + 5.
		result = 31 * result + (int) (appId ^ (appId >>> 32));
		return result;
	}

	@Override
	public final String toString() {
		return "LocalApplication [packageName=" + packageName + ", id=" + appId
				+ "]";
	}
}
