package com.fenvarex.appdetox.dinnertime.common.event;

/**
 * The value holds the change type's name, for example "TIMEZONE".
 */
public final class DateTimeChangedEvent extends Event {

  public DateTimeChangedEvent(long id, long timestamp, DateTimeChangeType changeType, long serverTime){
    // changeType must be non-null because its name() is read.
    super(id, timestamp, "dateTimeChanged", changeType.name(), serverTime);
  }
  
  public DateTimeChangedEvent(DateTimeChangeType changeType){
    super("dateTimeChanged", changeType.name());
  }
}
