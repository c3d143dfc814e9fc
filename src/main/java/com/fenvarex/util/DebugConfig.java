/*
 * Reads an optional JSON debug file from a hidden directory on external storage and lets callers
 * replace default values with values from it. loadDebugConfig parses the file and keeps the result
 * in static fields. Each public getter calls it, reads one key, and falls back to the value or
 * default it was given when the file, key or value is missing or unreadable.
 */
package com.fenvarex.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调试配置类
 * 
 * 配置文件在SDCard的根目录的.lighthouse/debug.conf中 配置文件是JSON编码格式的，KEY值有:
 * <ol>
 * <li>要使用的服务器地址： "serverUrl"</li>
 * <li>要使用的DeviceUid值："deviceUid"</li>
 * <li>是否在发生某些特定事件时alert出来方便调试："debugAlerts"</li>
 * <li>检查配置的时间间隔："checkForModSettingsInterval"</li>
 * </ol>
 */
public final class DebugConfig {

	/**
	 * Holds the parsed config once a load succeeds; stays null while the file is absent or
	 * invalid.
	 */
	private static JSONObject cachedConfig = null;

	private static boolean loaded = false;

	/**
	 * 加载调试配置文件
	 */
	private static JSONObject loadDebugConfig() {

		// Only a successful parse sets loaded, so a missing, empty or malformed file is looked for
		// again on every call.
		if (!loaded && cachedConfig == null) {

			/*
			 * SDCard 根目录
			 */
			File sdCardDir = Environment.getExternalStorageDirectory();

			if (sdCardDir != null) {

				File confDir = new File(sdCardDir, ".lighthouse");
				if (confDir.exists() && confDir.isDirectory()) {

					File debugConfigFile = new File(confDir, "debug.conf");
					if (debugConfigFile.exists() && debugConfigFile.length() > 0) {
						BufferedReader reader = null;
						try {
							/**
							 * 读取调试配置内容
							 */

							String inputString = "";
							String line = "";
							reader = new BufferedReader(new FileReader(debugConfigFile));

							// Lines are joined without separators, which JSON accepts because line
							// breaks only appear as whitespace between tokens.
							while ((line = reader.readLine()) != null) {
								inputString += line;
							}
							cachedConfig = new JSONObject(inputString);
							loaded = true;
							return cachedConfig;
						}
						catch (IOException | JSONException e) {
							// A read or parse failure returns null and leaves cachedConfig unset,
							// so every getter falls back to its default.
							return null;
						}
						finally {
							if (reader != null) {
								try {
									reader.close();
								}
								catch (IOException ex) {

								}
							}
						}
					}
				}
			}
		}
		return cachedConfig;
	}

	/**
	 * <pre>
	 *  获取调试配置里的serverUrl
	 *  KEY值为"serverUrl"
	 */
	public static String overrideServerUrl(String productionUrl) {
		try {
			JSONObject debugConfig = loadDebugConfig();

			if (debugConfig != null && debugConfig.has("serverUrl")) {
				String serverUrl = debugConfig.getString("serverUrl");
				// An empty serverUrl value counts as absent, and the production URL is kept.
				if (!TextUtils.isEmpty(serverUrl)) {
					return serverUrl;
				}
			}
		}
		catch (JSONException e) {
		}
		return productionUrl;
	}

	/**
	 * <pre>
	 *  获取调试配置里的deviceUid
	 *  KEY值为"deviceUid"
	 */
	public static String overrideDeviceUid(String origDeviceUid) {
		try {
			JSONObject debugConfig = loadDebugConfig();

			if (debugConfig != null && debugConfig.has("deviceUid")) {
				String deviceUid = debugConfig.getString("deviceUid");
				if (!TextUtils.isEmpty(deviceUid)) {
					return deviceUid;
				}
			}
		}
		catch (JSONException e) {
		}
		return origDeviceUid;
	}

	/**
	 * <pre>
	 *  是否启用调试alert
	 *  KEY值为"debugAlerts"
	 */
	public static boolean isDebugAlertsEnabled() {
		try {
			JSONObject debugConfig = loadDebugConfig();

			if (debugConfig != null && debugConfig.has("debugAlerts")) {
				// A value that can't be read as a boolean throws JSONException, which is caught
				// below and gives false.
				return debugConfig.getBoolean("debugAlerts");
			}
		}
		catch (JSONException e) {
		}
		return false;
	}

	/**
	 * <pre>
	 * 返回检查配置的时间间隔，默认为0。
	 * KEY值为"checkForModSettingsInterval"
	 */
	public static int getCheckModSettingsInterval() {
		try {
			JSONObject debugConfig = loadDebugConfig();

			if (debugConfig != null && debugConfig.has("checkForModSettingsInterval")) {
				return debugConfig.getInt("checkForModSettingsInterval");
			}
		}
		catch (JSONException e) {
		}
		// 0 is returned when the file is absent, the key is missing or the value is not an
		// integer.
		return 0;
	}
}
