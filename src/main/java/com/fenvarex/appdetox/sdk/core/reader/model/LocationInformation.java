/*
 * Snapshot of a position fix that serializes to and from a flat JSON object with one key per
 * field.
 */
package com.fenvarex.appdetox.sdk.core.reader.model;

import android.location.Location;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.fenvarex.appdetox.queue.api.JsonConverter;

import java.io.IOException;
import java.io.Serializable;

public final class LocationInformation implements Serializable {
	/**
	 * This is false after the no-argument constructor, where every number stays zero; the zeros
	 * then mean no fix, not a point at 0,0.
	 */
	boolean available = false;
	double latitude;
	double longitude;
	/**
	 * Each has flag tells whether the value after it is meaningful. The constructor copies that
	 * value regardless, so it may be zero while the flag is false.
	 */
	boolean hasAltitude;
	double altitude;
	boolean hasBearing;
	double bearing;
	boolean hasSpeed;
	float speed;

	public LocationInformation() {
	}

	/**
	 * Copies the Location's primitive values at this moment, so later changes to loc don't reach
	 * this object.
	 */
	public LocationInformation(final Location loc) {
		this.available = true;
		this.latitude = loc.getLatitude();
		this.longitude = loc.getLongitude();
		this.hasAltitude = loc.hasAltitude();
		this.altitude = loc.getAltitude();
		this.hasBearing = loc.hasBearing();
		this.bearing = loc.getBearing();
		this.hasSpeed = loc.hasSpeed();
		this.speed = loc.getSpeed();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append("LocationInformation");
		sb.append("{");
		sb.append("available=").append(available);
		sb.append(", latitude=").append(latitude);
		sb.append(", longitude=").append(longitude);
		sb.append(", hasAltitude=").append(hasAltitude);
		sb.append(", altitude=").append(altitude);
		sb.append(", hasBearing=").append(hasBearing);
		sb.append(", bearing=").append(bearing);
		sb.append(", hasSpeed=").append(hasSpeed);
		sb.append(", speed=").append(speed);
		sb.append("}");

		return sb.toString();
	}

	public static final JsonConverter<LocationInformation> jsonAdapter =
			new JsonConverter<LocationInformation>() {
				@Override
				public LocationInformation readFrom(final JsonReader reader) throws IOException {
					final LocationInformation val = new LocationInformation();

					reader.beginObject();

					while (reader.hasNext()) {
						final String key = reader.nextName();

						if (key.equals("available")) {
							val.available = reader.nextBoolean();
						} else if (key.equals("latitude")) {
							val.latitude = reader.nextDouble();
						} else if (key.equals("longitude")) {
							val.longitude = reader.nextDouble();
						} else if (key.equals("hasAltitude")) {
							val.hasAltitude = reader.nextBoolean();
						} else if (key.equals("altitude")) {
							val.altitude = reader.nextDouble();
						} else if (key.equals("hasBearing")) {
							val.hasBearing = reader.nextBoolean();
						} else if (key.equals("bearing")) {
							val.bearing = reader.nextDouble();
						} else if (key.equals("hasSpeed")) {
							val.hasSpeed = reader.nextBoolean();
						} else if (key.equals("speed")) {
							val.speed = (float)reader.nextDouble();
						} else {
							// Unknown keys are skipped, and a missing key leaves its field at the
							// default.
							reader.skipValue();
						}
					}

					reader.endObject();

					return val;
				}

				@Override
				public void writeTo(final LocationInformation value, final JsonWriter writer)
						throws IOException {
					writer.beginObject();
					writer.name("available").value(value.available);
					// JsonWriter.value(double) throws IllegalArgumentException for NaN or infinite
					// values unless the writer is lenient.
					writer.name("latitude").value(value.latitude);
					writer.name("longitude").value(value.longitude);
					writer.name("hasAltitude").value(value.hasAltitude);
					writer.name("altitude").value(value.altitude);
					writer.name("hasBearing").value(value.hasBearing);
					writer.name("bearing").value(value.bearing);
					writer.name("hasSpeed").value(value.hasSpeed);
					// The float is widened to double, so 1.1f is written with extra digits as
					// 1.100000023841858. The cast in readFrom narrows it back to the same float.
					writer.name("speed").value(value.speed);
					writer.endObject();
				}
			};
}
