package com.fenvarex.shared.parcel;

/**
 * Types of ClientEvent.
 */
public enum ClientEventType {

    /**
     * An application was started.
     */
    APPLICATION_STARTED("AppStarted"),

    /**
     * An application was stopped.
     */
    APPLICATION_STOPPED("AppStopped"),

    /**
     * The device was started.
     */
    DEVICE_STARTED("DeviceStarted"),

    /**
     * The running application changed.
     */
    RUNNING_APPLICATION_CHANGED("RunningAppChanged");

    ClientEventType(String wireName) {
        this.wireName = wireName;
    }

    /**
     * Kept apart from the constant name; ClientEvent parcels name(), not this value.
     */
    public String wireName;
}
