/*
 * Part of the stand-in server (see StandInServer): the parent's API, api/auth/... and
 * api/control/..., as the requests of control/logic/net/http send them. Control calls carry the
 * access token in x-fenvarex-lh-access-token; an unknown one answers 11005. Every control reply
 * hands the caller the events its devices reported, in extras {"type":"CONTROL","commands":[...]}.
 */
package com.fenvarex.standin;

import com.fenvarex.standin.ServerState.Device;
import com.fenvarex.standin.ServerState.User;
import com.fenvarex.standin.StandInServer.ApiError;
import com.fenvarex.standin.StandInServer.Call;
import com.fenvarex.standin.StandInServer.Route;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ControlApi {

	/** Codes of common/ErrorCode that the parent's screens handle. */
	static final int OBJECT_NOT_FOUND = 10006;
	static final int TOKEN_INVALID = 11005;
	static final int INVALID_LOGIN = 11007;
	static final int INVALID_PHONE_UID = 11011;
	static final int LINK_INVALID_PHONE_NUMBER = 11016;
	static final int INVALID_OWNER = 12000;
	static final int USER_ALREADY_EXISTS = 13001;
	static final int DEVICES_LIMIT_EXCEEDED = 14003;

	/**
	 * The accounts this server keeps are all of the free edition (the requests name DT_LITE and
	 * nothing here sells the other one): one links at most this many child devices.
	 */
	static final int FREE_EDITION_DEVICES = 3;

	static final String TOKEN_HEADER = "x-fenvarex-lh-access-token";

	/** A control endpoint: runs for the user the access token belongs to. */
	private interface ControlRoute {
		Object handle(Call call, User caller) throws Exception;
	}

	private ControlApi() {
	}

	static void register(final StandInServer server) {
		final ServerState state = server.state;

		Route login = call -> login(state, call.json());
		server.route("api/auth/v1/login/phone", login);
		server.route("api/auth/v1/login/phone-simple", login);

		server.route("api/auth/v1/login/register/with-phone", call -> {
			JSONObject body = call.json();
			String phone = body.getString("phoneNumber");
			if (state.usersByPhone.containsKey(phone)) {
				throw new ApiError(USER_ALREADY_EXISTS, "The number " + phone + " is already registered");
			}
			User user = new User();
			user.userId = state.nextId();
			user.phoneNumber = phone;
			user.phoneUid = body.getString("deviceUid");
			user.firstName = body.optString("firstName");
			user.lastName = body.optString("lastName");
			user.displayName = phone;
			state.usersByPhone.put(phone, user);
			return userJson(user);
		});

		server.route("api/control/v1/users/set-phone-uid", call -> {
			JSONObject body = call.json();
			User user = state.resetTokens.get(body.getString("resetToken"));
			if (user == null || !user.phoneNumber.equals(body.getString("phoneNumber"))) {
				throw new ApiError(OBJECT_NOT_FOUND, "The reset link is unknown or was used");
			}
			state.resetTokens.remove(body.getString("resetToken"));
			user.phoneUid = body.getString("newPhoneUid");
			return null;
		});

		control(server, "api/control/v1/users/link-user", (call, caller) -> {
			JSONObject body = call.json();
			if (!caller.phoneNumber.equals(body.getString("phoneNumber"))) {
				throw new ApiError(LINK_INVALID_PHONE_NUMBER, "The number is not the account's");
			}
			String token = body.getString("token");
			Device device = state.linkTokens.remove(token);
			User linker = state.userLinkTokens.remove(token);
			if (device != null) {
				int owned = 0;
				for (Device other : state.devices.values()) {
					owned += other.ownerId == caller.userId ? 1 : 0;
				}
				if (owned >= FREE_EDITION_DEVICES) {
					state.linkTokens.put(token, device);
					throw new ApiError(DEVICES_LIMIT_EXCEEDED, "The free edition links " + FREE_EDITION_DEVICES + " devices");
				}
				device.ownerId = caller.userId;
			}
			else if (linker != null && linker != caller) {
				state.userLinks.add(new long[] { linker.userId, caller.userId });
			}
			else {
				throw new ApiError(OBJECT_NOT_FOUND, "The link is unknown or was used");
			}
			return null;
		});

		control(server, "api/control/v1/users/send-sms/link-user-to-user", (call, caller) -> {
			String token = ServerState.newToken();
			state.userLinkTokens.put(token, caller);
			state.sendSms(call.json().getString("phoneNumber"), ServerState.LINK_SCHEME + "link-device/" + token);
			return null;
		});

		control(server, "api/control/v1/users/list-linked-users", (call, caller) -> {
			JSONArray list = new JSONArray();
			for (long[] link : state.userLinks) {
				boolean linked = link[0] == caller.userId;
				if (linked || link[1] == caller.userId) {
					list.put(userJson(userById(state, linked ? link[1] : link[0]))
							.put("linked", linked).put("linker", !linked));
				}
			}
			return list;
		});

		control(server, "api/control/v1/users/unlink-user", (call, caller) -> {
			JSONObject body = call.json();
			long other = body.getLong("userId");
			for (Iterator<long[]> it = state.userLinks.iterator(); it.hasNext();) {
				long[] link = it.next();
				if ((body.getBoolean("linked") && link[0] == caller.userId && link[1] == other)
						|| (body.getBoolean("linker") && link[0] == other && link[1] == caller.userId)) {
					it.remove();
				}
			}
			return null;
		});

		control(server, "api/control/v2/devices/list", (call, caller) -> {
			JSONArray list = new JSONArray();
			for (Device device : state.devices.values()) {
				if (canControl(state, caller, device)) {
					list.put(deviceJson(device, caller));
				}
			}
			return new JSONObject().put("list", list);
		});

		control(server, "api/control/v2/devices/update-status", (call, caller) -> {
			String id = call.query.get("deviceId");
			return deviceJson(device(state, caller, id == null ? -1 : Long.parseLong(id)), caller);
		});

		control(server, "api/control/v1/commands/send", (call, caller) -> {
			JSONArray commands = call.jsonArray();
			List<Device> devices = new ArrayList<Device>();
			for (int i = 0; i < commands.length(); i++) {
				devices.add(device(state, caller, commands.getJSONObject(i).getLong("deviceId")));
			}
			for (int i = 0; i < commands.length(); i++) {
				JSONObject command = commands.getJSONObject(i);
				devices.get(i).pendingCommands.add(new JSONObject().put("id", state.nextId())
						.put("name", command.getString("name")).put("parameters", command.optString("parameters")));
			}
			return null;
		});

		control(server, "api/control/v1/devices/set-bed-time", (call, caller) -> {
			JSONObject body = call.json();
			Device device = device(state, caller, body.getLong("deviceId"));
			device.bedTimeStart = body.getInt("startTime");
			device.bedTimeEnd = body.getInt("endTime");
			return null;
		});

		control(server, "api/control/v1/devices/update-description", (call, caller) -> {
			JSONObject body = call.json();
			device(state, caller, body.getLong("deviceId")).description = body.optString("description");
			return null;
		});

		control(server, "api/control/v1/devices/enhanced-lock-feature", (call, caller) -> {
			JSONObject body = call.json();
			device(state, caller, body.getLong("deviceId")).enhancedLock = body.getBoolean("enabled");
			return null;
		});

		control(server, "api/control/v1/devices/delete", (call, caller) -> {
			Device device = device(state, caller, call.json().getLong("deviceId"));
			state.devices.remove(device.deviceId);
			return null;
		});
	}

	/**
	 * A known number from the phone it registered with gets a new access token. From another
	 * phone it is refused with 11011 and the number is texted a link that moves the account.
	 */
	private static JSONObject login(ServerState state, JSONObject body) throws Exception {
		String phone = body.getString("phoneNumber");
		User user = state.usersByPhone.get(phone);
		if (user == null) {
			throw new ApiError(INVALID_LOGIN, "No account has the number " + phone);
		}
		if (!body.getString("deviceUid").equals(user.phoneUid)) {
			String token = ServerState.newToken();
			state.resetTokens.put(token, user);
			state.sendSms(phone, ServerState.LINK_SCHEME + "reset-phone-uid/" + token);
			throw new ApiError(INVALID_PHONE_UID, "The account is used on another phone; a text message was sent");
		}
		String accessToken = ServerState.newToken();
		state.sessions.put(accessToken, user);
		return new JSONObject().put("accessToken", accessToken);
	}

	private static void control(StandInServer server, String path, final ControlRoute route) {
		final ServerState state = server.state;
		server.route(path, call -> {
			User caller = state.sessions.get(String.valueOf(call.header(TOKEN_HEADER)));
			if (caller == null) {
				throw new ApiError(TOKEN_INVALID, "The access token is unknown or expired");
			}
			Object data = route.handle(call, caller);
			call.extras = events(state, caller);
			return data;
		});
	}

	/** Hands over, once, the events of the caller's devices. */
	private static JSONObject events(ServerState state, User caller) throws JSONException {
		JSONArray commands = new JSONArray();
		for (Device device : state.devices.values()) {
			if (canControl(state, caller, device)) {
				for (JSONObject event : device.events) {
					commands.put(new JSONObject().put("name", event.getString("name"))
							.put("userId", device.ownerId).put("deviceId", device.deviceId)
							.put("parameters", event.optString("parameters"))
							.put("enqueuedGmt", event.optLong("enqueuedGmt", -1)));
				}
				device.events.clear();
			}
		}
		return commands.length() == 0 ? null : new JSONObject().put("type", "CONTROL").put("commands", commands);
	}

	/** The account's own devices and those of the accounts linked with it. */
	private static boolean canControl(ServerState state, User caller, Device device) {
		if (device.ownerId == caller.userId) {
			return true;
		}
		for (long[] link : state.userLinks) {
			if ((link[0] == caller.userId && link[1] == device.ownerId)
					|| (link[1] == caller.userId && link[0] == device.ownerId)) {
				return true;
			}
		}
		return false;
	}

	private static Device device(ServerState state, User caller, long deviceId) throws ApiError {
		Device device = state.devices.get(deviceId);
		if (device == null) {
			throw new ApiError(OBJECT_NOT_FOUND, "No device " + deviceId);
		}
		if (!canControl(state, caller, device)) {
			throw new ApiError(INVALID_OWNER, "The device " + deviceId + " is not the account's");
		}
		return device;
	}

	private static User userById(ServerState state, long userId) {
		for (User user : state.usersByPhone.values()) {
			if (user.userId == userId) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject userJson(User user) throws JSONException {
		return new JSONObject().put("userId", user.userId).put("firstName", user.firstName)
				.put("lastName", user.lastName).put("displayName", user.displayName).put("locale", user.locale);
	}

	private static JSONObject deviceJson(Device device, User caller) throws JSONException {
		JSONArray pending = new JSONArray();
		for (JSONObject command : device.pendingCommands) {
			pending.put(new JSONObject().put("name", command.getString("name"))
					.put("parameters", command.optString("parameters")));
		}
		JSONObject json = new JSONObject().put("deviceId", device.deviceId)
				.put("description", device.description == null ? "" : device.description)
				.put("deviceTimeZone", device.timeZone == null ? "" : device.timeZone)
				.put("deviceState", device.state).put("inAdminMode", device.adminMode)
				.put("breakState", device.breakState).put("owned", device.ownerId == caller.userId)
				.put("pendingCommands", pending).put("enhancedLockEnabled", device.enhancedLock)
				.put("bedTime", new JSONObject().put("startTime", device.bedTimeStart).put("endTime", device.bedTimeEnd));
		if (device.lastActivity != null) {
			json.put("lastActivity", device.lastActivity);
		}
		return json;
	}
}
