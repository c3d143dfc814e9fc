/*
 * Maps a CpuInformation to a flat JSON object of seven string members and back. readFrom starts
 * from a fresh instance, so any member missing from the input keeps its "unknown" default. writeTo
 * emits every field under a key equal to its field name. The key sets of the two methods must stay
 * identical for a round trip to restore all fields.
 */
package com.fenvarex.appdetox.deviceinfo;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.fenvarex.appdetox.queue.api.JsonConverter;

import java.io.IOException;

/**
 * A converter converting the CpuInformation structure into JSON format and back
 */
final class CpuInformationJsonConverter implements JsonConverter {

    CpuInformationJsonConverter() {

    }

    @Override
    public Object readFrom(JsonReader reader) throws IOException {
        CpuInformation information = new CpuInformation();
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("name")) {
                information.name = reader.nextString();
            } else if (name.equals("implementer")) {
                information.implementer = reader.nextString();
            } else if (name.equals("architecture")) {
                information.architecture = reader.nextString();
            } else if (name.equals("variant")) {
                information.variant = reader.nextString();
            } else if (name.equals("part")) {
                information.part = reader.nextString();
            } else if (name.equals("revision")) {
                information.revision = reader.nextString();
            } else if (name.equals("serial")) {
                information.serial = reader.nextString();
            } else {
                // Unrecognised keys are skipped with their whole value, nested or not, so extra
                // members don't break reading. Keys may come in any order, and a repeated key
                // overwrites the earlier value.
                reader.skipValue();
            }
        }

        // Consuming the closing brace lets a caller reading this as a nested value, such as
        // GeneralStaticInformationJsonConverter, continue with its next key.
        reader.endObject();
        return information;
    }

    @Override
    public void writeTo(Object object, JsonWriter writer) throws IOException {
        CpuInformation information = (CpuInformation) object;
        writer.beginObject();
        writer.name("name").value(information.name);
        writer.name("implementer").value(information.implementer);
        writer.name("architecture").value(information.architecture);
        writer.name("variant").value(information.variant);
        writer.name("part").value(information.part);
        writer.name("revision").value(information.revision);
        writer.name("serial").value(information.serial);
        writer.endObject();
    }
}
