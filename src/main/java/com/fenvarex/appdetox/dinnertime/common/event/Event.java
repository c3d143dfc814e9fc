/*
 * Serializable base for device events: a type string and a value string, plus the user id, device
 * id and server time they belong to. Subclasses pass a fixed type, and the short constructors
 * chain to the full one.
 */
package com.fenvarex.appdetox.dinnertime.common.event;

import java.io.Serializable;

public abstract class Event implements Serializable {

  private long userId;
  
  public long deviceId;
  
  public String type;
  
  public String value;
  
  public long serverTime;
  
  protected Event(long userId, long deviceId, String type, String value, long serverTime){
    this.userId = userId;
    this.deviceId = deviceId;
    this.type = type;
    this.value = value;
    this.serverTime = serverTime;
  }
  
  protected Event(String type){
    // The short constructors set userId, deviceId and serverTime to -1.
    this(-1, -1, type, "", -1);
  }
  
  protected Event(String type, String value){
    this(-1, -1, type, value, -1);
  }
  
}
