/*
 * Keeps the session state that the control logic works with: server URL, device uid, device
 * repository, access token and signed-in account, plus one worker pool for background tasks. The
 * access token and the account are read from the default shared preferences at construction. They
 * are written back whenever they are set, so they survive a restart. Incoming events are handed to
 * the worker pool, which looks up the device of each event and then opens a notification screen
 * that lists the events and their devices.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.logic.LogicContext;
import com.fenvarex.appdetox.dinnertime.control.logic.data.DeviceRepository;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.AccountInfo;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;
import com.fenvarex.appdetox.dinnertime.control.ui.misc.DeviceNotificationAlert;
import com.fenvarex.util.CollectionUtils;
import com.fenvarex.pool.WorkerPool;
import com.fenvarex.serial.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public class SessionStore implements LogicContext {
	private final static String TAG = SessionStore.class.getName();
	private Context context;
	private String serverUrl;
	private final String initialServerUrl;
	private String phoneNumber;
	private String accessToken;
	private AccountInfo currentUser;
	private String deviceUid;
	private final DeviceRepository dataStore;
	private Executor executor;
	private final JsonSerializer mapper = new JsonSerializer();

	public SessionStore(Context context, String serverUrl, String deviceUid, DeviceRepository dataStore) throws AppException {
		this.context = context;
		this.initialServerUrl = serverUrl;
		this.serverUrl = serverUrl;
		this.deviceUid = deviceUid;
		this.dataStore = dataStore;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.phoneNumber = prefs.getString("SC.phoneNumber", null);
		this.accessToken = prefs.getString("SC.accessToken", null);
		String userJson = prefs.getString("SC.currentUser", null);
		// A missing entry leaves currentUser null until setUser is called.
		if (userJson != null){
			currentUser = (AccountInfo) mapper.deserialize(userJson);
		}
		// One pool is created per store and shared through getExecutor, so event handling and
		// other logic tasks run through the same executor, backed by an unbounded
		// LinkedBlockingQueue.
		this.executor = new WorkerPool(new LinkedBlockingQueue<Runnable>());
	}

	@Override
	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public void setUser(AccountInfo user) {
		this.currentUser = user;
		// Null clears both the field and the stored copy, so a later start finds no account.
		if (currentUser == null){
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove("SC.currentUser").commit();
		} else {
			try {
				String userJson = mapper.serialize(currentUser);
				// commit writes synchronously on the calling thread; if serialization fails,
				// nothing is written and any older stored account stays in preferences.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SC.currentUser", userJson).commit();
			} catch (AppException e) {
				// the user is kept in memory only
			}
		}
	}

	@Override
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The token is persisted with a synchronous commit, so a restart reloads this same token
		// in the constructor.
		prefs.edit().putString("SC.accessToken", accessToken).commit();
	}

    @Override
    public void handleEvents(final List<Event> events) {
        // Runs after the task that received the events, so that a device list carried by the same
        // reply is in the cache when the events' devices are looked up.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                showEvents(events);
            }
        });
    }

    private void showEvents(List<Event> events) {
        if (!CollectionUtils.isEmpty(events)) {
            try {
                // Works on a copy, so the list handed to the alert does not change if the caller's
                // list does.
                ArrayList<Event> eventList = new ArrayList<Event>(events);
                ArrayList<BaseDevice> devices = new ArrayList<BaseDevice>();
                // The context must be the CoreApplication, or this cast throws a
                // ClassCastException, which the catch below does not handle.
                ControlManager controlManager = ((CoreApplication) context).control;
                for (Event event : eventList) {
                    // Events with deviceId -1 are skipped. The rest look up a device by their
                    // deviceId.
                    if (event.deviceId != -1) {
                        BaseDevice device = controlManager.logic.itemService.findItem(event.deviceId);
                        // Keeps one entry per device even when several events name it; contains
                        // uses equals, so three events for device 5 add that device once.
                        if (!devices.contains(device)) {
                            devices.add(device);
                        }
                    }
                }
                // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a
                // non-activity context such as this one.
                ControlManager.startActivityWithFlags(context, new DeviceNotificationAlert(eventList, devices), Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (AppException e) {
                // no alert is shown when a device cannot be loaded
            }
        }
    }

	@Override
	public String getServerUrl() {
		return serverUrl;
	}

	@Override
	public DeviceRepository getStore() {
		return dataStore;
	}

	@Override
	public String getDeviceUid() {
		return deviceUid;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public Executor getExecutor() {
		return executor;
	}
}
