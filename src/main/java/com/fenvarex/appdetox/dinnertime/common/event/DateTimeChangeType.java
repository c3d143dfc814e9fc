package com.fenvarex.appdetox.dinnertime.common.event;

/**
 * Constant names are stored as event values, so renaming one changes the stored value.
 */
public enum DateTimeChangeType {

  /**
   * Actual date and time was changed.
   */
  DATETIME,

  /**
   * Only the timezone was changed.
   */
  TIMEZONE
}
