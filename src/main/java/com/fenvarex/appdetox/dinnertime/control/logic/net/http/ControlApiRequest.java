/*
 * Base for control API requests built on ApiRequest. It supplies static JSON parsers for users and
 * devices that subclasses call from their parseResponse. It names the header that carries the
 * access token, and turns a status-line response into an HttpStatusException. Subclasses call
 * parseResponseJson and then checkResponseCode before reading "data". That check first copies any
 * CONTROL events in the response's "extras" into the public commands field, then runs the
 * ApiRequest check.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http;

import android.text.TextUtils;

import com.fenvarex.appdetox.dinnertime.common.event.DateTimeChangeType;
import com.fenvarex.appdetox.dinnertime.common.event.DateTimeChangedEvent;
import com.fenvarex.appdetox.dinnertime.common.event.DeviceAdminDisabledEvent;
import com.fenvarex.appdetox.dinnertime.common.event.DeviceBootEvent;
import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.common.event.TextMessageEvent;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.AccountInfo;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Device;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.DeviceStatus;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.LastActivity;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.Role;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.ScheduleType;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.TimeRange;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.DeviceCommand;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.TakeABreakCommand;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.UnbreakCommand;
import com.fenvarex.shared.web.ApiRequest;
import com.fenvarex.shared.web.error.HttpStatusException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.StatusLine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class for all requests handled by the control API.
 * 
 */
public abstract class ControlApiRequest<T> extends ApiRequest<T> {
	private static final String TAG = ControlApiRequest.class.getName();
	
	/**
	 * If any control commands were sent in the response to this request, this will be populated with the list of commands
	 */
	public List<Event> commands = null;

	/**
	 * Sends no access token; the phone login and phone registration requests use this form.
	 */
	public ControlApiRequest(String url) {
		super(url);
	}

	/**
	 * The token goes to ApiRequest; getAuthHeaderName below gives the header it is sent under.
	 */
	public ControlApiRequest(String url, String encodedAccessToken) {
		super(url, encodedAccessToken);
	}
	
	/**
	 * Builds an AccountInfo from a user object; with no "permissions" object the permission set is
	 * empty.
	 */
	public static AccountInfo parseUser(JSONObject user) throws JSONException {
		Set<Role> permissions = new HashSet<Role>();
		if (user.has("permissions")) {
			JSONObject permissionsRoot = user.getJSONObject("permissions");
			
			Iterator<String> keyIt = permissionsRoot.keys();
			while (keyIt.hasNext()) {
				String key = keyIt.next();
				try {
					// Only values equal to "true", ignoring case, grant a permission. The key is
					// upper-cased to match the Role constant, so "super_user" maps to SUPER_USER.
					if (permissionsRoot.getString(key).equalsIgnoreCase("true")) {
						// Role.valueOf throws IllegalArgumentException for a key with no matching
						// constant, which the catch below turns into a skip.
						permissions.add(Role.valueOf(key.toUpperCase()));
					}
				} catch (IllegalArgumentException iae) {
					// unrecognized permissions are skipped
					continue;
				}
			}
		}
		
		// All six fields are required; any missing one throws JSONException and the whole user
		// fails to parse.
		return new AccountInfo(user.getInt("userId"), user.getString("firstName"), user.getString("lastName"),
				              user.getString("displayName"), user.getString("locale"), permissions);
	}

	/**
	 * A missing "bedTime" becomes TimeRange(0, 0) and a missing "lastActivity" becomes null; when
	 * present, every listed inner field is required.
	 */
	public static Device parseDevice(JSONObject deviceJson) throws JSONException {
		JSONObject bedTime = deviceJson.optJSONObject("bedTime");
		JSONObject lastActivity = deviceJson.optJSONObject("lastActivity");
		return new Device(parseBaseDevice(deviceJson), 
				bedTime != null ? new TimeRange(bedTime.getInt("startTime"), bedTime.getInt("endTime")) : new TimeRange(0, 0), 
						lastActivity != null ? new LastActivity(lastActivity.getLong("deviceId"), Long.valueOf(lastActivity.getLong("applicationId")), 
				                            lastActivity.getString("displayName"), lastActivity.getLong("startTimeGmt"), 
				                            lastActivity.getInt("durationMinutes"), lastActivity.getBoolean("running")) : null);
	}

