/*
 * Reads startTime and endTime from the data object of the JSON answer into a BED_TIME
 * LHTimePeriodUsageRestriction. The parent UsageRestrictionRequest is given the server URL and the
 * device UID.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.device;

import com.fenvarex.shared.objectmodel.LHTimePeriodUsageRestriction;
import com.fenvarex.shared.web.error.ApiException;

import org.json.JSONObject;

/**
 * Fetches the device's bed time: start and end in minutes of the day, both 0 when none is set.
 */
public final class GetBedTimeRequest extends UsageRestrictionRequest<LHTimePeriodUsageRestriction> {
   public GetBedTimeRequest(String url, String deviceUid) {
      super(url, deviceUid);
   }

   @Override
   protected final LHTimePeriodUsageRestriction parseData(JSONObject response) throws Exception {
      JSONObject data = response.getJSONObject("data");
      LHTimePeriodUsageRestriction period = new LHTimePeriodUsageRestriction();
      period.type = LHTimePeriodUsageRestriction.Type.BED_TIME;
      // getInt throws when the field is missing, so an incomplete answer fails the request instead
      // of giving 0.
      period.startTime = data.getInt("startTime");
      // A bed time of 21:00 to 07:00 arrives as 1260 and 420, so the end can be smaller than the
      // start.
      period.endTime = data.getInt("endTime");
      return period;
   }

   @Override
   protected final String getEndpointPath() throws ApiException {
      return "api/client/v1/restrictions/get-bed-time";
   }
}
