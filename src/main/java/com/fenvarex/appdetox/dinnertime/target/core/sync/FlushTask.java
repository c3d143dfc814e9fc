package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.util.SafeRunnable;

/**
 * Flushes the owner's services through SafeRunnable's execute hook; the byte constructor argument
 * is ignored.
 */
final class FlushTask extends SafeRunnable {
   final SyncManager owner;

   private FlushTask(SyncManager owner) {
      this.owner = owner;
   }

   FlushTask(SyncManager owner, byte ignored) {
      this(owner);
   }

   @Override
   protected final void execute() throws Exception {
      this.owner.services.flush();
   }
}
