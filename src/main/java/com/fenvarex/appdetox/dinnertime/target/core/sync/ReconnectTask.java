/*
 * Wraps one ScheduleManager call as a SafeRunnable task, using the owner passed to the
 * constructor.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

import com.fenvarex.util.SafeRunnable;

/**
 * Runs owner.registerGcm() through SafeRunnable's execute hook.
 */
final class ReconnectTask extends SafeRunnable {
   /**
    * Set once by the constructor; read each time the task runs.
    */
   final ScheduleManager owner;

   ReconnectTask(ScheduleManager owner) {
      this.owner = owner;
   }

   @Override
   protected final void execute() throws Exception {
      this.owner.registerGcm();
   }
}
