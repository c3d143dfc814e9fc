package com.fenvarex.appdetox.dinnertime.control.logic.data;

import android.support.v4.b.e;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the managed devices in memory. Every public method is synchronized on the repository, so
 * callers never see a half-done update.
 */
public class DeviceRepository {

    private static final String TAG = DeviceRepository.class.getName();

    private static final List EMPTY_DEVICES = Collections.emptyList();
    private static final List EMPTY_ITEMS = Collections.emptyList();

    private final List<Device> devices = new ArrayList<Device>();
    private final e logicCache = new e<>();
    private final e scheduleCache = new e<>();

    public DeviceRepository() {
    }

    /**
     * Linear search by id. Returns null when no device has that id.
     */
    public final synchronized Device findById(long deviceId) {
        for (Device device : devices) {
            if (device.id == deviceId) {
                return device;
            }
        }

        return null;
    }

    public final synchronized List<Device> getAll() {
        // Returns a copy, so callers can iterate or change it without holding the repository lock.
        return new ArrayList<Device>(devices);
    }

    /**
     * Replaces the first device with the same id in place, keeping its position. An unknown id is
     * ignored rather than added.
     */
    public final synchronized void update(Device device2) {
        for (int i = 0; i < devices.size(); i++) {
            Device deviceItem = devices.get(i);
            if (deviceItem.id == device2.id) {
                devices.set(i, device2);
                break;
            }
        }
    }

    public final synchronized void replaceAll(List<Device> data) {
        devices.clear();
        // A null or empty list leaves the repository empty.
        if (!CollectionUtils.isEmpty(data)) {
            for (Device device : devices) {
                if (!data.contains(device)) {
                    scheduleCache.a(device.id);
                    logicCache.a(device.id);
                }
            }

            devices.addAll(data);
        }
    }

    public final synchronized void clear() {
        devices.clear();
        scheduleCache.a();
        logicCache.a();
    }
}
