/*
 * Fetches the device's daily usage limits with a GET and returns the reply's data array as JSON
 * text, in the shape UsageRestriction.fromJsonArray reads.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.device;

import com.fenvarex.shared.web.error.ApiException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the device's daily usage limits as JSON array text: [{"dayOfWeek", "minutes"}].
 */
public final class GetUsageRestrictionsRequest extends UsageRestrictionRequest<String> {
   public GetUsageRestrictionsRequest(String url, String deviceUid) {
      super(url, deviceUid);
   }

   @Override
   protected final String parseData(JSONObject response) throws Exception {
      JSONArray data = response.optJSONArray("data");
      // optJSONArray gives null when data is missing or is not an array, and both cases become the
      // text "[]", so the result can always be parsed as an array.
      return data == null ? "[]" : data.toString();
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/restrictions/get-usage-restrictions";
   }
}
