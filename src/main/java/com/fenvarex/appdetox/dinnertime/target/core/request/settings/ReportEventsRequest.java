/*
 * Posts a batch of stored events under the device's uid, each event as its type, params and
 * timestamp. It returns null once the reply's code has been checked.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.settings;

import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.objectmodel.LHEvent;
import com.fenvarex.shared.web.error.ApiException;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports the device's stored client events (device started, running application changed).
 */
public final class ReportEventsRequest extends ApiRequest<Void> {
   /**
    * Kept for the body, where the uid is sent as deviceUID.
    */
   private final String deviceUid;
   private final List<LHEvent> events;

   public ReportEventsRequest(String url, String deviceUid, List<LHEvent> events) {
      super(url, deviceUid);
      this.deviceUid = deviceUid;
      this.events = events;
   }

   @Override
   protected final Void parseResponse(HttpResponse response) throws Exception {
      checkResponseCode(parseResponseJson(response));
      return null;
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      JSONArray list = new JSONArray();
      for (LHEvent event : events) {
         // A null params is dropped from that event's object by JSONObject.put rather than being
         // sent as null.
         list.put(new JSONObject().put("type", event.type).put("params", event.params)
               .put("timestamp", event.timestamp));
      }
      // An empty list still posts, with an empty events array.
      return createJsonPost(url, new JSONObject().put("deviceUID", deviceUid).put("events", list));
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/events/report-events";
   }
}
