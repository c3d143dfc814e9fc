/*
 * Plain holder for device facts, filled by DeviceInfo.getSystemInfo.
 */
package com.fenvarex.util;

public final class SystemInfo {

	public String manufacturer;// 手机制造商

	public String model;// 手机型号

	/**
	 * When built by DeviceInfo.getSystemInfo, this is an empty string, never null, if no MAC was
	 * found.
	 */
	public String macAddress;// 手机的硬件地址

	public String osVersion;// 手机操作系统版本

	/**
	 * Memory and storage are counts of bytes, and each is 0 when it could not be read.
	 */
	public long totalMemory;// 手机的内存大小

	public long totalStorage;// 手机内部存储容量

	public SystemInfo(String manufacturer, String model, String macAddress, String osVersion, long totalMemory,
			long totalStorage) {
		super();
		this.manufacturer = manufacturer;
		this.model = model;
		this.macAddress = macAddress;
		this.osVersion = osVersion;
		this.totalMemory = totalMemory;
		this.totalStorage = totalStorage;
	}
}
