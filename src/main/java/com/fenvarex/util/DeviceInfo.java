/*
 * Gathers hardware and software identifiers and basic device facts from Android system services, a
 * sysfs file and network interfaces. collectDeviceIds reads each identifier through a private
 * helper, joins the usable ones in a fixed order and hashes the result into a DeviceIds.
 * getSystemInfo reuses the same MAC helpers, plus memory and storage queries, to fill a
 * SystemInfo. Each helper returns null or 0 instead of throwing, so a missing permission or
 * service only drops that one value.
 */
package com.fenvarex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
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

public final class DeviceInfo {

	public static final String tag = DeviceInfo.class.getName();

	private DeviceInfo() {
	}

	/**
	 * 采集一些软硬件标志符。
	 */
	public static DeviceIds collectDeviceIds(Context context) {

		DeviceIds ids = new DeviceIds();

		ids.usbSerial = readUsbSerial();

		// A null or "unknown" Build.SERIAL is treated as absent, so it adds nothing to the hash.
		ids.buildSerial = Build.SERIAL == null || Build.SERIAL.equals("unknown") ? null : Build.SERIAL;

		// wifiMac
		ids.wifiMac = getWifiMac(context);

		// ethernetMac
		ids.ethernetMac = getMacAddress("eth");

		// Android ID
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.equals("9774d56d682e549c")) {
			// 排除这个固定值
			androidId = null;
		}
		ids.androidId = androidId;

		// phoneId
		ids.phoneId = getPhoneId(context);

		// 生成 hash
		List<String> sources = new ArrayList<String>();
		// Records whether a stronger identifier was found; the Wi-Fi MAC is used only when neither
		// phoneId nor ethernetMac is present.
		boolean noPhoneIdAndNoEthernetMac = true;
		// The order of joining below is fixed, so the same inputs always give the same hash. For
		// example, buildSerial "A" plus androidId "B" gives "AB" with sources [buildSerial,
		// androidId].
		String idstr = "";
		if (ids.buildSerial != null) {
			idstr += ids.buildSerial;
			sources.add("buildSerial");
		}
		// 只有当 USB Serial 与 Build.SERIAL 不同时才采纳
		if (ids.usbSerial != null && !ids.usbSerial.equals(ids.buildSerial)) {
			idstr += ids.usbSerial;
			sources.add("iSerial");
		}
		if (ids.androidId != null) {
			idstr += ids.androidId;
			sources.add("androidId");
		}

		if (ids.phoneId != null) {
			idstr += ids.phoneId;
			sources.add("phoneId");
			noPhoneIdAndNoEthernetMac = false;
		}

		if (ids.ethernetMac != null) {
			idstr += ids.ethernetMac;
			sources.add("ethernetMac");
			noPhoneIdAndNoEthernetMac = false;
		}

		if (noPhoneIdAndNoEthernetMac && ids.wifiMac != null) {
			// 没有 phoneId，也没有有线网卡Mac，就应该尝试使用无线网卡Mac
			idstr += ids.wifiMac;
			sources.add("wifiMac");
			noPhoneIdAndNoEthernetMac = false;
		}

		// With no identifier at all, the random UUID makes the hash differ on every call.
		if (idstr.length() == 0) {
			// 如果上面什么都收集不到，就生成一个随机的 ID
			idstr += UUID.randomUUID().toString();
			sources.add("RANDOM UUID");
		}

		String hash;
		try {
			byte[] idbytes = idstr.getBytes("UTF-8");
			// The SHA-512 digest (64 bytes) is turned into a string by
			// CollectionUtils.toHexString.
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			digest.update(idbytes);
			hash = CollectionUtils.toHexString(digest.digest());
		}
		catch (Exception e) {
			// If encoding or hashing fails, the raw joined string with its colons removed becomes
			// the hash instead.
			e.printStackTrace();
			hash = idstr.replaceAll(":", "");
		}

		ids.hash = hash;
		ids.sources = sources;

