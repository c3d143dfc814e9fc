/*
 * Mutable holder that RegisterDeviceRequest fills field by field from the reply's data object.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.device;

import java.util.Map;

/**
 * The server's answer to a registration: the device's id, the push sender key and the server ids
 * of the registered applications by package name.
 */
public final class RegistrationResult {
   public long deviceId;
   public String gcmServerKey;
   public Map<String, Long> appIds;
}
