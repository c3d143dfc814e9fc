package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.util.SafeRunnable;

/**
 * Stores the shutdown time (the last time the core was seen running) through SafeRunnable's
 * execute hook.
 */
final class FlushTask extends SafeRunnable {
   final ScheduleManager owner;

   FlushTask(ScheduleManager owner) {
      this.owner = owner;
   }

   @Override
   protected final void execute() throws Exception {
      this.owner.state.updateShutdownTime();
   }
}
