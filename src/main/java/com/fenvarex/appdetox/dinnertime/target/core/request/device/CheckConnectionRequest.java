/*
 * Sends a GET to the check-connection path of the given server and returns nothing. The answer is
 * parsed as JSON and its response code is checked, so any failure shows up as an exception from
 * the request.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.device;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Asks a server address whether it answers; only success or failure counts.
 */
public final class CheckConnectionRequest extends ApiRequest<Void> {
   public CheckConnectionRequest(String url) {
      super(url);
   }

   @Override
   protected final Void parseResponse(HttpResponse response) throws Exception {
      // Nothing from the JSON is kept; what counts is whether parsing and the code check finish.
      checkResponseCode(parseResponseJson(response));
      return null;
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      // A plain GET without a body.
      return new HttpGet(url);
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/system/v1/settings/check-connection";
   }
}
