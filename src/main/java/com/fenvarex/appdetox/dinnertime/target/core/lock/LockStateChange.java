/*
 * Pairs a lock level before and after an update so callers can ask whether it changed; hasChanged
 * compares enum identity.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

public final class LockStateChange
{
    private LockLevel previousState;
    LockLevel currentState;

    public LockStateChange(LockLevel previousState, LockLevel currentState)
    {
	this.previousState = previousState;
	this.currentState = currentState;
    }

    public final boolean hasChanged()
    {
	return currentState != previousState;
    }
}
