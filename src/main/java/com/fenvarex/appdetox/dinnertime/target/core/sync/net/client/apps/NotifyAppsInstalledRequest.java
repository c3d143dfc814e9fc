/*
 * Reports a batch of newly installed applications in one POST. It returns the server's map from
 * package name (internalId) to assigned appId. Each app is sent with its Base64 icon and a system
 * flag that is looked up through the DeviceContext while the body is built.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps;

import android.util.Base64;

import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.shared.web.error.ApiException;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NotifyAppsInstalledRequest extends ApiRequest {
   private final String deviceUid;
   private final List<AppWithIcon> applications;
   /**
    * Used here only to ask whether each package is a system package while the request body is
    * built.
    */
   private final DeviceContext session;

   public NotifyAppsInstalledRequest(String url, String deviceUid, List<AppWithIcon> apps, DeviceContext context) {
      super(url, deviceUid);
      this.deviceUid = deviceUid;
      this.applications = apps;
      this.session = context;
   }

   @Override
   protected final Object parseResponse(HttpResponse response) throws Exception {
      JSONObject data = this.parseResponseJson(response);
      this.checkResponseCode(data);
      JSONArray appPairs = data.getJSONArray("data");
      int count = appPairs.length();
      HashMap<String, Long> resultMap = new HashMap();

      // Duplicate internalId entries keep the last appId. For example, pairs (pkgA, 5) then (pkgA,
      // 7) leave pkgA mapped to 7.
      for (int i = 0; i < count; ++i) {
         JSONObject appPair = appPairs.getJSONObject(i);
         // getLong and getString throw JSONException when a pair lacks appId or internalId, which
         // fails the whole parse.
         long appId = appPair.getLong("appId");
         resultMap.put(appPair.getString("internalId"), appId);

      }

      return resultMap;
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      JSONArray appsJson = new JSONArray();

      // An empty list still sends a request, with an empty applications array.
      for (AppWithIcon appWithIcon : this.applications) {
         LHApplication app = appWithIcon.application;
         // Line breaks from Base64.DEFAULT are removed so each icon stays a single JSON string
         // value.
         String iconBase64 = Base64.encodeToString(appWithIcon.icon, Base64.DEFAULT).replaceAll("\n", "").replaceAll("\r", "");
         JSONObject appJson = new JSONObject();
         appJson.put("name", app.name);
         appJson.put("internalId", app.packageName);
         appJson.put("smallIcon", iconBase64);
         appJson.put("system", this.session.isSystemPackage(app.packageName));
         appsJson.put(appJson);
      }

      JSONObject data = new JSONObject();
      data.put("deviceUID", this.deviceUid);
      data.put("applications", appsJson);

      HttpPost request = new HttpPost(url);
      request.setEntity(new StringEntity(data.toString(), "UTF-8"));
      this.setJsonContentType(request);
      return request;
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/applications/notify-apps-installed";
   }
}
