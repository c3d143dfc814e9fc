/*
 * Holds RAM and storage sizes in bytes, each -1 until a caller or the JSON reader sets it.
 * toString supports logging, and the shared JSON_ADAPTER is used on its own or nested inside
 * GeneralStaticInformation.
 */
package com.fenvarex.appdetox.deviceinfo;

import com.fenvarex.appdetox.queue.api.JsonConverter;

import java.io.Serializable;

/**
 * Maintains memory information: total memory size and built-in and external storage size
 * (if available)
 */
public final class MemoryInformation implements Serializable {

    /**
     * -1 stays when the value is never set or when its key is missing from read JSON.
     */
    public long totalRamSizeBytes = -1;
    public long builtInStorageSizeBytes = -1;
    public long externalStorageSizeBytes = -1;

    public MemoryInformation() {

    }

    @Override
    public String toString() {
        return "MemoryInformation{" +
                "totalRamSizeBytes=" + totalRamSizeBytes +
                ", builtInStorageSizeBytes=" + builtInStorageSizeBytes +
                ", externalStorageSizeBytes=" + externalStorageSizeBytes +
                '}';
    }

    public static final JsonConverter<MemoryInformation> JSON_ADAPTER = new MemoryInformationJsonConverter();

}
