/*
 * Empty class that CalendarHolder uses to bound its type parameter.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

public final class LockMarker
{
}
