/*
 * Fetches one device by id off the main thread, then on the main thread either hands it to
 * ControlActivity.updateDevice or shows a network-failure toast. After that the activity is told
 * to drop its record of this task.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device;

import android.os.AsyncTask;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;

final class DeviceRefreshTask extends AsyncTask {

    final ControlActivity activity;

    long deviceId;

    DeviceRefreshTask(ControlActivity activity, long deviceId) {
        this.activity = activity; this.deviceId = deviceId;
    }

    private Device loadDevice() {
        // Any exception from the fetch becomes null, which onPostExecute treats as a network
        // failure.
        try { return activity.getLogicManager().itemService.fetchItem(deviceId); }
        catch (Exception exc) { return null; }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadDevice();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Device device = (Device) result;
        // A cancelled task returns before the try, so removeTask is not reached on that path.
        if (isCancelled()) return; try {
            if (device == null) Toaster.showLongToast(activity,
                    activity.getString(R.string.err_no_device_network_fail));
            else activity.updateDevice(device);
        } catch (Exception exc) {
        } finally { activity.removeTask(deviceId); }
    }

}
