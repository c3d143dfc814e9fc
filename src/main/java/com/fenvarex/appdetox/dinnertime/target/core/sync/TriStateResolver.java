/*
 * PrefsDeviceState.isInteractive only acts on a true result, which turns interactive back on.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

public interface TriStateResolver {
	Boolean resolve(boolean interactiveRequest);
}
