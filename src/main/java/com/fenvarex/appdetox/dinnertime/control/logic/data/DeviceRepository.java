/*
 * Keeps the in-memory list of devices and two caches keyed by device id behind one lock, since
 * every public method is synchronized on the repository. setDevices replaces the whole list and
 * drops cache entries of devices that left it. putDevice swaps in a newer copy of a device already
 * held, and clear empties the list and both caches.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.data;

import android.util.LongSparseArray;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceRepository {

    private static final String TAG = DeviceRepository.class.getName();

    private static final List EMPTY_DEVICES = Collections.emptyList();
    private static final List EMPTY_ITEMS = Collections.emptyList();

    private final List<Device> devices = new ArrayList<Device>();
    private final LongSparseArray logicCache = new LongSparseArray<>();
    private final LongSparseArray scheduleCache = new LongSparseArray<>();

    public DeviceRepository() {
    }

    /**
     * Linear search by id; returns the first match, or null when no held device has that id.
     */
    public final synchronized Device getDevice(long deviceId) {
        for (Device device : devices) {
            if (device.deviceId == deviceId) {
                return device;
            }
        }

        return null;
    }

    public final synchronized List<Device> getDevices() {
        // Returns a new list, so callers can iterate or change it without holding the lock; the
        // Device objects inside are still shared.
        return new ArrayList<Device>(devices);
    }

    /**
     * Only replaces a device whose id is already held; a device with a new id is not added, and
     * nothing reports that.
     */
    public final synchronized void putDevice(Device device) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).deviceId == device.deviceId) {
                devices.set(i, device);
                break;
            }
        }
    }

    public final synchronized void setDevices(List<Device> data) {
        // The devices held until now, whose cache entries go when the new list drops them.
        List<Device> held = new ArrayList<Device>(devices);
        devices.clear();
        // A null or empty list leaves the repository empty without touching either cache.
        if (!CollectionUtils.isEmpty(data)) {
            for (Device device : held) {
                // Membership is decided by the list's contains, that is by Device equals, not by
                // comparing ids.
                if (!data.contains(device)) {
                    scheduleCache.remove(device.deviceId);
                    logicCache.remove(device.deviceId);
                }
            }

            devices.addAll(data);
        }
    }

    public final synchronized void clear() {
        devices.clear();
        scheduleCache.clear();
        logicCache.clear();
    }
}
