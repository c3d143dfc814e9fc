/*
 * Shows a user message given either as a string resource id or as text.
 */
package com.fenvarex.appdetox.dinnertime.common.toast;

public interface MessageSink{
  
  public void show(final int messageRes);
  
  public void show(final String message);

}
