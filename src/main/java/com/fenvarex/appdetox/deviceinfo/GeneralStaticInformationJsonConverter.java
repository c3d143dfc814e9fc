/*
 * Converts a GeneralStaticInformation to one JSON object and back. Identity and build fields
 * become flat strings, the SDK level becomes a number, and the CPU and memory data become nested
 * objects handled by the CpuInformation and MemoryInformation adapters. Both directions use the
 * same keys, most equal to field names except buildModelDisplayName for buildModel, so changing a
 * key on one side loses that field on round trip. The private buildCpuAbi2 is never written or
 * read.
 */
package com.fenvarex.appdetox.deviceinfo;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.fenvarex.appdetox.queue.api.JsonConverter;

import java.io.IOException;

/**
 * A converter converting the GeneralStaticInformation structure into JSON format and back
 */
final class GeneralStaticInformationJsonConverter implements JsonConverter {

    GeneralStaticInformationJsonConverter() {

    }

    @Override
    public Object readFrom(JsonReader reader) throws IOException {
        // The constructor fills the build fields from the device running the reader, so a build
        // key missing from the input leaves this device's value instead. For example, JSON without
        // buildBrand yields the local Build.BRAND.
        GeneralStaticInformation information = new GeneralStaticInformation();
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            // Member order in the input doesn't matter. Each key is matched by exact,
            // case-sensitive name, and a repeated key keeps its last value.
            if (name.equals("uid")) {
                information.uid = reader.nextString();
            } else if (name.equals("currentAppPackage")) {
                information.currentAppPackage = reader.nextString();
            } else if (name.equals("buildId")) {
                information.buildId = reader.nextString();
            } else if (name.equals("buildDisplayName")) {
                information.buildDisplayName = reader.nextString();
            } else if (name.equals("buildProductName")) {
                information.buildProductName = reader.nextString();
            } else if (name.equals("buildDeviceName")) {
                information.buildDeviceName = reader.nextString();
            } else if (name.equals("buildBoardName")) {
                information.buildBoardName = reader.nextString();
            } else if (name.equals("buildCpuAbi")) {
                information.buildCpuAbi = reader.nextString();
            } else if (name.equals("buildManufacturer")) {
                information.buildManufacturer = reader.nextString();
            } else if (name.equals("buildBrand")) {
                information.buildBrand = reader.nextString();
            } else if (name.equals("buildModelDisplayName")) {
                // The JSON key differs from the field name and must match the one writeTo uses.
                information.buildModel = reader.nextString();
            } else if (name.equals("buildBootloader")) {
                information.buildBootloader = reader.nextString();
            } else if (name.equals("buildHardware")) {
                information.buildHardware = reader.nextString();
            } else if (name.equals("buildSerialNumber")) {
                information.buildSerialNumber = reader.nextString();
            } else if (name.equals("buildVersionSdk")) {
                // Read as an int to match the number writeTo emits for this key.
                information.buildVersionSdk = reader.nextInt();
            } else if (name.equals("buildType")) {
                information.buildType = reader.nextString();
            } else if (name.equals("buildTags")) {
                information.buildTags = reader.nextString();
            } else if (name.equals("buildFingerprint")) {
                information.buildFingerprint = reader.nextString();
            } else if (name.equals("cpuInformation")) {
                // The nested adapter consumes the whole inner object, including its closing brace,
                // leaving the reader at the next outer key.
                information.cpuInformation = CpuInformation.JSON_ADAPTER.readFrom(reader);
            } else if (name.equals("memoryInformation")) {
                information.memoryInformation = MemoryInformation.JSON_ADAPTER.readFrom(reader);
            } else if (name.equals("customData")) {
                information.customData = reader.nextString();
            } else {
                // Unknown keys are skipped along with their full value, nested or not, so extra
                // members don't stop the read.
                reader.skipValue();
            }
        }

        reader.endObject();
        return information;
    }

    @Override
    public void writeTo(Object object, JsonWriter writer) throws IOException {
        // Throws ClassCastException when given anything other than a GeneralStaticInformation.
        GeneralStaticInformation information = (GeneralStaticInformation) object;
        writer.beginObject();
        writer.name("uid").value(information.uid);
        writer.name("currentAppPackage").value(information.currentAppPackage);
        writer.name("buildId").value(information.buildId);
        writer.name("buildDisplayName").value(information.buildDisplayName);
        writer.name("buildProductName").value(information.buildProductName);
        writer.name("buildDeviceName").value(information.buildDeviceName);
        writer.name("buildBoardName").value(information.buildBoardName);
        writer.name("buildCpuAbi").value(information.buildCpuAbi);
        writer.name("buildManufacturer").value(information.buildManufacturer);
        writer.name("buildBrand").value(information.buildBrand);
        writer.name("buildModelDisplayName").value(information.buildModel);
        writer.name("buildBootloader").value(information.buildBootloader);
        writer.name("buildHardware").value(information.buildHardware);
        writer.name("buildSerialNumber").value(information.buildSerialNumber);
        // Written through the numeric overload, so this member is a JSON number and has to be read
        // with nextInt rather than nextString.
        writer.name("buildVersionSdk").value(information.buildVersionSdk);
        writer.name("buildType").value(information.buildType);
        writer.name("buildTags").value(information.buildTags);
        writer.name("buildFingerprint").value(information.buildFingerprint);
        writer.name("customData").value(information.customData);
        // Only the name is written here. The nested adapter then writes the whole object as this
        // member's value, which must follow immediately.
        writer.name("cpuInformation");
        CpuInformation.JSON_ADAPTER.writeTo(information.cpuInformation, writer);
        writer.name("memoryInformation");
        MemoryInformation.JSON_ADAPTER.writeTo(information.memoryInformation, writer);
        writer.endObject();
    }
}
