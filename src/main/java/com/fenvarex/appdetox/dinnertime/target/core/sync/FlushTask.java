package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.util.SafeRunnable;

/**
 * Stores the shutdown time (the last time the core was seen running) through SafeRunnable's
 * execute hook; the byte constructor argument is ignored.
 */
final class FlushTask extends SafeRunnable {
   final ScheduleManager owner;

   private FlushTask(ScheduleManager owner) {
      this.owner = owner;
   }

   FlushTask(ScheduleManager owner, byte ignored) {
      this(owner);
   }

   @Override
   protected final void execute() throws Exception {
      this.owner.state.updateShutdownTime();
   }
}
