/*
 * Posts one Event to the event endpoint, with its type as name and its value as parameters. It
 * returns null once the reply's code has been checked.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.device;

import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * Sends an event of the device for its parent, named as the parent reads it.
 */
public final class SendUserCommandRequest extends ApiRequest<Void> {
   private final Event event;

   public SendUserCommandRequest(String url, String deviceUid, Event event) {
      super(url, deviceUid);
      this.event = event;
   }

   @Override
   protected final Void parseResponse(HttpResponse response) throws Exception {
      // Nothing is read from the reply apart from its code.
      checkResponseCode(parseResponseJson(response));
      return null;
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      // A null value is sent as the empty string, so the parameters key is always present;
      // JSONObject.put would drop the key for a null.
      JSONObject body = new JSONObject().put("name", event.type)
            .put("parameters", event.value == null ? "" : event.value);
      return createJsonPost(url, body);
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/events/send-user-command";
   }
}
