/*
 * A mutable, serializable pair of start and end minute values.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.device;

import java.io.Serializable;

public final class TimeRange implements Serializable {
	public int startMinutes;
	public int endMinutes;

	public TimeRange(int startMinutes, int endMinutes) {
		this.startMinutes = startMinutes;
		this.endMinutes = endMinutes;
	}

	public boolean isEmpty() {
		// Empty whenever both ends are equal, e.g. (0,0) or (480,480); (1320,420) is not empty.
		return (startMinutes == 0 && endMinutes == 0) || startMinutes == endMinutes;
	}
}
