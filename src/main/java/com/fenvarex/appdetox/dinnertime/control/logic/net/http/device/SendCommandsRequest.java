/*
 * Sends one or more device commands to the control API in a single POST. Its body is a JSON array
 * with one object per command, each holding the command's device id, name and parameters.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.device;

import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiActionRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.device.command.DeviceCommand;
import com.fenvarex.shared.web.error.ApiException;

import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SendCommandsRequest extends ControlApiActionRequest {
	/**
	 * Each constructor sets only one of these two fields; createRequest uses the list when it is
	 * non-null and otherwise the single command.
	 */
	private DeviceCommand command;
	private List<DeviceCommand> deviceCommands;

	public SendCommandsRequest(String url, String encodedAccessToken, DeviceCommand command) {
		super(url, encodedAccessToken);
		this.command = command;
	}

	public SendCommandsRequest(String url, String encodedAccessToken, List<DeviceCommand> commands) {
		super(url, encodedAccessToken);
		this.deviceCommands = commands;
	}

	@Override
	protected HttpRequestBase createRequest(String url) throws Exception {
		JSONArray arr = new JSONArray();
		if (deviceCommands != null) {
			for (DeviceCommand command : deviceCommands) {
				JSONObject json = new JSONObject();
				json.put("deviceId", command.deviceId);
				json.put("name", command.name);
				// Parameters are put as a string, so structured parameters such as a break's
				// duration arrive as embedded JSON text, not as a nested object.
				json.put("parameters", command.parameters);
				arr.put(json);
			}
		} else {
			JSONObject json = new JSONObject();
			json.put("deviceId", command.deviceId);
			json.put("name", command.name);
			json.put("parameters", command.parameters);
			arr.put(json);
		}
		HttpPost request = new HttpPost(url);
		// A list of two commands gives a body like [{...},{...}]; the text is encoded as UTF-8,
		// and the request is then marked as JSON.
		request.setEntity(new StringEntity(arr.toString(), "UTF-8"));
		setJsonContentType(request);
		return request;
	}

	@Override
	protected String getEndpointPath() throws ApiException {
		return "api/control/v1/commands/send";
	}
}
