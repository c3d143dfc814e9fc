/*
 * Fetches the device's pending commands with a GET and turns each one, in reply order, into the
 * Schedule subclass chosen by its name. Two of the names carry JSON text in parameters, which is
 * parsed a second time. The other names use only the id and the enqueue time. The result list is
 * built fresh on each parse.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.settings;

import com.fenvarex.appdetox.dinnertime.target.core.schedule.BedSchedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.BreakSchedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.CountedSchedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.DaySchedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.DinnerSchedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.RangedSchedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.Schedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;
import com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.ApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the commands waiting for the device, each as the schedule that applies it. Commands of
 * an unknown name are left out.
 */
public final class GetCommandsRequest extends ApiRequest<List<Schedule>> {
   public GetCommandsRequest(String url, String deviceUid) {
      super(url, deviceUid);
   }

   @Override
   protected final List<Schedule> parseResponse(HttpResponse response) throws Exception {
      JSONObject json = parseResponseJson(response);
      checkResponseCode(json);
      // data is required: getJSONArray throws JSONException when it is missing or is not an array,
      // so an empty queue has to come as [].
      JSONArray commands = json.getJSONArray("data");
      List<Schedule> result = new ArrayList<Schedule>();
      for (int i = 0; i < commands.length(); i++) {
         JSONObject command = commands.getJSONObject(i);
         long id = command.getLong("id");
         String name = command.getString("name");
         // The "" default only matters for the two names that parse parameters, where new
         // JSONObject("") throws JSONException and ends the whole parse.
         String parameters = command.optString("parameters", "");
         // Each schedule gets a one-item list holding the enqueue time, or -1 when enqueuedGmt is
         // missing; singletonList is immutable, so adding to it throws
         // UnsupportedOperationException.
         List<Long> timestamps = Collections.singletonList(command.optLong("enqueuedGmt", -1));
         // A name that matches no branch adds nothing, so commands with unknown names never reach
         // the result.
         if ("takeABreak".equals(name)) {
            // {"duration": minutes, "type": DINNER_TIME or TAKE_A_BREAK}
            JSONObject p = new JSONObject(parameters);
            // ScheduleType.valueOf throws IllegalArgumentException for a type that is not a
            // constant name, and that ends the whole parse, not just this command.
            result.add(new RangedSchedule(id, p.getLong("duration"), ScheduleType.valueOf(p.getString("type")), timestamps));
         } else if ("unbreak".equals(name)) {
            result.add(new BreakSchedule(id, timestamps));
         } else if ("exitAdminMode".equals(name)) {
            result.add(new BedSchedule(id, timestamps));
         } else if ("enhancedLockChanged".equals(name)) {
            result.add(new DinnerSchedule(id, timestamps));
         } else if ("linkedToParent".equals(name)) {
            result.add(new DaySchedule(id, timestamps));
         } else if ("killApplication".equals(name)) {
            // {"applicationId": the server's id of the application}
            result.add(new CountedSchedule(id, new JSONObject(parameters).getLong("applicationId"), timestamps));
         }
      }
      return result;
   }

   @Override
   protected final HttpRequestBase createRequest(String url) throws Exception {
      return new HttpGet(url);
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/commands/get-commands";
   }
}
