/*
 * A mutable pair of version code and version name, both set through the constructor.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.device;

/**
 * The installed app's version as the server is told it.
 */
public final class AppVersion {
   /**
    * Public and not final, so callers can change either field later.
    */
   public int versionCode;
   public String versionName;

   public AppVersion(int versionCode, String versionName) {
      this.versionCode = versionCode;
      this.versionName = versionName;
   }
}