	/**
	 * Fills a BaseDevice from the required device fields and turns "pendingCommands" into
	 * DeviceCommand objects; an unknown enum value throws IllegalArgumentException, which is not
	 * caught here.
	 */
	private static BaseDevice parseBaseDevice(JSONObject deviceJson) throws JSONException {
		BaseDevice device = new BaseDevice();

		device.deviceId = deviceJson.getLong("deviceId");
		device.description = deviceJson.getString("description");
		// The screens show and sort devices by name, which is the description.
		device.name = device.description;
		device.timeZone = deviceJson.getString("deviceTimeZone");
		// deviceState is upper-cased before lookup, but breakState below must match a ScheduleType
		// constant exactly.
		device.status = DeviceStatus.valueOf(deviceJson.getString("deviceState").toUpperCase());	
		device.inAdminMode = deviceJson.getBoolean("inAdminMode");
		device.scheduleType = ScheduleType.valueOf(deviceJson.getString("breakState"));
		device.owned = deviceJson.getBoolean("owned");
		
		if (deviceJson.has("pendingCommands")) {
		    // Each pending command is tied to this device's id.
		    long deviceId = device.deviceId;
		    JSONArray rawCommands = deviceJson.getJSONArray("pendingCommands");
		    List<DeviceCommand> cmds = new ArrayList<DeviceCommand>();
		    for (int i = 0; i < rawCommands.length(); i++) {
		        JSONObject rawCmd = rawCommands.getJSONObject(i);
                String name = rawCmd.getString("name");
                // Only "takeABreak" (which passes its "parameters" string on) and "unbreak" (which
                // takes none) are kept; any other name is dropped.
                if ("takeABreak".equals(name)) {
                    cmds.add(TakeABreakCommand.fromJson(deviceId, rawCmd.getString("parameters")));
                } else if ("unbreak".equals(name)) {
                    cmds.add(UnbreakCommand.create(deviceId));
                }
		    }
		    device.commands = cmds;
		} else {
		    // An absent array gives an empty list, so commands is never null after parsing.
		    device.commands = new ArrayList<DeviceCommand>();
		}
		
		// Defaults to false when the field is missing
		device.enhancedLockEnabled = deviceJson.optBoolean("enhancedLockEnabled");
		
		return device;
	}

	/**
	 * Header that carries the encoded access token.
	 */
	@Override
	protected final String getAuthHeaderName() {
		return "x-fenvarex-lh-access-token";
	}

	/**
	 * {@inheritDoc}
	 * This version extracts the {@link Event} objects sent as control commands into the <code>commands</code> member
	 * before the standard response check.
	 */
	@Override
	public final void checkResponseCode(JSONObject parsedResponse) throws Exception {
		// Commands are read only when "extras" exists and its type is exactly "CONTROL".
		JSONObject extras = parsedResponse.optJSONObject("extras");
		if (extras != null) {
			String type = extras.optString("type");
			if ("CONTROL".equals(type)) {
				// parse out the control
				JSONArray commandsArray = extras.optJSONArray("commands");
				if (commandsArray != null) {
					int size = commandsArray.length();
					// commands is assigned only when the array has at least one entry; it can
					// still end up empty if every entry is skipped.
					if (size > 0) {
						commands = new ArrayList<Event>();
						for (int i = 0; i < size; i++) {
							// Unknown names, and dateTimeChanged with empty parameters, leave cmd
							// null, and that command is skipped.
							Event cmd = null;

							// name, userId, deviceId and parameters are required; a missing one
							// throws JSONException before the base check runs.
							JSONObject cmdJson = commandsArray.getJSONObject(i);
							String name = cmdJson.getString("name");
							long userId = cmdJson.getLong("userId");
							long deviceId = cmdJson.getLong("deviceId");
							String parameters = cmdJson.getString("parameters");

							// A missing enqueue time becomes -1.
							long gmt = cmdJson.optLong("enqueuedGmt", -1);

							if ("dateTimeChanged".equals(name)) {
								if (!TextUtils.isEmpty(parameters)) {
									// An unrecognized change type throws IllegalArgumentException
									// and aborts parsing.
									DateTimeChangeType changeType = DateTimeChangeType.valueOf(parameters);
									cmd = new DateTimeChangedEvent(userId, deviceId, changeType, gmt);
								}
							} else if ("deviceAdminDisabled".equals(name)) {
								cmd = new DeviceAdminDisabledEvent(userId, deviceId, gmt);
							} else if ("textMessage".equals(name)) {
								cmd = new TextMessageEvent(userId, deviceId, parameters, gmt);
							} else if ("deviceBootEvent".equals(name)) {
								cmd = new DeviceBootEvent(userId, deviceId, gmt);
							}
							
							if (cmd != null) {
								commands.add(cmd);
							}
						}
					}
				}
			}
		}

		// Runs after extraction, so commands are already filled in even if this base check then
		// throws.
		super.checkResponseCode(parsedResponse);
	}
	
	/**
	 * Always throws an exception carrying the status code
	 */
	@Override
	protected final T parseStatusResponse(StatusLine status) throws Exception {
		// Whatever the status code, the caller gets an exception instead of a result.
		throw new HttpStatusException(status.getStatusCode());
	}
}
