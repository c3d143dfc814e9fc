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

    String getStatus();

    boolean isActive();

    /**
     * The methods that declare AppException can fail at call time, so callers must handle that
     * instead of reading failure as false.
     */
    boolean isBlocked() throws AppException;

    void setDoNotBlock(boolean isOn) throws AppException;

    void addPackage(String url);

    void removePackage(String url);

    boolean isLocked() throws AppException;

    void unlockPackage(String imei) throws AppException;

    boolean isPaused() throws AppException;

    void requestUnblock(String comment) throws AppException;

    void sync() throws AppException;

    void clearCache();

    void reset();

    void scheduleTask(ScheduleType type, long duration);

    void setScreenOn(boolean isScreenOn);

    void refresh();

    void setDeviceUid(String deviceUid);

    void applyConfig(Event event);
}
