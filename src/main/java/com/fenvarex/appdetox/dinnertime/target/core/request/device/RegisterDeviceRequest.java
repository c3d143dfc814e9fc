/*
 * Builds the registration POST from a RegistrationInfo and reads the reply into a
 * RegistrationResult. The body carries the uid, the device's settings and hardware, the app
 * version and one entry per application keyed by package name as internalId. The reply's apps list
 * maps those same internalId values back to server appIds. The superclass is built from the url
 * alone, so the uid reaches the server only through the body.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.device;

import com.fenvarex.appdetox.dinnertime.target.core.killing.FlaggedApplication;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;
import com.fenvarex.util.SystemInfo;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the device with its applications; the uid travels in the body.
 */
public final class RegisterDeviceRequest extends ApiRequest<RegistrationResult> {
   private final RegistrationInfo info;

   public RegisterDeviceRequest(String url, RegistrationInfo info) {
      super(url);
      this.info = info;
   }

   @Override
   protected final RegistrationResult parseResponse(HttpResponse response) throws Exception {
      JSONObject json = parseResponseJson(response);
      checkResponseCode(json);
      // data is required here: getJSONObject throws JSONException when it is missing, so such a
      // reply fails the request rather than giving an empty result.
      JSONObject data = json.getJSONObject("data");
      RegistrationResult result = new RegistrationResult();
      result.deviceId = data.getLong("deviceId");
      // The null default means a reply without gcmServerKey leaves the field null.
      result.gcmServerKey = data.optString("gcmServerKey", null);
      result.appIds = new HashMap<String, Long>();
      JSONArray apps = data.optJSONArray("apps");
      // A missing apps array leaves appIds empty, never null; a repeated internalId keeps the last
      // appId, since HashMap.put replaces the earlier one.
      for (int i = 0; apps != null && i < apps.length(); i++) {
         JSONObject app = apps.getJSONObject(i);
         result.appIds.put(app.getString("internalId"), app.getLong("appId"));
      }
      return result;
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      JSONArray apps = new JSONArray();
      for (FlaggedApplication app : info.applications) {
         // The package name goes out as internalId, and the reply's apps are matched back to it
         // under that same key.
         apps.put(new JSONObject().put("name", app.name).put("internalId", app.packageName));
      }
      SystemInfo system = info.systemInfo;
      // info.systemInfo and info.version must not be null, because their fields are read directly;
      // a null String such as description is left out of the body by JSONObject.put.
      JSONObject body = new JSONObject()
            .put("deviceUID", info.deviceUid)
            .put("description", info.description)
            .put("timeZone", info.timeZone)
            .put("adminMode", info.adminMode)
            .put("applicationType", info.edition)
            .put("manufacturer", system.manufacturer)
            .put("model", system.model)
            .put("macAddress", system.macAddress)
            .put("osVersion", system.osVersion)
            .put("totalMemory", system.totalMemory)
            .put("totalStorage", system.totalStorage)
            .put("applications", apps)
            .put("versionCode", info.version.versionCode)
            .put("versionName", info.version.versionName);
      return createJsonPost(url, body);
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/registration/register-device";
   }
}
