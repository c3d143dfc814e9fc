/*
 * Event of type "deviceAdminDisabled" with an empty value, built either with user, device and
 * server time or without them.
 */
package com.fenvarex.appdetox.dinnertime.common.event;

public final class DeviceAdminDisabledEvent extends Event {

  public DeviceAdminDisabledEvent() {
    super("deviceAdminDisabled");
  }

  public DeviceAdminDisabledEvent(long userId, long deviceId, long serverTime) {
    super(userId, deviceId, "deviceAdminDisabled", "", serverTime);
  }

}
