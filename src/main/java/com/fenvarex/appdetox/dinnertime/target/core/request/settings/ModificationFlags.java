/*
 * Plain mutable holder of the server's change flags. Only conCheckInterval is set by the
 * constructor; the booleans start false and flagsVersion starts at 0 until filled in.
 */
package com.fenvarex.appdetox.dinnertime.target.core.request.settings;

/**
 * Which of the device's settings the server changed since they were last confirmed, under the
 * version that confirms them.
 */
public final class ModificationFlags {
   /** Seconds between connection checks while the server does not answer. */
   public int conCheckInterval;
   /**
    * The version number that ConfirmUpdatedSettingsRequest posts back once the flagged settings
    * have been applied.
    */
   public int flagsVersion;
   /** PACKAGES_CONFIGURATION: the application list. */
   public boolean appList;
   /** ALLOWED_APPLICATIONS: which applications are allowed. */
   public boolean restrictions;
   /** INCOMING_COMMANDS: the parent's commands. */
   public boolean schedules;
   /** USAGE_RESTRICTIONS: the daily usage limits. */
   public boolean usageChanged;
   /** BED_TIME. */
   public boolean bedTime;
   /** SCHOOL_TIME. */
   public boolean schoolTime;

   public ModificationFlags(int conCheckInterval) {
      this.conCheckInterval = conCheckInterval;
   }
}
