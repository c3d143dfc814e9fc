/*
 * POSTs the numeric ids of uninstalled applications together with the device UID, copying the ids
 * into a JSON array in list order. Only the response-code check matters; the result is always
 * null.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NotifyAppsUninstalledRequest extends ApiRequest {
   /**
    * Numeric application ids, not package names.
    */
   private final List<Long> applicationIds;
   private final String deviceUid;

   public NotifyAppsUninstalledRequest(String url, String deviceUid, List<Long> apps) {
      super(url, deviceUid);
      this.applicationIds = apps;
      this.deviceUid = deviceUid;
   }

   @Override
   protected final Object parseResponse(HttpResponse response) throws Exception {
      JSONObject data = this.parseResponseJson(response);
      this.checkResponseCode(data);
      // Nothing is read from the data field, so the response-code check is the only outcome.
      return null;
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      JSONArray appIds = new JSONArray();
      Iterator iterator = this.applicationIds.iterator();

      // An empty list still sends a request, with an empty applicationIds array.
      while (iterator.hasNext()) {
         Long id = (Long)iterator.next();
         appIds.put(id);
      }

      JSONObject data = new JSONObject();
      data.put("deviceUID", this.deviceUid);
      data.put("applicationIds", appIds);
      HttpPost request = new HttpPost(url);
      request.setEntity(new StringEntity(data.toString(), "UTF-8"));
      this.setJsonContentType(request);
      return request;
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/applications/notify-apps-uninstalled";
   }
}
