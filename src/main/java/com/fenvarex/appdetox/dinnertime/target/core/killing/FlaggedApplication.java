/*
 * An LHApplication subclass with one public, mutable removed flag, set through the constructor.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import com.fenvarex.shared.objectmodel.LHApplication;

public final class FlaggedApplication extends LHApplication {

	public boolean removed;

	public FlaggedApplication(boolean removed) {
		this.removed = removed;
	}
}
