/*
 * Posts the scheduleId of each given schedule under commandIds, confirming the commands they
 * carried out. It returns null once the reply's code has been checked.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.settings;

import com.fenvarex.appdetox.dinnertime.target.core.schedule.Schedule;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Confirms the commands the device applied, by id; the server then drops them.
 */
public final class ConfirmCommandsRequest extends ApiRequest<Void> {
   private final List<Schedule> schedules;

   public ConfirmCommandsRequest(String url, String deviceUid, List<Schedule> schedules) {
      super(url, deviceUid);
      this.schedules = schedules;
   }

   @Override
   protected final Void parseResponse(HttpResponse response) throws Exception {
      checkResponseCode(parseResponseJson(response));
      return null;
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      JSONArray ids = new JSONArray();
      // Ids keep the list's order, and duplicates are kept; an empty list sends an empty
      // commandIds array.
      for (Schedule schedule : schedules) {
         ids.put(schedule.scheduleId);
      }
      return createJsonPost(url, new JSONObject().put("commandIds", ids));
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/commands/confirm-commands";
   }
}
