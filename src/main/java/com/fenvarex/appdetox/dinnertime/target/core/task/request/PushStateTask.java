/*
 * Sends a RegistrationUpdate for this device to the server and falls back to the job queue.
 * runOffline wraps the payload in a UserStateJson job, and that job's execute builds a new
 * PushStateTask with the same payload, so a queued update is retried through this same
 * online-or-queue path.
 */
package com.fenvarex.appdetox.dinnertime.target.core.task.request;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.RegistrationUpdate;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.UpdateInformationRequest;

public final class PushStateTask extends CoreTask {
    private final RegistrationUpdate payload;

    public PushStateTask(DeviceContext coreContext,
                         RegistrationUpdate payload) {
        super(coreContext);
        this.payload = payload;
    }

    @Override
    public final int getTaskType() {
        // Sends the update online when possible. When the context is not interactive, or a network
        // error occurs, runOffline queues it as a job instead.
        return TaskType.ONLINE_OR_OFFLINE;
    }

    @Override
    public final Object runOnline() throws AppException {
        final UpdateInformationRequest request = new UpdateInformationRequest(coreContext.getServerUrl(),
                coreContext.getDeviceUid(), payload);
        execute(request);
        return null;
    }

    @Override
    public final Object runOffline() throws AppException {
        // Queuing is the only offline effect and no request is issued, so state is RUNNING here,
        // or FAILED when this runs after a network error.
        coreContext.getJobQueue().enqueue(new UserStateJson(payload));
        return null;
    }
}
