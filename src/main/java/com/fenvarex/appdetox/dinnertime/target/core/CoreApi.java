/*
 * Declares the operations other code invokes on the core. They cover device registration and
 * linking, wait mode, the watched package set, starting the service or a schedule mode with a
 * duration, device admin state, and server pings, sync and event reports. The methods that declare
 * AppException can fail with it, so their callers must handle it; the others declare no checked
 * exception.
 */
package com.fenvarex.appdetox.dinnertime.target.core;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;

/**
 * Definition of core Api
 */
public interface CoreApi {
    void markAdminStepPassed();

    void requestSync();

    /**
     * True while the core's service runs, or is starting.
     */
    boolean isStarted();

    String getLinkUrl();

    boolean hasEnhancedLocks();

    boolean isRegistered() throws AppException;

    boolean hasDeviceName() throws AppException;

    void setWaitMode(boolean waitMode) throws AppException;

    void addPackage(String packageName);

    void removePackage(String packageName);

    boolean isWaitMode() throws AppException;

    void sendLinkSms(String phoneNumber) throws AppException;

    boolean isLinked() throws AppException;

    void registerDevice(String deviceName) throws AppException;

    void enableService() throws AppException;

    void eraseData();

    void startService();

    void startMode(ScheduleType mode, long duration);

    void setDeviceAdminEnabled(boolean enabled);

    void pingServer();

    void updatePackage(String packageName);

    void reportEvent(Event event);
}
