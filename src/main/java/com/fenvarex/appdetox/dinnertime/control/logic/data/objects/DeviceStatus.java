/*
 * Names four device states: online, stand-by, offline and update.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.data.objects;

public enum DeviceStatus {ONLINE, STAND_BY, OFFLINE, UPDATE }
