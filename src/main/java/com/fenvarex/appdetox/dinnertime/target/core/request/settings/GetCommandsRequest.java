package com.fenvarex.appdetox.dinnertime.target.core.request.settings;

import com.fenvarex.appdetox.dinnertime.target.core.schedule.ExitAdminModeCommand;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.UnbreakCommand;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.KillApplicationCommand;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.LinkedToParentCommand;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.EnhancedLockChangedCommand;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.TakeABreakCommand;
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
      JSONArray commands = json.getJSONArray("data");
      List<Schedule> result = new ArrayList<Schedule>();
      for (int i = 0; i < commands.length(); i++) {
         JSONObject command = commands.getJSONObject(i);
         long id = command.getLong("id");
         String name = command.getString("name");
         String parameters = command.optString("parameters", "");
         List<Long> timestamps = Collections.singletonList(command.optLong("enqueuedGmt", -1));
         if ("takeABreak".equals(name)) {
            // {"duration": minutes, "type": DINNER_TIME or TAKE_A_BREAK}
            JSONObject p = new JSONObject(parameters);
            result.add(new TakeABreakCommand(id, p.getLong("duration"), ScheduleType.valueOf(p.getString("type")), timestamps));
         } else if ("unbreak".equals(name)) {
            result.add(new UnbreakCommand(id, timestamps));
         } else if ("exitAdminMode".equals(name)) {
            result.add(new ExitAdminModeCommand(id, timestamps));
         } else if ("enhancedLockChanged".equals(name)) {
            result.add(new EnhancedLockChangedCommand(id, timestamps));
         } else if ("linkedToParent".equals(name)) {
            result.add(new LinkedToParentCommand(id, timestamps));
         } else if ("killApplication".equals(name)) {
            // {"applicationId": the server's id of the application}
            result.add(new KillApplicationCommand(id, new JSONObject(parameters).getLong("applicationId"), timestamps));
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
