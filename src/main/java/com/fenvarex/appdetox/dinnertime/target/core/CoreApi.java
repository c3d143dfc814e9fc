package com.fenvarex.appdetox.dinnertime.target.core;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;

/**
 * Definition of core Api
 */
public interface CoreApi {
    void start();

    void stop();

    /**
     * True while the core's service runs, or is starting.
     */
    boolean isStarted();

    String getLinkUrl();

    boolean isActive();

    /**
     * The methods that declare AppException can fail at call time, so callers must handle that
     * instead of reading failure as false.
     */
    boolean isRegistered() throws AppException;

    boolean hasDeviceName() throws AppException;

    void setLinkRequested(boolean isOn) throws AppException;

    void addPackage(String url);

    void removePackage(String url);

    boolean isLocked() throws AppException;

    void sendLinkSms(String phoneNumber) throws AppException;

    boolean isLinked() throws AppException;

    void setDeviceName(String deviceName) throws AppException;

    void sync() throws AppException;

    void clearCache();

    void reset();

    void scheduleTask(ScheduleType type, long duration);

    void setDeviceAdminEnabled(boolean enabled);

    void refresh();

    void setDeviceUid(String deviceUid);

    void applyConfig(Event event);
}
