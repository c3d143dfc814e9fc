/*
 * Builds the logic layer for one Android Context. It keeps a persisted device id, creates a
 * SessionStore as the shared LogicContext, and puts the item, auth and user services and a toast
 * presenter on top of it. All three services get the same context, so they share one access token
 * and one device store.
 */
package com.fenvarex.appdetox.dinnertime.control.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.common.toast.ToastPresenter;
import com.fenvarex.appdetox.dinnertime.control.logic.data.DeviceRepository;
import com.fenvarex.appdetox.dinnertime.control.logic.session.SessionStore;
import com.fenvarex.util.DebugConfig;
import com.fenvarex.util.DeviceInfo;

public final class LogicManager {

    private LogicContext logicContext;

    private AuthLogic authService;

    public ItemService itemService;

    private Context context;

    private ToastPresenter toastPresenter;

    public LogicManager(Context context) throws AppException {
        this.context = context;
        // Must be created before the SessionStore, which takes it as its last argument.
        dataStore = new DeviceRepository();

        // the device id is generated once and kept in the preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceUid = pref.getString("core.device_uid", null);
        // Runs on the first start only. The hash from DeviceInfo is saved with commit(), which
        // writes synchronously, so later runs read the same id.
        if (deviceUid == null) {
            deviceUid = DeviceInfo.collectDeviceIds(context).hash;
            pref.edit().putString("core.device_uid", deviceUid).commit();
        }

        logicContext = new SessionStore(this.context, DebugConfig.overrideServerUrl("https://service.example"),
                DebugConfig.overrideDeviceUid(deviceUid), dataStore);
        itemService = new ItemService(logicContext);
        authService = new AuthLogic(logicContext);
        userService = new UserService(logicContext);
        toastPresenter = new ToastPresenter(this.context);
        toastPresenter.initHandler();
    }

    public UserService userService;
    public DeviceRepository dataStore;
}
