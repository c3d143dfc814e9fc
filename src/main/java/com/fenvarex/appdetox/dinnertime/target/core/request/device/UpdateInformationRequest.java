/*
 * Posts a partial update of the device's registration, adding one key to the body for each
 * non-null field of a RegistrationUpdate. It returns null once the reply's code has been checked.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.device;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * Sends the fields of a registration update that are set, under the keys UserStateJson stores.
 */
public final class UpdateInformationRequest extends ApiRequest<Void> {
   private final RegistrationUpdate update;

   public UpdateInformationRequest(String url, String deviceUid, RegistrationUpdate update) {
      super(url, deviceUid);
      this.update = update;
   }

   @Override
   protected final Void parseResponse(HttpResponse response) throws Exception {
      checkResponseCode(parseResponseJson(response));
      return null;
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      // An update with every field null still posts, with the empty body {}.
      JSONObject body = new JSONObject();
      // Unboxing happens only after the null check, so false is sent as false and an unset field
      // is left out.
      if (update.adminMode != null) body.put("adminMode", update.adminMode.booleanValue());
      if (update.timeZone != null) body.put("timeZone", update.timeZone);
      // The enum goes by its constant name; for example, ScheduleType.TAKE_A_BREAK is sent as
      // "TAKE_A_BREAK".
      if (update.breakState != null) body.put("breakState", update.breakState.name());
      if (update.gcmId != null) body.put("gcmId", update.gcmId);
      if (update.baiduUserId != null) body.put("baiduUserId", update.baiduUserId);
      if (update.baiduChannelId != null) body.put("baiduChannelId", update.baiduChannelId);
      if (update.standBy != null) body.put("standBy", update.standBy.booleanValue());
      // Both version keys are written together; a null versionName is dropped by put, so only
      // versionCode goes out.
      if (update.version != null) {
         body.put("versionCode", update.version.versionCode);
         body.put("versionName", update.version.versionName);
      }
      return createJsonPost(url, body);
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/properties/update-information";
   }
}
