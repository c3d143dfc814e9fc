/*
 * Holds a Calendar set to the moment the instance is created.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

import java.util.Calendar;

public abstract class CalendarHolder<M extends LockMarker>
{
	public Calendar calendar = Calendar.getInstance();
}
