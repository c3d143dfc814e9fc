/*
 * Mutable holder of seven CPU description strings, each "unknown" until a caller or the JSON
 * reader sets it. toString renders every field for logging, and the shared JSON_ADAPTER turns
 * instances into JSON objects and back.
 */
package com.fenvarex.appdetox.deviceinfo;

import com.fenvarex.appdetox.queue.api.JsonConverter;

import java.io.Serializable;

/**
 * Class containing CPU static information
 */
public final class CpuInformation implements Serializable {

    public String name = "unknown";
    public String implementer = "unknown";
    public String architecture = "unknown";
    public String variant = "unknown";
    public String part = "unknown";
    public String revision = "unknown";
    public String serial = "unknown";

    public CpuInformation() {

    }

    @Override
    public String toString() {
        return "CpuInformation{" +
                "name='" + name + '\'' +
                ", implementer='" + implementer + '\'' +
                ", architecture='" + architecture + '\'' +
                ", variant='" + variant + '\'' +
                ", part='" + part + '\'' +
                ", revision='" + revision + '\'' +
                ", serial='" + serial + '\'' +
                '}';
    }

    /**
     * One stateless converter instance shared by all callers, including
     * GeneralStaticInformationJsonConverter for its nested cpuInformation object.
     */
    public static final JsonConverter<CpuInformation> JSON_ADAPTER = new CpuInformationJsonConverter();
}
