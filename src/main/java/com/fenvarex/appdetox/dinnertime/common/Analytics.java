/*
 * Thin static wrappers over the FlurryAgent analytics library that start and end a session for a
 * context and log named events, switching the agent to HTTPS before each session call.
 */
package com.fenvarex.appdetox.dinnertime.common;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

public class Analytics {

  static final String tag = Analytics.class.getSimpleName();

  public static void endSession(Context context){
    if(context != null){
      FlurryAgent.setUseHttps(true);
      FlurryAgent.onEndSession(context);
    }
  }

  public static void startSession(Context context, String apiKey){
    // Does nothing for a null context or an empty key, and exceptions from the agent are
    // swallowed.
    if(context != null && !TextUtils.isEmpty(apiKey)){
      try{
        FlurryAgent.setUseHttps(true);
        FlurryAgent.onStartSession(context, apiKey);
      }catch(Exception e){
      }
    }
  }

  public static void logEvent(String eventType){
    try{
      if(!TextUtils.isEmpty(eventType)){
        FlurryAgent.logEvent(eventType);
      } 
    }catch(Exception e){
    }
  }
 
}
