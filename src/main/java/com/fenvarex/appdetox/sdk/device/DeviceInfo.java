/*
 * Holds the raw identifiers, the list of sources used and the derived hash; only deviceHash is
 * public.
 */
package com.fenvarex.appdetox.sdk.device;

import java.util.List;

final public class DeviceInfo {

	String usbSerial;
	String serial;
	String wifiMac;
	String ethernetMac;
	String androidId;
	String phoneId;
	public String deviceHash;
	List<String> identifiers;

}
