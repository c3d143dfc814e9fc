package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.util.SafeRunnable;

/**
 * Runs owner.registerGcm() through SafeRunnable's execute hook; the byte constructor argument is
 * ignored.
 */
final class ReconnectTask extends SafeRunnable {
   final ScheduleManager owner;

   private ReconnectTask(ScheduleManager owner) {
      this.owner = owner;
   }

   ReconnectTask(ScheduleManager owner, byte ignored) {
      this(owner);
   }

   @Override
   protected final void execute() throws Exception {
      this.owner.registerGcm();
   }
}
