package com.fenvarex.appdetox.dinnertime.common.event;

/**
 * Both constructors use the type "deviceAdminDisabled" and an empty value.
 */
public final class DeviceAdminDisabledEvent extends Event {

  public DeviceAdminDisabledEvent() {
    super("deviceAdminDisabled");
  }

  public DeviceAdminDisabledEvent(long id, long timestamp, long serverTime) {
    super(id, timestamp, "deviceAdminDisabled", "", serverTime);
  }

}
