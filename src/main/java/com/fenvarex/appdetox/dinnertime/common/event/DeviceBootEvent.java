/*
 * Event of type "deviceBootEvent" with an empty value, with or without user, device and server
 * time.
 */
package com.fenvarex.appdetox.dinnertime.common.event;

public final class DeviceBootEvent extends Event {

  public DeviceBootEvent() {
    super("deviceBootEvent");
  }

  public DeviceBootEvent(long userId, long deviceId, long serverTime) {
    super(userId, deviceId, "deviceBootEvent", "", serverTime);
  }

}
