package com.fenvarex.appdetox.dinnertime.target.core.schedule;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.GetCommandsRequest;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the commands waiting for the device. Offline, it returns an empty list instead of null,
 * so callers can iterate in both cases.
 */
public final class LoadSchedulesTask extends CoreTask {
    public LoadSchedulesTask(DeviceContext coreContext) {
        super(coreContext);
    }

    @Override
    protected final int getTaskType() {
        return TaskType.ONLINE_OR_OFFLINE;
    }

    @Override
    protected final Object runOnline() throws AppException {
        // Raw cast: the element type of the returned list is not checked here.
        return (List) execute(new GetCommandsRequest(this.coreContext.getServerUrl(), this.coreContext.getDeviceUid()));
    }

    @Override
    protected final Object runOffline() throws AppException {
        return new ArrayList();
    }
}
