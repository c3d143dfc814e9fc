/*
 * Tests DeviceInfo under Robolectric. The device uid hash is computed with a planted ANDROID_ID
 * and checked for its length and stability. getSystemInfo is checked against Build and against
 * values planted in the StatFs and ActivityManager shadows.
 */
package com.fenvarex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private String uidWithAndroidId(String androidId) {
		// ANDROID_ID is written into the secure settings first so that collectDeviceIds sees it;
		// the same id must give the same hash, and a different one (here the same characters
		// reordered) a different hash.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		return DeviceInfo.collectDeviceIds(context).hash;
	}

	@Test
	public void deviceUidIsStableForOneDeviceAndDiffersForAnother() {
		String uid = uidWithAndroidId("3f2a9c01d4e5b6a7");
		// 128 hex characters are 64 bytes, the size of one SHA-512 digest.
		assertEquals("SHA-512 in hex", 128, uid.length());
		assertEquals(uid, uidWithAndroidId("3f2a9c01d4e5b6a7"));
		assertNotEquals(uid, uidWithAndroidId("b6a73f2a9c01d4e5"));
	}

	@Test
	public void systemInfoReportsTheDeviceMemoryAndStorage() {
		// ShadowStatFs reports a fixed 4096-byte block size, so 1000 blocks give the expected 1000
		// * 4096 = 4096000 bytes of total storage.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3L << 30 is 3 GiB, that is 3221225472 bytes; the long shift matters, because the int 3
		// << 30 would overflow to a negative number.
		memory.totalMem = 3L << 30;
		shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);

		SystemInfo info = DeviceInfo.getSystemInfo(context);
		assertEquals(Build.MANUFACTURER, info.manufacturer);
		assertEquals(Build.MODEL, info.model);
		assertEquals("REL(15)", info.osVersion);
		assertEquals(3L << 30, info.totalMemory);
		assertEquals(1000L * 4096, info.totalStorage);
		assertNotNull(info.macAddress);
	}
}
