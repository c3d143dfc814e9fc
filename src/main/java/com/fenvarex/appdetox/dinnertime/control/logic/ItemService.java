/*
 * Device operations for the signed-in account. Each blocking method builds a request from the
 * host's server URL and current access token and runs it through executeWithRelogin with relogin
 * enabled; most of them call ensureLoggedIn first. Each method that takes an Operation wraps the
 * matching blocking call in a CallbackTask on the host executor, so its result or failure arrives
 * through the callback. Devices that are read or changed are written to the shared store from
 * host.getStore(). listItems and findItem read that store before going to the server.
 */
package com.fenvarex.appdetox.dinnertime.control.logic;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.DeleteDeviceRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.EnhancedLockRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.ListDevicesRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.SendCommandsRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.SetBedTimeRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.TimeRange;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.UpdateDescriptionRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.UpdateStatusRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.DeviceCommand;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.ExitAdminModeCommand;
import com.fenvarex.task.Operation;

import java.util.ArrayList;
import java.util.List;

public final class ItemService extends SessionBase {
	
	public ItemService(LogicContext host) {
		super(host);
	}

	/**
	 * Fills the callback from listItems(), so a non-empty store is returned without any request.
	 */
	public final void listItemsAsync(final Operation<List<Device>> callback) {
		runOnExecutor(new CallbackTask<List<Device>>(this, callback) {
			@Override
			protected final List<Device> compute() throws Exception {
				return listItems();
			}
		});
	}

	/**
	 * The single command is wrapped in a SendCommandsRequest, the same request type that
	 * sendCommands uses for a list.
	 */
	public final void sendCommand(DeviceCommand deviceCommand) throws AppException {
		ensureLoggedIn();
		executeWithRelogin(new SendCommandsRequest(host.getServerUrl(),
				host.getAccessToken(), deviceCommand), true);
	}

	public final void execute(final DeviceCommand deviceCommand,
			final Operation<Void> callback) {
		runOnExecutor(new CallbackTask<Void>(this, callback) {
			@Override
			protected final Void compute() throws Exception {
				sendCommand(deviceCommand);
				return null;
			}
		});
	}

	/**
	 * Same as sendCommand, but the whole list goes out in one request.
	 */
	public final void sendCommands(
			final ArrayList<DeviceCommand> deviceCommands)
			throws AppException {
		ensureLoggedIn();
		executeWithRelogin(new SendCommandsRequest(host.getServerUrl(),
				host.getAccessToken(), deviceCommands), true);
	}

	/**
	 * This overload is chosen by argument type: an ArrayList sends all of its commands in one
	 * request through sendCommands.
	 */
	public final void execute(
			final ArrayList<DeviceCommand> deviceCommands,
			final Operation<Void> callback) {
		runOnExecutor(new CallbackTask<Void>(this, callback) {
			@Override
			protected final Void compute() throws Exception {
				sendCommands(deviceCommands);
				return null;
			}
		});
	}

	public final void renameDevice(final long deviceId, final String newName,
			final Operation<Device> callback) {
		runOnExecutor(new CallbackTask<Device>(this, callback) {
			@Override
			protected final Device compute() throws Exception {
				return renameItem(deviceId, newName);
			}
		});
	}

	/**
	 * The server is updated before the cache: if the request throws, the store is left unchanged
	 * and no device is returned.
	 */
	public final Device renameItem(long deviceId, String newName)
			throws AppException {
		ensureLoggedIn();

		executeWithRelogin(new UpdateDescriptionRequest(host.getServerUrl(),
				host.getAccessToken(), deviceId, newName), true);

		// The cache changes only after the server accepts the rename; the updated device is
		// returned, read from the server when it is not cached (the list was not loaded yet).
		Device cache = host.getStore().getDevice(deviceId);
		// fetchItem already stores the device it reads; the new name is then set on it and stored
		// again.
		if (cache == null) {
			cache = fetchItem(deviceId);
		}
		cache.name = newName;
		host.getStore().putDevice(cache);
		return cache;
	}

