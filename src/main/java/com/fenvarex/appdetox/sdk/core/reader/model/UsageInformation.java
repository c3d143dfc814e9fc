/*
 * Records one app-usage session: package and label, start and stop times with their time zone ids,
 * and the phone state. It serializes through the static adapter, which writeTo delegates to, and
 * nests the dynamic info as a JSON object.
 */
package com.fenvarex.appdetox.sdk.core.reader.model;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.fenvarex.appdetox.queue.api.JsonConverter;
import com.fenvarex.appdetox.queue.api.JsonWritable;

import java.io.IOException;
import java.io.Serializable;

public final class UsageInformation implements JsonWritable, Serializable {
	public GeneralDynamicInformation dynamicInfo = new GeneralDynamicInformation();
	public String packageName = "unknown";
	public String displayName = "unknown";
	public String startTimezone = "unknown";
	/**
	 * Times are epoch milliseconds; -1 and "unknown" mark a start or stop not yet recorded.
	 */
	public long startedMillis = -1L;
	public String stopTimezone = "unknown";
	public long stoppedMillis = -1L;

	@Override
	public void writeTo(final JsonWriter writer) throws IOException {
		// Delegating means instance writing and the static adapter produce the same JSON.
		UsageInformation.jsonAdapter.writeTo(this, writer);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		// The keys here use the JSON names, such as gmtStarted for startedMillis, so log output
		// lines up with serialized records.
		sb.append("ApplicationUsageInformation");
		sb.append("{");
		sb.append("dynamicInformation=").append(dynamicInfo);
		sb.append(", packageName='").append(packageName).append('\'');
		sb.append(", displayName='").append(displayName).append('\'');
		sb.append(", startTz='").append(startTimezone).append('\'');
		sb.append(", gmtStarted=").append(startedMillis);
		sb.append(", stopTz='").append(stopTimezone).append('\'');
		sb.append(", gmtStopped=").append(stoppedMillis);
		sb.append("}");

		return sb.toString();
	}

	public static final JsonConverter<UsageInformation> jsonAdapter =
			new JsonConverter<UsageInformation>() {
				@Override
				public UsageInformation readFrom(final JsonReader reader) throws IOException {
					final UsageInformation val = new UsageInformation();

					reader.beginObject();

					while (reader.hasNext()) {
						final String key = reader.nextName();

						// JSON keys differ from field names: dynamicInformation, startTz,
						// gmtStarted, stopTz and gmtStopped map to dynamicInfo, startTimezone,
						// startedMillis, stopTimezone and stoppedMillis. Renaming a key on one
						// side only breaks reading JSON written by the other.
						if (key.equals("dynamicInformation")) {
							val.dynamicInfo =
									GeneralDynamicInformation.jsonAdapter.readFrom(reader);
						} else if (key.equals("packageName")) {
							val.packageName = reader.nextString();
						} else if (key.equals("displayName")) {
							val.displayName = reader.nextString();
						} else if (key.equals("startTz")) {
							val.startTimezone = reader.nextString();
						} else if (key.equals("gmtStarted")) {
							val.startedMillis = reader.nextLong();
						} else if (key.equals("stopTz")) {
							val.stopTimezone = reader.nextString();
						} else if (key.equals("gmtStopped")) {
							val.stoppedMillis = reader.nextLong();
						} else {
							// Unknown keys are skipped and absent ones keep the defaults, so a
							// record without gmtStopped reads back with stoppedMillis -1.
							reader.skipValue();
						}
					}

					reader.endObject();

					return val;
				}

				@Override
				public void writeTo(final UsageInformation value, final JsonWriter writer)
						throws IOException {
					writer.beginObject();
					writer.name("dynamicInformation");
					GeneralDynamicInformation.jsonAdapter.writeTo(value.dynamicInfo, writer);
					writer.name("packageName").value(value.packageName);
					writer.name("displayName").value(value.displayName);
					writer.name("startTz").value(value.startTimezone);
					writer.name("gmtStarted").value(value.startedMillis);
					writer.name("stopTz").value(value.stopTimezone);
					writer.name("gmtStopped").value(value.stoppedMillis);
					writer.endObject();
				}
			};
}
