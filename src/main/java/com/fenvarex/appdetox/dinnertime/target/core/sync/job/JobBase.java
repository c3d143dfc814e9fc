/*
 * Gives jobs a public context field that attachContext fills, so subclasses can read it.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.job;

import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;

public abstract class JobBase implements Job {
   public DeviceContext context;

   @Override
   public final void attachContext(DeviceContext context) {
      this.context = context;
   }
}
