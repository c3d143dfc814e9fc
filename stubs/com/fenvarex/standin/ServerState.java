/*
 * Part of the stand-in server (see StandInServer): the accounts, devices and messages it keeps
 * in memory, shared by the parent's and the child's API.
 */
package com.fenvarex.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerState {

	/** A parent's account, found by its phone number. */
	public static final class User {
		public long userId;
		public String phoneNumber;
		/** The device uid of the phone the account is used from. */
		public String phoneUid;
		public String firstName = "";
		public String lastName = "";
		public String displayName;
		public String locale = "en";
	}

	/** A child's device, found by its id or by the uid it registered with. */
	public static final class Device {
		public long deviceId;
		public String uid;
		/** The owner's user id, or 0 while the device is not linked to a parent. */
		public long ownerId;
		public String description;
		public String timeZone;
		public String state = "ONLINE";
		public boolean adminMode;
		public String breakState = "NONE";
		public boolean enhancedLock;
		public int bedTimeStart;
		public int bedTimeEnd;
		/** Commands the parent sent and the device has not yet confirmed: {id, name, parameters}. */
		public final List<JSONObject> pendingCommands = new ArrayList<JSONObject>();
		/** Events the device reported for its parent: {name, parameters, enqueuedGmt}. */
		public final List<JSONObject> events = new ArrayList<JSONObject>();
		public JSONObject lastActivity;
		/** School time in minutes of the day; both 0 when none is set. */
		public int schoolTimeStart;
		public int schoolTimeEnd;
		/** The daily usage limits: [{"dayOfWeek": "MONDAY", "minutes": 60}, ...]. */
		public String usageRestrictions = "[]";
		/**
		 * The device's applications: {applicationId, displayName, packageName, smallIconResourceId,
		 * lastModifiedGmt, allowed, inDoNotBlockList, system, smallIcon}.
		 */
		public final List<JSONObject> apps = new ArrayList<JSONObject>();
		/** Client events the device reported (device started, running app changed): {type, params, timestamp}. */
		public final List<JSONObject> clientEvents = new ArrayList<JSONObject>();
		/** The settings the device last confirmed (see ClientApi), or null before the first sync. */
		public String appliedSettings;
		/** Whether the device was told it is linked (the linkedToParent command). */
		public boolean linkAnnounced;
		/** The enhanced lock as the device was last told it. */
		public boolean enhancedLockSent;
		public boolean standBy;
		public String gcmId;
		/** The device's Baidu push ids (its bind result). */
		public String baiduUserId;
		public String baiduChannelId;
		public int versionCode;
		public String versionName;
		public long lastPingGmt;
	}

	/** A text message the server would have sent. */
	public static final class Sms {
		public final String to;
		public final String text;

		Sms(String to, String text) {
			this.to = to;
			this.text = text;
		}
	}

	/** Links in the text messages open the app through this scheme (see the manifest). */
	public static final String LINK_SCHEME = "appdetox://";

	private long lastId = 0;

	public final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();

	/** Access token to user. */
	public final Map<String, User> sessions = new LinkedHashMap<String, User>();

	public final Map<Long, Device> devices = new LinkedHashMap<Long, Device>();

	public final List<Sms> sent = new ArrayList<Sms>();

	/**
	 * Link token to the child's device that asked for it: the child's send-sms texts the parent
	 * LINK_SCHEME + "link-device/" + token; the parent's link-user spends it.
	 */
	public final Map<String, Device> linkTokens = new LinkedHashMap<String, Device>();

	/**
	 * Reset token to the account: a login from another phone texts the account's number
	 * LINK_SCHEME + "reset-phone-uid/" + token; set-phone-uid spends it.
	 */
	public final Map<String, User> resetTokens = new LinkedHashMap<String, User>();

	public long nextId() {
		return ++lastId;
	}

	public static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public Device deviceByUid(String uid) {
		for (Device device : devices.values()) {
			if (device.uid != null && device.uid.equals(uid)) {
				return device;
			}
		}
		return null;
	}

	public void sendSms(String to, String text) {
		sent.add(new Sms(to, text));
	}

	/** The last text sent to the number, or null. */
	public String lastSmsTo(String to) {
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).to.equals(to)) {
				return sent.get(i).text;
			}
		}
		return null;
	}

	JSONArray outbox() throws JSONException {
		JSONArray list = new JSONArray();
		for (Sms sms : sent) {
			list.put(new JSONObject().put("to", sms.to).put("text", sms.text));
		}
		return list;
	}

	/**
	 * Link token to the parent who invited another number (the parent's send-sms/link-user-to-user
	 * texts it LINK_SCHEME + "link-device/" + token); link-user spends it.
	 */
	public final Map<String, User> userLinkTokens = new LinkedHashMap<String, User>();

	/** Accounts linked with each other: {linker's user id, linked user's id}. */
	public final List<long[]> userLinks = new ArrayList<long[]>();

	/** The API address the devices are told to use; null means the address each device called. */
	public String preferredApiUrl;
}
