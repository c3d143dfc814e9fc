/*
 * Builds a takeABreak command whose parameters are JSON text holding a duration in minutes and a
 * schedule type, and can rebuild the command from that same text.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.ScheduleType;

import org.json.JSONException;
import org.json.JSONObject;

public final class TakeABreakCommand extends DeviceCommand {
	public ScheduleType blockType;

	public TakeABreakCommand(long deviceId, ScheduleType type, int minutes) {
		super(deviceId, "takeABreak", buildParameters(type, minutes));
		this.blockType = type;
	}

	/**
	 * Reverses buildParameters: text like {"duration":30,"type":"TAKE_A_BREAK"} gives back a
	 * command with that type and duration, while an unknown type name makes valueOf throw.
	 */
	public static TakeABreakCommand fromJson(long deviceId, String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		return new TakeABreakCommand(deviceId, ScheduleType.valueOf(obj.getString("type")), obj.getInt("duration"));
	}

	private static String buildParameters(ScheduleType type, int minutes) {
		// Only DINNER_TIME and TAKE_A_BREAK pass; any other type, null included, throws
		// IllegalArgumentException.
		if (type == ScheduleType.DINNER_TIME || type == ScheduleType.TAKE_A_BREAK) {
			try {
				JSONObject json = new JSONObject();
				json.put("duration", minutes);
				json.put("type", type.name());
				return json.toString();
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new IllegalArgumentException("Unsupported block type for this command: " + type);
		}
	}
}
