/*
 * POSTs one application's name, package name, Base64 icon and system flag, together with the
 * device UID. It parses the reply's data object as an LHApplication. The system flag comes from
 * the caller, whereas the batch install request looks it up through the DeviceContext.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps;

import android.util.Base64;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class NotifyAppUpdatedRequest extends ApiRequest {
   private String deviceUid;
   private boolean system;
   private AppWithIcon appWithIcon;

   public NotifyAppUpdatedRequest(String url, String deviceUid, AppWithIcon app, boolean system) {
      super(url, deviceUid);
      this.deviceUid = deviceUid;
      this.appWithIcon = app;
      this.system = system;
   }

   @Override
   protected final Object parseResponse(HttpResponse response) throws Exception {
      JSONObject data = this.parseResponseJson(response);
      this.checkResponseCode(data);
      // The returned application is built from the server's response, not from the object that was
      // sent.
      return LHApplication.fromJSON(data.getJSONObject("data"));
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      LHApplication app = appWithIcon.application;
      // Base64.DEFAULT inserts line breaks, so they are removed to keep the icon a single
      // continuous string inside the JSON.
      String iconBase64 = Base64.encodeToString(appWithIcon.icon, Base64.DEFAULT).replaceAll("\n", "").replaceAll("\r", "");

      JSONObject appJson = new JSONObject();
      appJson.put("name", app.name);
      // The server's internalId is the app's package name.
      appJson.put("internalId", app.packageName);
      appJson.put("smallIcon", iconBase64);
      appJson.put("system", system);

      JSONObject data = new JSONObject();
      data.put("deviceUID", this.deviceUid);
      data.put("application", appJson);

      HttpPost request = new HttpPost(url);
      request.setEntity(new StringEntity(data.toString(), "UTF-8"));
      setJsonContentType(request);
      return request;
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/applications/notify-app-updated";
   }
}
