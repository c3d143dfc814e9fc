/*
 * Pairs an application with its usage restrictions, kept as unparsed JSON text;
 * ListConsolidatedRequest defaults that text to "[]".
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps;

import com.fenvarex.shared.objectmodel.LHApplication;

public final class ApplicationRestrictions {
   public LHApplication application;
   public String restrictions;

   public ApplicationRestrictions(LHApplication application, String restrictions) {
      this.application = application;
      this.restrictions = restrictions;
   }
}
