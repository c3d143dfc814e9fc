package com.fenvarex.appdetox.dinnertime.common.event;

/**
 * The message text becomes the event value. There is no short constructor.
 */
public final class TextMessageEvent extends Event {

  public TextMessageEvent(long id, long timestamp, String message, long serverTime) {
    super(id, timestamp, "textMessage", message, serverTime);
  }

}
