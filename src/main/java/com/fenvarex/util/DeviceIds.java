/*
 * Holds the identifiers gathered by DeviceInfo.collectDeviceIds, the hash derived from them and
 * the names of the sources that went into it.
 */
package com.fenvarex.util;

import java.util.List;

public final class DeviceIds {

	public String hash;

	String usbSerial;

	String buildSerial;

	String wifiMac;

	String ethernetMac;

	String androidId;

	String phoneId;

	List<String> sources;

}
