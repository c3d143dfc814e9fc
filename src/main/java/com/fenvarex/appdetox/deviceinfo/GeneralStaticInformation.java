/*
 * Snapshot of device and app identity. The constructor copies the current android.os.Build values
 * into package-private fields, while callers fill the public uid, currentAppPackage, customData
 * and nested CPU and memory holders. GeneralStaticInformationJsonConverter, in the same package,
 * reads and writes the fields directly, and toString gives one-line text of them all for logging.
 */
package com.fenvarex.appdetox.deviceinfo;

import android.os.Build;

import com.fenvarex.appdetox.queue.api.JsonConverter;

import java.io.Serializable;

/**
 * Class containing static information about the device and the app
 */
public final class GeneralStaticInformation implements Serializable {

    public String uid = "unknown";

    public String currentAppPackage = "unknown";

    /**
     * Build parameters
     */
    String buildId;
    String buildDisplayName;
    String buildProductName;
    String buildDeviceName;
    String buildBoardName;
    @SuppressWarnings("ALL")
    String buildCpuAbi;
    /**
     * Private, so the JSON converter neither writes nor reads it; the value shows up only through
     * toString.
     */
    @SuppressWarnings("ALL")
    private String buildCpuAbi2;
    String buildManufacturer;
    String buildBrand;
    String buildModel;
    String buildBootloader;
    String buildHardware;
    String buildSerialNumber;
    /**
     * Taken from Build.VERSION.SDK_INT, the platform API level, and serialized as a JSON number
     * rather than a string.
     */
    int buildVersionSdk;
    String buildType;
    String buildTags;
    String buildFingerprint;

    /**
     * Starts empty rather than "unknown" and travels as a plain JSON string.
     */
    public String customData = "";
    /**
     * Default holders mean a freshly constructed instance never hands toString or the converter a
     * null nested object.
     */
    public CpuInformation cpuInformation = new CpuInformation();
    public MemoryInformation memoryInformation = new MemoryInformation();

    /**
     * Every construction reads the live Build constants. An instance built by the JSON reader
     * therefore carries this device's values until stored keys replace them.
     */
    public GeneralStaticInformation() {
        // Fetch Build information
        buildId = Build.ID;
        buildDisplayName = Build.DISPLAY;
        buildProductName = Build.PRODUCT;
        buildDeviceName = Build.DEVICE;
        buildBoardName = Build.BOARD;
        buildCpuAbi = Build.CPU_ABI;
        buildCpuAbi2 = Build.CPU_ABI2;
        buildManufacturer = Build.MANUFACTURER;
        buildBrand = Build.BRAND;
        buildModel = Build.MODEL;
        buildBootloader = Build.BOOTLOADER;
        buildHardware = Build.HARDWARE;
        buildSerialNumber = Build.SERIAL;
        buildVersionSdk = Build.VERSION.SDK_INT;
        buildType = Build.TYPE;
        buildTags = Build.TAGS;
        buildFingerprint = Build.FINGERPRINT;
    }

    @Override
    public String toString() {
        // The buildModel value is labelled buildModelDisplayName, the same name used as its JSON
        // key.
        return "GeneralStaticInformation{" +
                "uid='" + uid + '\'' +
                ", currentAppPackage='" + currentAppPackage + '\'' +
                ", buildId='" + buildId + '\'' +
                ", buildDisplayName='" + buildDisplayName + '\'' +
                ", buildProductName='" + buildProductName + '\'' +
                ", buildDeviceName='" + buildDeviceName + '\'' +
                ", buildBoardName='" + buildBoardName + '\'' +
                ", buildCpuAbi='" + buildCpuAbi + '\'' +
                ", buildCpuAb2='" + buildCpuAbi2 + '\'' +
                ", buildManufacturer='" + buildManufacturer + '\'' +
                ", buildBrand='" + buildBrand + '\'' +
                ", buildModelDisplayName='" + buildModel + '\'' +
                ", buildBootloader='" + buildBootloader + '\'' +
                ", buildHardware='" + buildHardware + '\'' +
                ", buildSerialNumber='" + buildSerialNumber + '\'' +
                ", buildVersionSdk=" + buildVersionSdk +
                ", buildType='" + buildType + '\'' +
                ", buildTags='" + buildTags + '\'' +
                ", buildFingerprint='" + buildFingerprint + '\'' +
                ", customData='" + customData + '\'' +
                ", cpuInformation=" + cpuInformation +
                ", memoryInformation=" + memoryInformation +
                '}';
    }

    /**
     * JSON converter
     */
    public static final JsonConverter<GeneralStaticInformation> JSON_ADAPTER = new GeneralStaticInformationJsonConverter();
}
