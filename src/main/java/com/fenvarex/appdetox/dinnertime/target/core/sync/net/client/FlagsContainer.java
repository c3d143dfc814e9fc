/*
 * Holds parsed modification flags, null when absent or unparseable.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.net.client;

import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ModificationFlags;

public final class FlagsContainer {
   public ModificationFlags flags;
}
