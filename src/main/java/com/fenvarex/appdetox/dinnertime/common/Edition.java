/*
 * Names two editions, DT_LITE and DT_PRO, and has no fields or methods.
 */
package com.fenvarex.appdetox.dinnertime.common;

public enum Edition {
    DT_LITE, DT_PRO;
}
