/*
 * Posts a flags version to confirm that the settings it covered were applied, then reads any flags
 * still pending from the reply. The flags are parsed by the same parseModificationFlags that
 * HasUpdatedSettingsRequest uses.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.settings;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * Confirms the settings of one flags version as applied; the reply's data holds the flags still
 * left, or null when nothing is left.
 */
public final class ConfirmUpdatedSettingsRequest extends ApiRequest<ModificationFlags> {
   private final int flagsVersion;

   public ConfirmUpdatedSettingsRequest(String url, String deviceUid, int flagsVersion) {
      super(url, deviceUid);
      this.flagsVersion = flagsVersion;
   }

   @Override
   protected final ModificationFlags parseResponse(HttpResponse response) throws Exception {
      JSONObject json = parseResponseJson(response);
      checkResponseCode(json);
      // optJSONObject gives null both when data is missing and when it is not an object; either
      // way the caller gets null. HasUpdatedSettingsRequest instead requires data.
      JSONObject data = json.optJSONObject("data");
      return data == null ? null : parseModificationFlags(data);
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      // The body holds only the version; for example, 7 is sent as {"flagsVersion": 7}.
      return createJsonPost(url, new JSONObject().put("flagsVersion", flagsVersion));
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/settings/confirm-updated-settings";
   }
}
