/*
 * UpdateInformationRequest sends only the fields that are non-null, so the boxed Boolean fields
 * tell false apart from unset.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.device;

import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;

/**
 * A partial update of the device's registration: only the fields that are set are sent.
 */
public final class RegistrationUpdate {
   public Boolean adminMode;
   public String timeZone;
   public ScheduleType breakState;
   public String gcmId;
   public Boolean standBy;
   /**
    * When set, versionCode and versionName are sent together.
    */
   public AppVersion version;
   /** The Baidu push ids of the device, from Baidu's bind result. */
   public String baiduUserId;
   public String baiduChannelId;
}
