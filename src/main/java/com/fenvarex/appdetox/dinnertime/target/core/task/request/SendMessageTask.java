/*
 * Issues a SendSmsRequest carrying the given phone number and the device uid, and returns the
 * server's answer wrapped in a DeviceLinkInfo. The task is ONLINE only: runOffline throws
 * ConnectionRequiredException, and compute throws the same when the context isn't interactive.
 */
package com.fenvarex.appdetox.dinnertime.target.core.task.request;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceLinkInfo;
import com.fenvarex.appdetox.dinnertime.target.core.task.ConnectionRequiredException;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;
import com.fenvarex.appdetox.dinnertime.target.core.api.request.SendSmsRequest;

public final class SendMessageTask extends CoreTask {
    private String phoneNumber;

    public SendMessageTask(DeviceContext coreContext,
                           String phoneNumber) {
        super(coreContext);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final int getTaskType() {
        return TaskType.ONLINE;
    }

    /**
     * Returns the server's link URL stamped with the wall-clock time at which it was received.
     */
    @Override
    public final Object runOnline() throws AppException {
        final SendSmsRequest request = new SendSmsRequest(coreContext.getServerUrl(),
                coreContext.getDeviceUid(), phoneNumber);
        // The response is cast to String, so a response of another type throws ClassCastException
        // here and nothing is stamped or returned.
        String linkUrl = (String) execute(request);
        return new DeviceLinkInfo(System.currentTimeMillis(), linkUrl);
    }

    @Override
    public final Object runOffline() throws AppException {
        throw new ConnectionRequiredException();
    }
}
