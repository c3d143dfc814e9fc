/*
 * Extends DeviceContext with setters and extra getters for persisted device state such as
 * activation, wait mode, service flag, GCM values and link info.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

public interface DeviceState extends DeviceContext {

	String getDefaultServerUrl();

	void setDeviceId(long deviceId);

	void setServerUrl(String serverUrl);

	void setConCheckInterval(int conCheckInterval);

	/**
	 * DefaultTaskExecutor sets this to whether a task ended SUCCEEDED, for every task not left
	 * RUNNING.
	 */
	void setInteractive(boolean interactive);

	void setLinkInfo(DeviceLinkInfo info);

	void markActivated();

	void setGcmServerKey(String gcmServerKey);

	void setWaitMode(boolean waitMode);

	void setGcmRegistrationId(String gcmRegistrationId);

	boolean isServiceEnabled();

	boolean isAdminStepPassed();

	void setServiceEnabled(boolean serviceEnabled);

	int getConCheckIntervalValue();

	long getLastShutdownTime();

	void updateShutdownTime();

	DeviceLinkInfo getLinkInfo();
}
