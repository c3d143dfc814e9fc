/*
 * Lists the user's devices as pages of a ViewPager, with indicator dots when there is more than
 * one device and a placeholder text when there are none. refreshDevices reloads the list through
 * the item service, sorts it and notifies the pager adapter. Per-device refreshes run as
 * DeviceRefreshTask instances held in refreshTasks, at most one per device id, and onStop cancels
 * all of them. With more than one device, the device at list index i is on page i + 1. The list
 * survives recreation through the saved instance state.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.appdetox.dinnertime.control.ui.ActivityLoadTask;
import com.fenvarex.appdetox.dinnertime.control.ui.BaseActivity;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;
import com.fenvarex.appdetox.dinnertime.control.ui.misc.SettingsAlert;
import com.fenvarex.appdetox.dinnertime.control.util.AnimationHelper;
import com.fenvarex.appdetox.dinnertime.control.util.AppRater;
import com.fenvarex.appdetox.dinnertime.control.util.DensityUtil;
import com.fenvarex.task.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ControlActivity extends BaseActivity {

    /**
     * True for two seconds after a first back press; a second press within that window leaves the
     * activity.
     */
    boolean exiting = false;

    DevicePagerAdapter pagerAdapter;

    ViewPager pager;
    private ImageButton settingsButton;
    LinearLayout pageIndicators;
    TextView noDevicesText;
    ImageView[] indicatorDots;
    ImageButton refreshButton;
    Animation refreshAnimation;
    /**
     * Sorted by Device's natural ordering after each successful reload, and restored from the
     * saved state in onCreate.
     */
    final ArrayList<Device> devices = new ArrayList<>();

    /**
     * Every method that reads or changes this list is synchronized on the activity.
     */
    private final List<DeviceRefreshTask> refreshTasks = new ArrayList<>();

    /**
     * Drops the first task with that id. Since startDeviceRefresh allows only one task per id,
     * that is the only one, and a new refresh for the device can then start.
     */
    synchronized void removeTask(long deviceId) {

        for (Iterator<DeviceRefreshTask> it = refreshTasks.iterator(); it.hasNext();) {

            DeviceRefreshTask task = it.next();

            if (task.deviceId == deviceId) {

                it.remove();
                break;
            }
        }
    }

    private synchronized boolean hasTask(long id) {

        boolean hasTask = false;

        for (DeviceRefreshTask task: refreshTasks) {

            if (task.deviceId == id) {

                hasTask = true;
                break;
            }
        }

        return hasTask;
    }

    synchronized void updateDevice(Device device) {

        // Recorded before the list changes: with more than one device, page 0 is updated as well
        // as the device's own page.
        boolean first = devices.size() > 1;

        DeviceControlFragment fragment = null;

        if (devices.size() > 1) {

            for (int i = 0; i < devices.size(); i++) {

                Device devItem = devices.get(i);

                if (devItem.deviceId == device.deviceId) {

                    // Each device is one page to the right of its list index. With three devices,
                    // a match at index 1 is replaced in place and page 2 is updated, then page 0.
                    // An id with no match updates only page 0.
                    fragment = getPageFragment(i + 1);
                    devices.set(i, device);
                }
            }

        } else {

            // With a single device, page 0 and list entry 0 are used whatever the id is.
            fragment = getPageFragment(0);
            devices.set(0, device);
        }

        if (fragment != null)
            fragment.updateViews();

        if (first) {

            fragment = getPageFragment(0);

            if (fragment != null)
                fragment.updateViews();
        }
    }

    // highlights the indicator dot of the given page only
    void selectIndicator(int position) {

        // Stays null until a reload has built dots, and while it is null this does nothing.
        if (indicatorDots != null) {

            for (int i = 0; i < indicatorDots.length; i++)
                indicatorDots[i].setSelected(i == position);
        }
    }

    private synchronized void cancelTasks() {

        for (DeviceRefreshTask t : refreshTasks)
            t.cancel(true);

        // Clearing after cancel(true), which also interrupts running tasks, means no stale entry
        // blocks a later startDeviceRefresh for the same id.
        refreshTasks.clear();
    }

    private DeviceControlFragment getPageFragment(int index) {

        return (DeviceControlFragment) pagerAdapter.fragments.get(index);
    }

    public final Device getDevice(int position) {

        Device device = null;

        synchronized (devices) {

            // With several devices, valid positions run from 1 to size. For example, with 3
            // devices position 3 gives devices.get(2), and position 0 gives null. With no device,
            // every position gives null.
            if (position <= devices.size()) {

                if (devices.size() > 1) {

                    if (position != 0)
                        device = devices.get(position - 1);

                } else if (position < devices.size()) {

                    // With one device, only position 0 returns it; position 1 passes the first
                    // check but fails position < size, so it gives null.
                    device = devices.get(position);
                }
            }
        }

        return device;
    }

    public final synchronized void startDeviceRefresh(Device device) {

        // A device that already has a task in the list is skipped, so repeated requests cannot
        // start duplicate refreshes.
        if (hasTask(device.deviceId))
            return;

        DeviceRefreshTask task = new DeviceRefreshTask(this, device.deviceId);
        refreshTasks.add(task);

        // The thread-pool executor lets tasks for different devices run in parallel instead of
        // queuing on AsyncTask's serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {

        if (exiting) {
            super.onBackPressed();

        } else {

            exiting = true;
            Toaster.showToast(this, getString(R.string.lbl_exit));

            // The Handler is created on the main thread here, so the reset runs there after 2000
            // ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exiting = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the list written by onSaveInstanceState before the pager and adapter are set
        // up.
        if (savedInstanceState != null && savedInstanceState.containsKey("devices"))
            devices.addAll((ArrayList<Device>) savedInstanceState.getSerializable("devices"));

        setContentView(R.layout.activity_control);

        pagerAdapter = new DevicePagerAdapter(this, getFragmentManager());

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // not destroyed when they are swiped off screen.
        pager.setOffscreenPageLimit(3);

        noDevicesText = (TextView) findViewById(R.id.no_devices_yet);
        settingsButton = (ImageButton) findViewById(R.id.settingsButton);
        refreshButton = (ImageButton) findViewById(R.id.refresh_button);

        pageIndicators = (LinearLayout) findViewById(R.id.page_indicators);

        refreshButton.setOnClickListener(refreshClickListener);

        // The data store is emptied on creation and again before each manual refresh.
        getLogicManager().dataStore.clear();
    }

    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            getLogicManager().dataStore.clear();

            refreshDevices();
        }
    };

    final void refreshDevices() {

        // The button stays disabled until the result arrives, so a second tap cannot start an
        // overlapping load.
        refreshButton.setEnabled(false);

        // The rotation is created and attached to the button once; later refreshes restart the
        // same animation.
        if (refreshAnimation == null) {

            refreshAnimation = AnimationHelper.createRotation(
                    DensityUtil.dp20ToPx(this),
                    DensityUtil.dp20ToPx(this)
            );

            refreshButton.startAnimation(refreshAnimation);

        } else {

            refreshAnimation.start();
        }

        getLogicManager().itemService.listItemsAsync(new ActivityLoadTask<List<Device>>(this, getString(R.string.update_status_please_wait)) {
            @Override
            protected void onResult(Result<List<Device>> result) {

                super.onResult(result);
                // Runs on failure as well, so the spinner stops and the button is usable again
                // either way.
                refreshAnimation.cancel();
                refreshButton.setEnabled(true);

                if (result.isSuccess()) {

                    synchronized (devices) {

                        // The list is replaced, not merged, so devices missing from the response
                        // disappear from it.
                        devices.clear();
                        devices.addAll(result.getValue());

                        Collections.sort(devices);

                        pager.setVisibility(devices.size() > 0 ? View.VISIBLE : View.GONE);
                        noDevicesText.setVisibility(devices.size() > 0 ? View.GONE : View.VISIBLE);
                    }

                    if (devices.size() > 1) {

                        pageIndicators.setVisibility(View.VISIBLE);

                        // The dot count comes from the adapter's page count, not the device count,
                        // so there is one dot per page; old dots are removed first.
                        int count = pagerAdapter.getCount();

                        pageIndicators.removeAllViews();
                        indicatorDots = new ImageView[count];

                        for (int i = 0; i < count; i++) {

                            ImageView dot = new ImageView(ControlActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            // These margins are raw pixels, not dp.
                            params.setMargins(10, 0, 10, 0);

                            dot.setLayoutParams(params);
                            dot.setImageResource(R.drawable.pages_indicator_dot);

                            indicatorDots[i] = dot;
                            pageIndicators.addView(dot);
                        }

                    } else {

                        // INVISIBLE rather than GONE keeps the row's space in the layout.
                        pageIndicators.setVisibility(View.INVISIBLE);
                    }

                    // Called only after the list and dots are replaced, so the adapter sees the
                    // new data.
                    pagerAdapter.notifyDataSetChanged();

                } else {

                    // On failure the previous list, pages and dots stay as they were.
                    Toaster.showLongToast(ControlActivity.this, getString(R.string.err_unstable_network));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A logged-out user gets no settings button, no reload and no rating prompt.
        if (isLoggedIn() == false) {
            settingsButton.setVisibility(View.INVISIBLE);
            return;
        }

        settingsButton.setVisibility(View.VISIBLE);
        refreshDevices();

        AppRater.promptRating(this);
    }

    @Override
    public void onStop() {

        // No refresh task keeps running while the activity is stopped; startDeviceRefresh can
        // start new ones afterwards.
        cancelTasks();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate under the same key.
        outState.putSerializable("devices", devices);
    }

    public void onSettingsBtnClick(View v) {

        prepareNavigation();
        ControlManager.startActivityWithFlags(this, new SettingsAlert(), new int[0]);
    }
}
