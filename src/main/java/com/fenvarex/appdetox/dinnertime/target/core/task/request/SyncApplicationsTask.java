/*
 * Registers this device with the server and rebuilds the local restriction store from the answer.
 * registerDevice sends the device uid, name, time zone, device-admin flag, edition, system info,
 * application list and app version. It then wipes the store and saves back only the applications
 * the server assigned ids to. The task is ONLINE only, and the RegistrationResult is returned to
 * the caller.
 */
package com.fenvarex.appdetox.dinnertime.target.core.task.request;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.common.Edition;
import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.ConnectionRequiredException;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;
import com.fenvarex.appdetox.dinnertime.target.core.killing.FlaggedApplication;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.AppVersion;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.RegisterDeviceRequest;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.RegistrationInfo;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.RegistrationResult;
import com.fenvarex.util.DeviceInfo;
import com.fenvarex.util.SystemInfo;

import java.util.List;
import java.util.Map;

public final class SyncApplicationsTask extends CoreTask {
    private String deviceName;
    private List<FlaggedApplication> applications;
    private String timeZone;
    private AppVersion appVersion;

    public SyncApplicationsTask(DeviceContext coreContext, String deviceName,
                                List<FlaggedApplication> applications, String timeZone,
                                AppVersion appVersion) {
        super(coreContext);
        this.deviceName = deviceName;
        this.applications = applications;
        this.timeZone = timeZone;
        this.appVersion = appVersion;
    }

    private RegistrationResult registerDevice() throws AppException {
        final SystemInfo systemInfo = DeviceInfo.getSystemInfo(coreContext.getContext());
        // Edition is fixed to DT_LITE for every registration this task sends.
        final RegistrationInfo registrationInfo = new RegistrationInfo(coreContext.getDeviceUid(),
                deviceName,
                timeZone,
                coreContext.isDeviceAdminEnabled(),
                Edition.DT_LITE,
                systemInfo,
                applications,
                appVersion);
        RegisterDeviceRequest request = new RegisterDeviceRequest(coreContext.getServerUrl(), registrationInfo);
        // The store is wiped only after this call returns, so if the request throws, local data is
        // left as it was.
        RegistrationResult result = (RegistrationResult) execute(request);
        // Clear the stored data, then save the applications with their server IDs
        RestrictionStore store = coreContext.getStore();
        // All five tables are emptied rather than merged. Afterwards only the applications in this
        // response remain, and restrictions, counters, time periods and stored jobs start empty.
        RestrictionStore.deleteAll(store.applicationsDao);
        RestrictionStore.deleteAll(store.restrictionsDao);
        RestrictionStore.deleteAll(store.countersDao);
        RestrictionStore.deleteAll(store.timePeriodDao);
        RestrictionStore.deleteAll(store.delayedTasksDao);
        // appIds maps package names to server ids and must be non-null, or the lookup below
        // throws.
        final Map<String, Long> appIds = result.appIds;
        store = coreContext.getStore();
        for (FlaggedApplication application : applications) {
            Long id = appIds.get(application.packageName);
            // Example: applications a, b and c with appIds {a: 5, c: 9} save a with id 5 and c
            // with id 9. b gets no id and, after the wipe, is absent from the store.
            if (id != null) {
                // The caller's FlaggedApplication objects are updated in place, so the matched
                // entries of the list passed to the constructor end up carrying their server ids.
                application.applicationId = id;
                store.saveApplication(application);
            }
        }
        return result;
    }

    @Override
    public final int getTaskType() {
        return TaskType.ONLINE;
    }

    @Override
    public final Object runOnline() throws AppException {
        return registerDevice();
    }

    @Override
    public final Object runOffline() throws AppException {
        throw new ConnectionRequiredException();
    }
}
