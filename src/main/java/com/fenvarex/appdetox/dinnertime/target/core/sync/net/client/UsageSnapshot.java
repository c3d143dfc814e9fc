/*
 * Carries the daily usage minutes sent in the extras request header.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.net.client;

public final class UsageSnapshot {
   int minutes;
}
