/*
 * Robolectric tests that fill the SDK's device and usage models from the shadowed system, write
 * them to JSON through their JsonConverter adapters, check the exact key sets, and read the JSON
 * back. The write and read helpers route every round trip through android.util.JsonWriter and
 * JsonReader on one side and org.json on the other. assertKeys compares the top-level key set of a
 * single object. A round trip is judged by comparing toString of the original and the re-read
 * model, so it proves only as much as toString covers.
 */
package com.fenvarex.appdetox.sdk.core.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.fenvarex.appdetox.deviceinfo.GeneralStaticInformation;
import com.fenvarex.appdetox.queue.api.JsonConverter;
import com.fenvarex.appdetox.sdk.core.reader.model.LocationInformation;
import com.fenvarex.appdetox.sdk.core.reader.model.PhoneType;
import com.fenvarex.appdetox.sdk.core.reader.model.UsageInformation;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Serializes the value with the adapter into a string, then parses that string with org.json
	 * so the test can inspect keys.
	 */
	private static <T> JSONObject write(JsonConverter<T> adapter, T value) throws Exception {
		StringWriter out = new StringWriter();
		JsonWriter writer = new JsonWriter(out);
		adapter.writeTo(value, writer);
		// Flushing makes the JsonWriter push all of its buffered text into the StringWriter before
		// that text is read.
		writer.flush();
		return new JSONObject(out.toString());
	}

	/**
	 * Works the other way round: the JSONObject is printed back to text and fed to the adapter
	 * through a JsonReader.
	 */
	private static <T> T read(JsonConverter<T> adapter, JSONObject json) throws Exception {
		return adapter.readFrom(new JsonReader(new StringReader(json.toString())));
	}

	/**
	 * keys is a space-separated list and the check is set equality, so a missing or extra key
	 * fails while order does not matter; only the top level of json is looked at.
	 */
	private static void assertKeys(String keys, JSONObject json) {
		Set<String> actual = new HashSet<String>();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			actual.add(it.next());
		}
		assertEquals(new HashSet<String>(Arrays.asList(keys.split(" "))), actual);
	}

	@Test
	public void deviceInformationIsReadAndWrittenAsJson() throws Exception {
		GeneralStaticInformation info = new GeneralStaticInformation();
		info.uid = "u1";
		info.cpuInformation = SystemInfoReader.readCpuInfo();
		info.memoryInformation.totalRamSizeBytes = SystemInfoReader.readMemTotal();
		assertNotEquals("unknown", info.cpuInformation.name);
		// Total RAM must be positive and a whole multiple of 1024: for example 3221225472 passes,
		// while 1000 fails.
		assertTrue(info.memoryInformation.totalRamSizeBytes > 0 && info.memoryInformation.totalRamSizeBytes % 1024 == 0);

		JSONObject json = write(GeneralStaticInformation.JSON_ADAPTER, info);
		assertKeys("uid currentAppPackage buildId buildDisplayName buildProductName buildDeviceName buildBoardName"
				+ " buildCpuAbi buildManufacturer buildBrand buildModelDisplayName buildBootloader buildHardware"
				+ " buildSerialNumber buildVersionSdk buildType buildTags buildFingerprint customData cpuInformation"
				+ " memoryInformation", json);
		assertKeys("name implementer architecture variant part revision serial", json.getJSONObject("cpuInformation"));
		assertKeys("totalRamSizeBytes builtInStorageSizeBytes externalStorageSizeBytes", json.getJSONObject("memoryInformation"));
		// buildVersionSdk must be written as a JSON number, because get returns an Integer that
		// has to equal the boxed SDK_INT; a string "33" would fail.
		assertEquals(Build.VERSION.SDK_INT, json.get("buildVersionSdk"));
		assertEquals(info.toString(), read(GeneralStaticInformation.JSON_ADAPTER, json).toString());
	}

	@Test
	public void phoneInfoGoesIntoTheUsageJson() throws Exception {
		ShadowTelephonyManager phone = shadowOf(context.getSystemService(TelephonyManager.class));
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		// With an empty network operator name on a GSM phone, the reader is expected to report the
		// carrier as "unknown".
		phone.setNetworkOperatorName("");
		UsageInformation usage = new UsageInformation();
		PhoneInfoReader.readPhoneInfo(context, usage.dynamicInfo);
		assertEquals(PhoneType.GSM, usage.dynamicInfo.phoneType);
		assertEquals("unknown", usage.dynamicInfo.carrier);

		// Fine location is granted before the CDMA case, so the reader can get at the cell
		// location set next.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		CdmaCellLocation cell = new CdmaCellLocation();
		// The arguments are base station id 300, latitude 0, longitude 0, system id 4 and network
		// id 12, so the expected carrier "4:12:300" reads system:network:baseStation.
		cell.setCellLocationData(300, 0, 0, 4, 12);
		phone.setCellLocation(cell);
		PhoneInfoReader.readPhoneInfo(context, usage.dynamicInfo);
		assertEquals(PhoneType.CDMA, usage.dynamicInfo.phoneType);
		assertEquals("4:12:300", usage.dynamicInfo.carrier);

		Location location = new Location("gps");
		location.setLatitude(52.5);
		location.setSpeed(1.1f);
		// Only latitude and speed are set and longitude stays 0, yet the location JSON must still
		// carry every value together with its has-flag.
		usage.dynamicInfo.location = new LocationInformation(location);
		usage.packageName = "com.example.game";
		usage.startedMillis = 1000;
		// Although only packageName and startedMillis are set, all seven top-level keys are
		// written, and phoneType appears as the enum name.
		JSONObject json = write(UsageInformation.jsonAdapter, usage);
		assertKeys("dynamicInformation packageName displayName startTz gmtStarted stopTz gmtStopped", json);
		JSONObject dynamic = json.getJSONObject("dynamicInformation");
		assertKeys("phoneType carrier location", dynamic);
		assertEquals("CDMA", dynamic.getString("phoneType"));
		assertKeys("available latitude longitude hasAltitude altitude hasBearing bearing hasSpeed speed",
				dynamic.getJSONObject("location"));
		assertEquals(usage.toString(), read(UsageInformation.jsonAdapter, json).toString());
	}
}
