package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.util.SafeRunnable;

/**
 * Runs owner.reconnect() through SafeRunnable's execute hook; the byte constructor argument is
 * ignored.
 */
final class ReconnectTask extends SafeRunnable {
   final SyncManager owner;

   private ReconnectTask(SyncManager owner) {
      this.owner = owner;
   }

   ReconnectTask(SyncManager owner, byte ignored) {
      this(owner);
   }

   @Override
   protected final void execute() throws Exception {
      this.owner.reconnect();
   }
}
