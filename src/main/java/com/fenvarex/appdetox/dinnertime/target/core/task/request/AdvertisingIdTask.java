/*
 * Registers with Google Cloud Messaging using the server key from the device context, then reports
 * the returned registration id to the server in an UpdateInformationRequest. The task is ONLINE,
 * so CoreTask's compute runs it only when the context is interactive and otherwise throws
 * ConnectionRequiredException.
 */
package com.fenvarex.appdetox.dinnertime.target.core.task.request;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.RegistrationUpdate;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.UpdateInformationRequest;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public final class AdvertisingIdTask extends CoreTask {
    public AdvertisingIdTask(DeviceContext coreContext) {
        super(coreContext);
    }

    private String registerGcmId(String serverKey) throws AppException {
        String gcmId = null;
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(coreContext.getContext());
        // With no server key nothing is registered or sent and the result is null. Because execute
        // is not called, compute leaves state at RUNNING.
        if (serverKey != null) {
            try {
                gcmId = gcm.register(serverKey);
            } catch (IOException e) {
                throw new AppException(e);
            }
            final RegistrationUpdate update = new RegistrationUpdate();
            update.gcmId = gcmId;
            execute(new UpdateInformationRequest(coreContext.getServerUrl(),
                    coreContext.getDeviceUid(), update));
        }
        return gcmId;
    }

    @Override
    public final int getTaskType() {
        return TaskType.ONLINE;
    }

    @Override
    public final Object runOnline() throws AppException {
        return registerGcmId(coreContext.getGcmServerKey());
    }

    @Override
    public final Object runOffline() throws AppException {
        throw new UnsupportedOperationException();
    }
}
