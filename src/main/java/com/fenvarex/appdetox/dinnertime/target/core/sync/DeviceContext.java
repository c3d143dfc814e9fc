/*
 * Read access to the device's context, identifiers and settings and to the shared collaborators
 * (store, lock manager, usage tracker, job queue, executor), plus the few setters sync code needs
 * while applying restrictions.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

import android.content.Context;

import com.fenvarex.appdetox.dinnertime.common.toast.MessageSink;
import com.fenvarex.appdetox.dinnertime.target.core.DevicePolicy;
import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockManager;
import com.fenvarex.appdetox.dinnertime.target.core.lock.UsageTracker;
import com.fenvarex.appdetox.dinnertime.target.core.sync.job.JobQueue;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ModificationFlags;
import com.fenvarex.shared.objectmodel.LHApplication;

public interface DeviceContext {
	MessageSink getMessageSink();

	Context getContext();

	String getServerUrl();

	String getDeviceUid();

	RestrictionStore getStore();

	boolean isInteractive();

	boolean isDeviceActivated();

	void markAdminStepPassed();

	/**
	 * Boxed so that null can mean no setting is known; PrefsDeviceState returns null until
	 * enhanced_locks_enabled is stored.
	 */
	Boolean getEnhancedLocks();

	boolean isWaitMode();

	DevicePolicy getScheduler();

	void goHome();

	UsageTracker getUsageTracker();

	boolean isScreenOn();

	String getGcmServerKey();

	String getGcmRegistrationId();

	boolean isDeviceAdminEnabled();

	boolean isAdminActivationSettled();

	LockManager getLockManager();

	LHApplication getForegroundApp();

	boolean isSystemPackage(final String packageName);

	long getShutdownTimestamp();

	JobQueue getJobQueue();

	void setEnhancedLocks(boolean enhancedLocks);

	void setDeviceAdminEnabled(boolean adminEnabled);

	/**
	 * BaseDeviceTask runs every task through the executor returned here.
	 */
	TaskExecutor getExecutor();

	void notifyRestrictionChanged(ModificationFlags mod);
}
