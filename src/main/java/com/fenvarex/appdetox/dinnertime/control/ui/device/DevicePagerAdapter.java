/*
 * Feeds a view pager with one DeviceControlFragment per page, sized from ControlActivity's device
 * list plus an extra all-devices page when there are two or more devices. Titles and counts read
 * the activity's devices while holding a lock on that list, and each page that becomes primary is
 * reported back to the activity so it can select its indicator. Fragments built by the base class
 * are tracked by position from instantiateItem until destroyItem.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;

import java.lang.reflect.Field;

public final class DevicePagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {

    final ControlActivity activity;

    public DevicePagerAdapter(ControlActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager); this.activity = activity;
    }

    /**
     * Live fragments keyed by page position, filled in instantiateItem and emptied in destroyItem.
     */
    SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    @Override
    public final synchronized Fragment getItem(int position) {
        // A new fragment is built on every call, and the position argument is the only thing that
        // tells it which page it shows.
        Fragment fragment = new DeviceControlFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("position", position);
        fragment.setArguments(arguments);
        fragment.setRetainInstance(true);
        return fragment;
    };

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Fragment instantiatedFragment = (Fragment) super.instantiateItem(container, position);

        // SYS Reattiva il caricamento del contesto dei fragments

        try {
            // Reads the fragment's hidden saved-state bundle by reflection and gives it the
            // framework's class loader so the stored values can be unpacked; any failure, such as
            // the field being absent, leaves the fragment as it was.
            Field field = Fragment.class.getDeclaredField("mSavedFragmentState");
            field.setAccessible(true); Bundle savedFragmentState = (Bundle) field.get(instantiatedFragment);
            if (savedFragmentState != null) savedFragmentState.setClassLoader(Fragment.class.getClassLoader());
        } catch (Exception exc) {} // fail silently

        // Entries stay only until destroyItem removes them before delegating.
        fragments.put(position, instantiatedFragment);
        return instantiatedFragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public final synchronized CharSequence getPageTitle(int position) {
        // Locks the same list as getCount(), so the count and the lookup see one state; a null device
        // means the "all devices" page.
        synchronized (activity.devices) { Device device = activity.getDevice(position);
        if (device == null) return activity.getString(R.string.lbl_all_devices);
        else return device.name; }
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        activity.selectIndicator(position);
    }

    @Override
    public final synchronized int getCount() {
        synchronized (activity.devices) {
		// For example, 1 device gives 1 page, 3 devices give 4 pages, and no devices give 0.
		return activity.devices.size()
		                + (         // extra "all devices" page when there is more than one device
		                activity.devices.size() > 1 ? 1 : 0);
        }
    }

    @Override
    public final synchronized int getItemPosition(Object object) {
        // Every page reports itself as gone, so each notifyDataSetChanged rebuilds all fragments
        // through getItem.
        return POSITION_NONE;
    }

}
