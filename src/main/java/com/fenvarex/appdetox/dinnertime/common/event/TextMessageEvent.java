/*
 * Event of type "textMessage" whose value is the message text, always built with ids.
 */
package com.fenvarex.appdetox.dinnertime.common.event;

public final class TextMessageEvent extends Event {

  public TextMessageEvent(long userId, long deviceId, String message, long serverTime) {
    super(userId, deviceId, "textMessage", message, serverTime);
  }

}
