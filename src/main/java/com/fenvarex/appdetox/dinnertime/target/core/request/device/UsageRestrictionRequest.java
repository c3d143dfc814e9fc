/*
 * Fixes the shape of every usage restriction fetch: a GET to the built url, a check of the
 * response code, then parseData on the whole reply object. Subclasses supply only parseData and
 * the endpoint path, because both methods here are final.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.device;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * A GET of one of the device's usage restrictions; subclasses read the reply's data.
 */
public abstract class UsageRestrictionRequest<T> extends ApiRequest<T> {
   public UsageRestrictionRequest(String url, String deviceUid) {
      super(url, deviceUid);
   }

   protected abstract T parseData(JSONObject response) throws Exception;

   @Override
   protected final T parseResponse(HttpResponse response) throws Exception {
      JSONObject json = parseResponseJson(response);
      checkResponseCode(json);
      // parseData receives the whole reply object, not only its data, and runs only after
      // checkResponseCode has returned.
      return parseData(json);
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      return new HttpGet(url);
   }
}
