/*
 * Part of the stand-in server (see StandInServer): the child's API (api/client/..., api/system/...).
 * A device is found by the uid header (or the deviceUID of the body); an unknown one is refused
 * with 11012. The child learns of the parent's changes through modification flags: each reply of
 * ping, events and device updates carries them in its CLIENT extras while something is left to
 * apply, and the settings calls hand them out and take their confirmation. The child's wait for
 * its parent ends with the linkedToParent command, queued once the parent has opened the link;
 * a changed enhanced lock is announced with the enhancedLockChanged command.
 */
package com.fenvarex.standin;

import com.fenvarex.standin.ServerState.Device;
import com.fenvarex.standin.StandInServer.ApiError;
import com.fenvarex.standin.StandInServer.Call;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ClientApi {

	static final String CLIENT = "api/client/v1/";

	static final int DEVICE_NOT_FOUND = 11012;

	/** Seconds between the device's connection checks while the server does not answer. */
	static final int CONNECTION_CHECK_INTERVAL = 600;

	private ClientApi() {
	}

	static void register(final StandInServer server) {
		final ServerState state = server.state;

		server.route(CLIENT + "registration/register-device", call -> {
			JSONObject body = call.json();
			Device device = state.deviceByUid(body.getString("deviceUID"));
			if (device == null) {
				device = new Device();
				device.deviceId = state.nextId();
				device.uid = body.getString("deviceUID");
				state.devices.put(device.deviceId, device);
			}
			// a device registering again (its data erased) starts over, unlinked
			device.ownerId = 0;
			device.linkAnnounced = false;
			device.appliedSettings = null;
			device.pendingCommands.clear();
			device.description = body.optString("description", "");
			device.timeZone = body.optString("timeZone", "GMT");
			device.adminMode = body.optBoolean("adminMode");
			device.versionCode = body.optInt("versionCode");
			device.versionName = body.optString("versionName", null);
			device.apps.clear();
			JSONArray ids = addApps(state, device, body.optJSONArray("applications"));
			return new JSONObject().put("deviceId", device.deviceId)
					.put("gcmServerKey", "stand-in-sender").put("apps", ids);
		});

		server.route(CLIENT + "registration/send-sms", call -> {
			JSONObject body = call.json();
			Device device = device(state, call);
			String token = ServerState.newToken();
			state.linkTokens.put(token, device);
			String link = ServerState.LINK_SCHEME + "link-device/" + token;
			state.sendSms(body.getString("phoneNumber"), link);
			return link;
		});

		server.route(CLIENT + "commands/get-commands", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject command : commands(state, device(state, call))) {
				list.put(command);
			}
			return list;
		});

		server.route(CLIENT + "commands/confirm-commands", call -> {
			JSONArray ids = call.json().getJSONArray("commandIds");
			Device device = device(state, call);
			for (int i = 0; i < ids.length(); i++) {
				for (Iterator<JSONObject> it = device.pendingCommands.iterator(); it.hasNext();) {
					if (it.next().getLong("id") == ids.getLong(i)) {
						it.remove();
					}
				}
			}
			return null;
		});

		server.route(CLIENT + "settings/has-updated-settings", call -> flags(state, device(state, call)));

		server.route(CLIENT + "settings/confirm-updated-settings", call -> {
			Device device = device(state, call);
			String settings = settings(device);
			if (call.json().getInt("flagsVersion") == settings.hashCode()) {
				device.appliedSettings = settings;
			}
			JSONObject left = flags(state, device);
			return hasFlags(left) ? left : null;
		});

		server.route(CLIENT + "restrictions/get-bed-time", call -> {
			Device device = device(state, call);
			return new JSONObject().put("startTime", device.bedTimeStart).put("endTime", device.bedTimeEnd);
		});

		server.route(CLIENT + "restrictions/get-school-time", call -> {
			Device device = device(state, call);
			return new JSONObject().put("startTime", device.schoolTimeStart).put("endTime", device.schoolTimeEnd);
		});

		server.route(CLIENT + "restrictions/get-usage-restrictions",
				call -> new JSONArray(device(state, call).usageRestrictions));

		server.route(CLIENT + "events/report-events", call -> {
			Device device = device(state, call);
			JSONArray events = call.json().getJSONArray("events");
			for (int i = 0; i < events.length(); i++) {
				device.clientEvents.add(events.getJSONObject(i));
			}
			announce(state, device, call);
			return null;
		});

		server.route(CLIENT + "events/send-user-command", call -> {
			Device device = device(state, call);
			JSONObject body = call.json();
			device.events.add(new JSONObject().put("name", body.getString("name"))
					.put("parameters", body.optString("parameters", ""))
					.put("enqueuedGmt", System.currentTimeMillis()));
			announce(state, device, call);
			return null;
		});

		server.route(CLIENT + "properties/update-information", call -> {
			Device device = device(state, call);
			JSONObject body = call.json();
			if (body.has("adminMode")) device.adminMode = body.getBoolean("adminMode");
			if (body.has("timeZone")) device.timeZone = body.getString("timeZone");
			if (body.has("breakState")) device.breakState = body.getString("breakState");
			if (body.has("gcmId")) device.gcmId = body.getString("gcmId");
			if (body.has("baiduUserId")) device.baiduUserId = body.getString("baiduUserId");
			if (body.has("baiduChannelId")) device.baiduChannelId = body.getString("baiduChannelId");
			if (body.has("standBy")) device.standBy = body.getBoolean("standBy");
			if (body.has("versionCode")) device.versionCode = body.getInt("versionCode");
			if (body.has("versionName")) device.versionName = body.getString("versionName");
			announce(state, device, call);
			return null;
		});

		server.route(CLIENT + "properties/ping-server", call -> {
			Device device = device(state, call);
			device.lastPingGmt = System.currentTimeMillis();
			announce(state, device, call);
			return null;
		});

		server.route(CLIENT + "properties/get-enhanced-lock", call -> {
			Device device = device(state, call);
			device.enhancedLockSent = device.enhancedLock;
			return device.enhancedLock;
		});

		server.route(CLIENT + "applications/list-consolidated", call -> {
			JSONArray list = new JSONArray();
			for (JSONObject app : device(state, call).apps) {
				list.put(new JSONObject().put("application", app).put("appUsageRestrictions", new JSONArray()));
			}
			return list;
		});

		server.route(CLIENT + "applications/notify-apps-installed", call -> {
			return addApps(state, device(state, call), call.json().getJSONArray("applications"));
		});

		server.route(CLIENT + "applications/notify-apps-uninstalled", call -> {
			Device device = device(state, call);
			JSONArray ids = call.json().getJSONArray("applicationIds");
			for (int i = 0; i < ids.length(); i++) {
				for (Iterator<JSONObject> it = device.apps.iterator(); it.hasNext();) {
					if (it.next().getLong("applicationId") == ids.getLong(i)) {
						it.remove();
					}
				}
			}
			return null;
		});

		server.route(CLIENT + "applications/notify-app-updated", call -> {
			Device device = device(state, call);
			JSONArray one = new JSONArray().put(call.json().getJSONObject("application"));
			long id = addApps(state, device, one).getJSONObject(0).getLong("appId");
			for (JSONObject app : device.apps) {
				if (app.getLong("applicationId") == id) {
					return app;
				}
			}
			return null;
		});

		// Unless told otherwise, the preferred address is the one the device called.
		server.route("api/system/v2/settings/get-preferred-api-url", call -> state.preferredApiUrl != null
				? state.preferredApiUrl : call.header("Host") != null ? "http://" + call.header("Host") + "/" : server.url());

		server.route("api/system/v1/settings/check-connection", call -> null);
	}

	/** The calling device, by the uid header or the body's deviceUID. */
	static Device device(ServerState state, Call call) throws Exception {
		String uid = call.header("x-fenvarex-lh-device-uid");
		if (uid == null && call.body.startsWith("{")) {
			uid = call.json().optString("deviceUID", null);
		}
		Device device = state.deviceByUid(uid);
		if (device == null) {
			throw new ApiError(DEVICE_NOT_FOUND, "Device not found");
		}
		return device;
	}

	/**
	 * Adds or updates the applications {name, internalId, smallIcon?, system?} and returns
	 * [{appId, internalId}].
	 */
	static JSONArray addApps(ServerState state, Device device, JSONArray apps) throws JSONException {
		JSONArray ids = new JSONArray();
		for (int i = 0; apps != null && i < apps.length(); i++) {
			JSONObject given = apps.getJSONObject(i);
			String packageName = given.getString("internalId");
			JSONObject app = null;
			for (JSONObject known : device.apps) {
				if (known.getString("packageName").equals(packageName)) {
					app = known;
				}
			}
			if (app == null) {
				app = new JSONObject().put("applicationId", state.nextId()).put("packageName", packageName)
						.put("smallIconResourceId", 0).put("allowed", true).put("inDoNotBlockList", false);
				device.apps.add(app);
			}
			app.put("displayName", given.optString("name", packageName))
					.put("lastModifiedGmt", System.currentTimeMillis())
					.put("system", given.optBoolean("system"));
			if (given.has("smallIcon")) {
				app.put("smallIcon", given.getString("smallIcon"));
			}
			ids.put(new JSONObject().put("appId", app.getLong("applicationId")).put("internalId", packageName));
		}
		return ids;
	}

	/**
	 * The device's waiting commands, with the link and a changed enhanced lock announced as
	 * commands of their own.
	 */
	static List<JSONObject> commands(ServerState state, Device device) throws JSONException {
		if (device.ownerId != 0 && !device.linkAnnounced) {
			device.linkAnnounced = true;
			device.pendingCommands.add(command(state, "linkedToParent"));
		}
		if (device.enhancedLock != device.enhancedLockSent) {
			device.enhancedLockSent = device.enhancedLock;
			device.pendingCommands.add(command(state, "enhancedLockChanged"));
		}
		return device.pendingCommands;
	}

	private static JSONObject command(ServerState state, String name) throws JSONException {
		return new JSONObject().put("id", state.nextId()).put("name", name).put("parameters", "")
				.put("enqueuedGmt", System.currentTimeMillis());
	}

	/** The settings the flags watch, as text: it changes whenever one of them changes. */
	static String settings(Device device) throws JSONException {
		JSONArray apps = new JSONArray();
		for (JSONObject app : device.apps) {
			apps.put(app.getLong("applicationId") + ":" + app.optBoolean("allowed") + ":"
					+ app.optBoolean("inDoNotBlockList"));
		}
		return new JSONObject()
				.put("BED_TIME", device.bedTimeStart + "-" + device.bedTimeEnd)
				.put("SCHOOL_TIME", device.schoolTimeStart + "-" + device.schoolTimeEnd)
				.put("USAGE_RESTRICTIONS", device.usageRestrictions)
				.put("PACKAGES_CONFIGURATION", apps.toString())
				.toString();
	}

	/** The modification flags: what changed since the device last confirmed its settings. */
	static JSONObject flags(ServerState state, Device device) throws JSONException {
		String settings = settings(device);
		JSONObject now = new JSONObject(settings);
		JSONObject applied = device.appliedSettings == null ? new JSONObject()
				: new JSONObject(device.appliedSettings);
		JSONObject flags = new JSONObject();
		for (Iterator<String> keys = now.keys(); keys.hasNext();) {
			String key = keys.next();
			flags.put(key, !now.getString(key).equals(applied.optString(key, null)));
		}
		flags.put("ALLOWED_APPLICATIONS", flags.getBoolean("PACKAGES_CONFIGURATION"));
		// the link is handed out only to the child's own check, get-commands, not announced
		boolean incoming = false;
		for (JSONObject command : commands(state, device)) {
			incoming |= !"linkedToParent".equals(command.getString("name"));
		}
		flags.put("INCOMING_COMMANDS", incoming);
		return new JSONObject().put("connectionCheckInterval", CONNECTION_CHECK_INTERVAL)
				.put("flagsVersion", settings.hashCode()).put("flags", flags);
	}

	static boolean hasFlags(JSONObject modificationFlags) throws JSONException {
		JSONObject flags = modificationFlags.getJSONObject("flags");
		for (Iterator<String> keys = flags.keys(); keys.hasNext();) {
			if (flags.getBoolean(keys.next())) {
				return true;
			}
		}
		return false;
	}

	/** Puts the flags in the reply's CLIENT extras while something is left to apply. */
	static void announce(ServerState state, Device device, Call call) throws JSONException {
		JSONObject flags = flags(state, device);
		if (hasFlags(flags)) {
			call.extras = new JSONObject().put("type", "CLIENT").put("modificationFlags", flags);
		}
	}
}
