/*
 * Pairs an application with raw icon bytes, which the notify requests Base64-encode into
 * smallIcon.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.net.client.apps;

import com.fenvarex.shared.objectmodel.LHApplication;

public final class AppWithIcon {
   public LHApplication application;
   byte[] icon;

   public AppWithIcon(LHApplication application, byte[] icon) {
      this.application = application;
      this.icon = icon;
   }
}