	public final void setEnhancedLockAsync(final long deviceId, final boolean enabled,
			final Operation<Device> callback) {
		runOnExecutor(new CallbackTask<Device>(this, callback) {
			@Override
			protected final Device compute() throws Exception {
				return setEnhancedLock(deviceId, enabled);
			}
		});
	}

	public final Device setEnhancedLock(final long deviceId, boolean enabled)
			throws AppException {
		ensureLoggedIn();

		executeWithRelogin(new EnhancedLockRequest(host.getServerUrl(),
				host.getAccessToken(), deviceId, enabled), true);

		// The cached copy changes only after the server accepts the new state; a device not cached
		// is read from the server.
		Device cache = host.getStore().getDevice(deviceId);
		if (cache == null) {
			cache = fetchItem(deviceId);
		}
		// Only the lock flag is set locally; every other field keeps its cached or freshly fetched
		// value.
		cache.enhancedLockEnabled = enabled;
		host.getStore().putDevice(cache);
		return cache;
	}

	public final void deleteItemAsync(final long deviceId, final Operation<Void> callback) {
		runOnExecutor(new CallbackTask<Void>(this, callback) {
			@Override
			protected final Void compute() throws Exception {
				deleteItem(deviceId);
				return null;
			}
		});
	}

	/**
	 * Sends two requests in a fixed order: the exit-admin-mode command, then the delete. If the
	 * first request throws, the delete is never sent. This method does not change the store.
	 */
	public final void deleteItem(long deviceId) throws AppException {
		ensureLoggedIn();
		executeWithRelogin(
				new SendCommandsRequest(host.getServerUrl(), host
						.getAccessToken(), new ExitAdminModeCommand(deviceId)), true);
		executeWithRelogin(new DeleteDeviceRequest(host.getServerUrl(),
                host.getAccessToken(), deviceId), true);
	}

	public final void setBedTime(final long deviceId, final TimeRange timeRange,
			final Operation<Void> callback) {
		runOnExecutor(new CallbackTask<Void>(this, callback) {
			@Override
			protected final Void compute() throws Exception {
				setBedTime(deviceId, timeRange);
				return null;
			}
		});
	}

	/**
	 * Only sends the range; nothing is written to the store.
	 */
	public final void setBedTime(long deviceId, TimeRange timeRange) throws AppException {
		ensureLoggedIn();
		executeWithRelogin(new SetBedTimeRequest(host.getServerUrl(),
				host.getAccessToken(), deviceId, timeRange), true);
	}

	/**
	 * Reads one device through UpdateStatusRequest and overwrites its cached copy, so the caller
	 * gets the server's current state.
	 */
	public final Device fetchItem(long id) throws AppException {
		ensureLoggedIn();
		final Device result = executeWithRelogin(new UpdateStatusRequest(
				host.getServerUrl(), host.getAccessToken(), id), true);
		host.getStore().putDevice(result);
		return result;
	}

    /**
     * Returns null when no device matches. listItems asks the server only when the store is empty,
     * so a device missing from a non-empty store is never looked up remotely.
     */
    public final Device findItem(long deviceId) throws AppException {
        Device device = host.getStore().getDevice(deviceId);
        // fall back to the full device list
        if (device == null) {
            for (Device d : listItems()) {
                if (d.deviceId == deviceId) {
                    device = d;
                    break;
                }
            }
        }
        return device;
    }

    /**
     * No ensureLoggedIn call comes first here. An empty store counts as not loaded: an account
     * with no devices asks the server on every call, and the fetched list, even an empty one, is
     * passed to setDevices.
     */
    public final List<Device> listItems() throws AppException {
        List<Device> result = host.getStore().getDevices();
        // fetch from the server only when nothing is cached
        if (result.size() == 0) {
            result = executeWithRelogin(new ListDevicesRequest(host.getServerUrl(), host.getAccessToken()), true);
            host.getStore().setDevices(result);
        }
        return result;
    }

}