		return ids;
	}

	/**
	 * Reads the USB serial from sysfs, joining all lines and trimming the result. Returns null
	 * when the file is missing, unreadable or holds only whitespace.
	 */
	private static String readUsbSerial() {
		final File iSerialFile = new File("/sys/class/android_usb/android0/iSerial");
		if (iSerialFile.exists()) {
			FileInputStream iSerialInputStream = null;
			BufferedReader reader = null;
			String s = null;
			try {
				iSerialInputStream = new FileInputStream(iSerialFile);
				reader = new BufferedReader(new InputStreamReader(iSerialInputStream));
				String line;
				s = "";
				while ((line = reader.readLine()) != null) {
					s += line;
				}
			}
			catch (Throwable e) {
				// 读取失败时不使用已读到的部分内容
				s = null;
			}
			finally {
				IoUtils.closeQuietly(reader);
				IoUtils.closeQuietly(iSerialInputStream);
			}
			if (s != null) {
				s = s.trim();
				if (s.length() > 0) {
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * 获得以namePrefix开头的网络接口的硬件地址
	 * 
	 * @param namePrefix 网络接口名称的开头字符串
	 */
	private static String getMacAddress(String namePrefix) {
		// Matching is case-insensitive and stops at the first interface with this prefix that has
		// a hardware address; interfaces without one are skipped.
		namePrefix = namePrefix.toLowerCase();
		try {
			List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());

			for (NetworkInterface networkInterface : networkInterfaceList) {
				if (networkInterface.getName().toLowerCase().startsWith(namePrefix)) {
					byte[] hardwareAddress = networkInterface.getHardwareAddress();
					if (hardwareAddress != null) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < hardwareAddress.length; i++) {
							// Each byte becomes two upper-case hex digits and a colon, and the
							// last colon is then removed, so the bytes 0x00 0x1A give "00:1A".
							sb.append(String.format("%02X:", hardwareAddress[i]));
						}
						if (sb.length() > 0) {
							sb.deleteCharAt(sb.length() - 1);
						}
						return sb.toString();
					}
				}

			}
		}
		catch (Exception e) {

		}
		// No match, or any failure while listing interfaces, gives null.
		return null;
	}

	/**
	 * 获取手机存储的容量
	 */
	private static long getTotalStorageBytes() {
		long size = 0;
		try {
			File dataDir = Environment.getDataDirectory();
			StatFs stat = new StatFs(dataDir.getAbsolutePath());
			// Before JELLY_BEAN_MR2 only the int getters exist. Casting blockSize to long first
			// keeps a case such as 4096 × 1,000,000 blocks from overflowing int.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				int blockCount = stat.getBlockCount();
				int blockSize = stat.getBlockSize();
				size = (long) blockSize * blockCount;
			}
			else {
				final long blockCountLong = stat.getBlockCountLong();
				final long blockSizeLong = stat.getBlockSizeLong();
				size = blockCountLong * blockSizeLong;
			}
		}
		catch (Exception e) {
		}
		// 0 means the size could not be read.
		return size;
	}

	/**
	 * 获取手机的信息，目前包括，手机制造商，手机型号，手机的硬件地址，操作系统的版本号 ，手机内存信息，手机内部存储容量
	 */
	public static SystemInfo getSystemInfo(Context context) {
		// The MAC is taken from the wired interface first, then from Wi-Fi, then set to an empty
		// string, so SystemInfo.macAddress is never null here.
		String mac = getMacAddress("eth");
		if (mac == null) {
			mac = getWifiMac(context);
		}
		if (mac == null) {
			mac = "";
		}
		// For example, CODENAME "REL" and RELEASE "4.4" give "REL(4.4)".
		String osVersion = Build.VERSION.CODENAME + "(" + Build.VERSION.RELEASE + ")";
		long totalMemory = getTotalMemory(context);
		long totalStorageBytes = getTotalStorageBytes();
		return new SystemInfo(Build.MANUFACTURER, Build.MODEL, mac, osVersion, totalMemory, totalStorageBytes);
	}

	/**
	 * 获取无线网的硬件地址
	 */
	private static String getWifiMac(Context context) {
		String mac = null;
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			mac = wi.getMacAddress();
		}
		catch (Throwable e) {
			// Any Throwable, such as one from a missing service or permission, leaves the Wi-Fi
			// MAC null.
			mac = null;
		}
		return mac;
	}

	/**
	 * 获取手机的设备ID
	 */
	private static String getPhoneId(Context context) {
		String phoneId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneId = tm.getDeviceId();
		}
		catch (Throwable e) {
			// Any Throwable, such as one from a missing service or permission, leaves the device
			// ID null.
			phoneId = null;
		}
		return phoneId;
	}

	private static long getTotalMemory(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(
					Context.ACTIVITY_SERVICE);
			if (am != null) {
				ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(outInfo);
				// Below JELLY_BEAN, where totalMem is not available, this returns availMem
				// instead. A null ActivityManager or a failure gives 0.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					return outInfo.availMem;
				}
				else {
					return outInfo.totalMem;
				}
			}
		}
		catch (Exception e) {
		}
		return 0;
	}

}
