/*
 * Gathers hardware and system identifiers into a DeviceInfo and derives one hex hash from them.
 * collectInfo calls the private readers, each of which returns null when its source is missing or
 * fails. It joins the usable values in a fixed order, records each source's name in identifiers,
 * and hashes the result with SHA-512. Reader failures go to ErrorLog, which only builds a
 * description of them.
 */
package com.fenvarex.appdetox.sdk.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.fenvarex.util.CollectionUtils;
import com.fenvarex.util.IoUtils;

public final class DeviceIds {

	public static final String TAG = DeviceIds.class.getName();

	private DeviceIds() {
		super();
	}

	/** Obtain different device identifiers and generate one. */
	public static DeviceInfo collectInfo(Context context) {
		final DeviceInfo info = new DeviceInfo();
		info.usbSerial = readUsbSerial();
		// A build serial of "unknown" counts as absent.
		info.serial = Build.SERIAL != null && !Build.SERIAL.equals("unknown") ? Build.SERIAL : null;
		info.wifiMac = readWifiMac(context);
		info.ethernetMac = readMacAddress("eth");
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// This one fixed value counts as absent, the same as null.
		info.androidId =  androidId != null && ! androidId.equals("9774d56d682e549c") ? androidId : null;
		info.phoneId = readPhoneId(context);

		boolean phoneId = false, ethernet = false, wifi = false;
		final List<String> idSources = new ArrayList<String>();
		// Concatenation order fixes the hash: the same inputs always give the same hash unless the
		// random branch below is taken.
		String id = "";
		if (info.serial != null) {
			id += info.serial;
			idSources.add("buildSerial");
		}
		// Skipped when equal to the build serial, so one value is not added twice.
		if (info.usbSerial != null && !info.usbSerial.equals(info.serial)) {
			id += info.usbSerial;
			idSources.add("iSerial");
		}
		if (info.androidId != null) {
			id += info.androidId;
			idSources.add("androidId");
		}
		if (info.phoneId != null) {
			id += info.phoneId;
			idSources.add("phoneId");
			phoneId = true;
		}
		if (info.ethernetMac != null) {
			id += info.ethernetMac;
			idSources.add("ethernetMac");
			ethernet = true;
		}
		// The Wi-Fi MAC is a fallback, used only when neither a phone id nor an Ethernet MAC was
		// added.
		if (!phoneId && !ethernet && info.wifiMac != null) {
			id += info.wifiMac;
			idSources.add("wifiMac");
			wifi = true;
		}
		// Serial and Android ID do not prevent this: with serial and androidId present but no
		// phone id or MAC, id becomes serial+androidId+UUID, and every call yields a new hash.
		if (!phoneId && !ethernet && !wifi) {
			id += UUID.randomUUID().toString();
			idSources.add("RANDOM UUID");
		}

		try {
			byte[] bytes = id.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			md.update(bytes);
			// The 64-byte SHA-512 digest is turned into text by CollectionUtils.toHexString.
			id = CollectionUtils.toHexString(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the unhashed concatenation is kept, with the colons from MAC values
			// removed.
			id = id.replaceAll(":", "");
		}
		info.deviceHash = id;

		info.identifiers = idSources;
		return info;
	}

	/** Obtain the device serial from usb. */
	private static String readUsbSerial() {
		final File file = new File("/sys/class/android_usb/android0/iSerial");
		String content = null;
		if (file.exists()) {
			BufferedReader br = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				br = new BufferedReader(new InputStreamReader(fis));

				String line = "";
				content = "";
				// Lines are joined with no separator; an empty or blank file yields null below.
				while ((line = br.readLine()) != null) {
					content += line;
				}
			} catch (Throwable e) {
				ErrorLog.logError(e);
				// Any read error discards partial content, so the method returns null.
				content = null;
			} finally {
				IoUtils.closeQuietly(br);
				IoUtils.closeQuietly(fis);
			}
		}

		if (content != null) {
			content = content.trim();
			if (content.length() > 0) {
				return content;
			}
		}

		return null;
	}

	/** Obtain the MAC Address from a specific interface. */
	private static String readMacAddress(String namePrefix) {
		// Names are compared in lower case, so "eth" matches "eth0" or "ETH1"; the first matching
		// interface with a hardware address wins.
		namePrefix = namePrefix.toLowerCase();
		try {

			final List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (nif.getName().toLowerCase().startsWith(namePrefix)) {

					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes != null) {

						StringBuilder mac = new StringBuilder();
						for (int i = 0; i < macBytes.length; i++) {
							// Each byte becomes two upper-case hex digits and a colon, so six
							// bytes end in the form "AA:BB:CC:DD:EE:FF" once the last colon is
							// removed.
							mac.append(String.format("%02X:", macBytes[i]));
						}
						if (mac.length() > 0) {
							mac.deleteCharAt(mac.length() - 1);
						}
						return mac.toString();
					}
				}
			}

		} catch (Exception ex) {
		}
		// Returned when no interface matches, none of them has a hardware address, or listing
		// fails.
		return null;
	}

	/** try to get MAC address for wifi adapter. */
	private static String readWifiMac(final Context context) {
		String mac = null;
		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			// Whatever WifiInfo reports is returned unchecked; any throwable, such as a missing
			// service, is logged and gives null.
			mac = wifiInf.getMacAddress();
		} catch (Throwable e) {
			ErrorLog.logException(e);
		}
		return mac;
	}

	private static String readPhoneId(final Context context) {
		String phoneId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any throwable, such as a missing permission, is passed to ErrorLog and leaves the
			// result null.
			phoneId = telephonyManager.getDeviceId();
		} catch (Throwable e) {
			ErrorLog.logException(e);
		}
		return phoneId;
	}

}
