/*
 * Base for the device's API requests, layered on the shared ApiRequest. It names the device-uid
 * auth header and turns a status-line response into an HttpStatusException. When a UsageSnapshot
 * is set, it adds an extras header carrying the daily usage minutes. Before the shared
 * response-code check, it reads modification flags from a CLIENT-typed extras object into
 * modificationFlags. Subclasses supply the endpoint path, the HTTP request and the body parsing.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.net.client;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ModificationFlags;
import com.fenvarex.shared.web.error.HttpStatusException;

import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<T> extends com.fenvarex.shared.web.ApiRequest<T> {
   private static final String TAG = ApiRequest.class.getName();
   /**
    * While this is null, prepareRequest sends no extras header.
    */
   private UsageSnapshot usage = null;
   /**
    * Stays null unless a response carries CLIENT extras. In that case it holds a container whose
    * flags are still null if modificationFlags is absent or fails to parse.
    */
   public FlagsContainer modificationFlags = null;

   public ApiRequest(String url) {
      super(url);
   }

   public ApiRequest(String url, String deviceUid) {
      super(url, deviceUid);
   }

   /**
    * Throws JSONException if connectionCheckInterval, flags or flagsVersion is missing; each
    * individual flag defaults to false.
    */
   public static ModificationFlags parseModificationFlags(JSONObject json) throws JSONException {
      ModificationFlags flags = new ModificationFlags(json.getInt("connectionCheckInterval"));
      JSONObject flagValues = json.getJSONObject("flags");
      flags.flagsVersion = json.getInt("flagsVersion");
      flags.appList = flagValues.optBoolean("PACKAGES_CONFIGURATION", false);
      flags.restrictions = flagValues.optBoolean("ALLOWED_APPLICATIONS", false);
      flags.schedules = flagValues.optBoolean("INCOMING_COMMANDS", false);
      flags.usageChanged = flagValues.optBoolean("USAGE_RESTRICTIONS", false);
      flags.bedTime = flagValues.optBoolean("BED_TIME", false);
      flags.schoolTime = flagValues.optBoolean("SCHOOL_TIME", false);
      return flags;
   }

   @Override
   protected final T parseStatusResponse(StatusLine statusLine) throws Exception {
      throw new HttpStatusException(statusLine.getStatusCode());
   }

   @Override
   protected final String getAuthHeaderName() {
      return "x-fenvarex-lh-device-uid";
   }

   @Override
   protected final void prepareRequest(HttpRequestBase request) throws Exception {
      if (this.usage != null) {
         JSONObject extras = new JSONObject();
         extras.put("dailyAstMinutes", this.usage.minutes);
         String extrasJson = extras.toString();
         // The limit is tested against half the string length. For example, a 9000-character JSON
         // gives 4500 and throws, while 8000 characters gives 4000 and passes.
         if (extrasJson.length() / 2 > 4096) {
            throw new AppException("Extras header is too large");
         }

         request.setHeader(new BasicHeader("x-fenvarex-lh-client-extras", extrasJson));
      }

   }

   @Override
   public final void checkResponseCode(JSONObject response) throws Exception {
      JSONObject extras = response.optJSONObject("extras");
      if (extras != null && "CLIENT".equals(extras.optString("type"))) {

         this.modificationFlags = new FlagsContainer();

         // A parse failure leaves the container in place with null flags, and the superclass check
         // below still runs.
         try {
            JSONObject flags = extras.optJSONObject("modificationFlags");
            if (flags != null) {
               this.modificationFlags.flags = parseModificationFlags(flags);
            }
         } catch (JSONException e) {
         }
      }

      super.checkResponseCode(response);
   }
}
