/*
 * Event of type "dateTimeChanged" whose value is the change type's enum name, such as "TIMEZONE",
 * built with or without ids.
 */
package com.fenvarex.appdetox.dinnertime.common.event;

public final class DateTimeChangedEvent extends Event {

  public DateTimeChangedEvent(long userId, long deviceId, DateTimeChangeType changeType, long serverTime){
    super(userId, deviceId, "dateTimeChanged", changeType.name(), serverTime);
  }
  
  public DateTimeChangedEvent(DateTimeChangeType changeType){
    super("dateTimeChanged", changeType.name());
  }
}
