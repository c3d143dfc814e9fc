/*
 * Turns a MemoryInformation into a JSON object of three numeric members named after its fields,
 * and reads it back. Reading starts from a fresh instance, so an absent member keeps -1.
 */
package com.fenvarex.appdetox.deviceinfo;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.fenvarex.appdetox.queue.api.JsonConverter;

import java.io.IOException;

/**
 * A converter converting the MemoryInformation structure into JSON format and back
 */
final class MemoryInformationJsonConverter implements JsonConverter {

    MemoryInformationJsonConverter() {

    }

    @Override
    public Object readFrom(JsonReader reader) throws IOException {
        MemoryInformation information = new MemoryInformation();
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("totalRamSizeBytes")) {
                // nextLong holds sizes beyond the int range without truncation, such as 8589934592
                // bytes for 8 GiB.
                information.totalRamSizeBytes = reader.nextLong();
            } else if (name.equals("builtInStorageSizeBytes")) {
                information.builtInStorageSizeBytes = reader.nextLong();
            } else if (name.equals("externalStorageSizeBytes")) {
                information.externalStorageSizeBytes = reader.nextLong();
            } else {
                // Unknown keys are skipped so that extra members don't fail the read.
                reader.skipValue();
            }
        }

        // Closing the object here lets GeneralStaticInformationJsonConverter continue with its
        // next key after delegating.
        reader.endObject();
        return information;
    }

    @Override
    public void writeTo(Object object, JsonWriter writer) throws IOException {
        MemoryInformation information = (MemoryInformation) object;
        writer.beginObject();
        writer.name("totalRamSizeBytes").value(information.totalRamSizeBytes);
        writer.name("builtInStorageSizeBytes").value(information.builtInStorageSizeBytes);
        writer.name("externalStorageSizeBytes").value(information.externalStorageSizeBytes);
        writer.endObject();
    }
}
