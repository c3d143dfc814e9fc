/*
 * Holds the phone type, carrier and location of one reading and converts it to and from a JSON
 * object. The location is nested as an object that LocationInformation's adapter handles.
 */
package com.fenvarex.appdetox.sdk.core.reader.model;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.fenvarex.appdetox.queue.api.JsonConverter;

import java.io.IOException;
import java.io.Serializable;

public final class GeneralDynamicInformation implements Serializable {
	/**
	 * The defaults stand for no data: NONE, "unknown", and a location whose available flag is
	 * false.
	 */
	public PhoneType phoneType = PhoneType.NONE;
	public String carrier = "unknown";
	public LocationInformation location = new LocationInformation();

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append("GeneralDynamicInformation");
		sb.append("{");
		sb.append("phoneType=").append(phoneType);
		sb.append(", carrier='").append(carrier).append('\'');
		sb.append(", location=").append(location);
		sb.append("}");

		return sb.toString();
	}

	public static final JsonConverter<GeneralDynamicInformation> jsonAdapter =
			new JsonConverter<GeneralDynamicInformation>() {
				@Override
				public GeneralDynamicInformation readFrom(final JsonReader reader)
						throws IOException {
					final GeneralDynamicInformation val = new GeneralDynamicInformation();

					reader.beginObject();

					while (reader.hasNext()) {
						final String key = reader.nextName();

						if (key.equals("phoneType")) {
							// The enum is stored by name, so a name that is not in PhoneType makes
							// valueOf throw IllegalArgumentException and the read fails.
							val.phoneType = PhoneType.valueOf(reader.nextString());
						} else if (key.equals("carrier")) {
							val.carrier = reader.nextString();
						} else if (key.equals("location")) {
							val.location = LocationInformation.jsonAdapter.readFrom(reader);
						} else {
							// Unknown keys are skipped and missing keys keep the defaults, so
							// partial objects still read.
							reader.skipValue();
						}
					}

					reader.endObject();

					return val;
				}

				@Override
				public void writeTo(final GeneralDynamicInformation value, final JsonWriter writer)
						throws IOException {
					writer.beginObject();
					writer.name("phoneType").value(value.phoneType.name());
					writer.name("carrier").value(value.carrier);
					writer.name("location");
					LocationInformation.jsonAdapter.writeTo(value.location, writer);
					writer.endObject();
				}
			};
}
