/*
 * Asks the server with a GET which settings changed and returns them as ModificationFlags, built
 * by the shared parseModificationFlags.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.settings;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * Asks which of the device's settings changed; the reply's data holds the modification flags.
 */
public final class HasUpdatedSettingsRequest extends ApiRequest<ModificationFlags> {
   public HasUpdatedSettingsRequest(String url, String deviceUid) {
      super(url, deviceUid);
   }

   @Override
   protected final ModificationFlags parseResponse(HttpResponse response) throws Exception {
      JSONObject json = parseResponseJson(response);
      checkResponseCode(json);
      // data is required here: getJSONObject throws JSONException when it is missing, whereas
      // ConfirmUpdatedSettingsRequest maps a missing data to null.
      return parseModificationFlags(json.getJSONObject("data"));
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      return new HttpGet(url);
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/settings/has-updated-settings";
   }
}
