/*
 * GETs the consolidated application list for the device. It turns each entry of the response's
 * data array into an ApplicationRestrictions, keeping the restrictions as raw JSON text. The
 * response code is checked before the data array is read.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.shared.web.error.ApiException;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ListConsolidatedRequest extends ApiRequest {
   public ListConsolidatedRequest(String url, String deviceUid) {
      super(url, deviceUid);
   }

   @Override
   protected final Object parseResponse(HttpResponse response) throws Exception {
      JSONObject data = this.parseResponseJson(response);
      this.checkResponseCode(data);
      JSONArray applications = data.getJSONArray("data");
      int applicationsCount = applications.length();
      ArrayList<ApplicationRestrictions> resultList = new ArrayList();

      // An empty data array yields an empty list. An entry without an application object throws
      // JSONException, which aborts the whole parse.
      for (int i = 0; i < applicationsCount; i++) {
         JSONObject appContainer = applications.getJSONObject(i);
         JSONObject appJson = appContainer.getJSONObject("application");
         // Entries without appUsageRestrictions get "[]", an empty JSON array.
         String restrictions = appContainer.optString("appUsageRestrictions", "[]");
         resultList.add(new ApplicationRestrictions(LHApplication.fromJSON(appJson), restrictions));
      }

      return resultList;
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      return new HttpGet(url);
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/applications/list-consolidated";
   }
}
