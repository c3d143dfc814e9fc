/*
 * Online-only task that sends the held schedule list to the server in one ConfirmCommandsRequest,
 * together with the server URL and device UID; it returns null and its offline path throws.
 */
package com.fenvarex.appdetox.dinnertime.target.core.schedule;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ConfirmCommandsRequest;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;

import java.util.List;

public final class SaveSchedulesTask extends CoreTask {
    private List<Schedule> schedules;

    public SaveSchedulesTask(DeviceContext coreContext, List<Schedule> schedules) {
        super(coreContext);
        this.schedules = schedules;
    }

    @Override
    protected final int getTaskType() {
        return TaskType.ONLINE;
    }

    @Override
    protected final Object runOnline() throws AppException {
        // Any AppException from execute propagates out of runOnline; the list is passed as given,
        // so a null or empty list reaches the request unchanged.
        execute(new ConfirmCommandsRequest(this.coreContext.getServerUrl(), this.coreContext.getDeviceUid(), this.schedules));
        return null;
    }

    @Override
    protected final Object runOffline() throws AppException {
        throw new UnsupportedOperationException();
    }
}
