package com.fenvarex.appdetox.dinnertime.control.logic;

import android.content.Context;

import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.control.logic.data.DeviceRepository;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.AccountInfo;

import java.util.List;
import java.util.concurrent.Executor;

public interface LogicContext {

    Executor getExecutor();

    Context getContext();

    String getAccessToken();

    String getServerUrl();

    String getDeviceUid();

    /**
     * Sets the current user; null clears it.
     * @param info
     */
    void setUser(AccountInfo info);

    /**
     * Sets the current access token; null clears it.
     * @param token
     */
    void setAccessToken(String token);

    /**
     * Called by executeWithRelogin after every successful request, with that request's commands.
     */
    void handleEvents(List<Event> events);

    /**
     * Device cache shared by the services; read before server calls and updated after them.
     */
    DeviceRepository getStore();
}
