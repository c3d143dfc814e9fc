/*
 * Shows short toasts by posting them to a handler on the main looper, so show can be called from
 * any thread. initHandler must run before either show call, because the handler starts out null.
 * Any failure while making or showing a toast is swallowed.
 */
package com.fenvarex.appdetox.dinnertime.common.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastPresenter implements MessageSink {

  static final String tag = ToastPresenter.class.getName();
  Context context;

  public ToastPresenter(Context context) {
    this.context = context;
  }

  /**
   * Stays null until initHandler runs, and both show methods dereference it.
   */
  private Handler handler = null;

  public final void initHandler() {
    this.handler = new Handler(Looper.getMainLooper());
  }

  @Override
  public final void show(final int messageRes) {
    handler.post(new Runnable() {
      @Override
      public final void run() {
        try {
          Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
        } catch (Throwable t){
        }
      }
    });
  }

  @Override
  public final void show(final String message) {
    handler.post(new Runnable() {
      @Override
      public final void run() {
        try {
          Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Throwable t){
        }
      }
    });
  }

}
