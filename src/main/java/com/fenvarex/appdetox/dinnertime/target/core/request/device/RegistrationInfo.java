/*
 * Immutable fields holding everything RegisterDeviceRequest reads to build the registration body;
 * the constructor stores each argument as given.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.device;

import com.fenvarex.appdetox.dinnertime.common.Edition;
import com.fenvarex.appdetox.dinnertime.target.core.killing.FlaggedApplication;
import com.fenvarex.util.SystemInfo;

import java.util.List;

/**
 * What a device registers with: its uid, the name typed for it, its time zone id, whether it is a
 * device administrator, the edition, its hardware, its launchable applications and the app version.
 */
public final class RegistrationInfo {
   public final String deviceUid;
   public final String description;
   public final String timeZone;
   public final boolean adminMode;
   public final Edition edition;
   public final SystemInfo systemInfo;
   /**
    * The caller's list is stored without copying, so changes made to it later show up in any
    * request built afterwards; each entry becomes one applications item.
    */
   public final List<FlaggedApplication> applications;
   public final AppVersion version;

   public RegistrationInfo(String deviceUid, String description, String timeZone, boolean adminMode, Edition edition,
                           SystemInfo systemInfo, List<FlaggedApplication> applications, AppVersion version) {
      this.deviceUid = deviceUid;
      this.description = description;
      this.timeZone = timeZone;
      this.adminMode = adminMode;
      this.edition = edition;
      this.systemInfo = systemInfo;
      this.applications = applications;
      this.version = version;
   }
}
