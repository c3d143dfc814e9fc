/*
 * Lock levels, from ALLOWED through two alert stages to DENIED.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

public enum LockLevel
{
	ALLOWED,
	ALERT1,
	ALERT2,
	DENIED,
}
