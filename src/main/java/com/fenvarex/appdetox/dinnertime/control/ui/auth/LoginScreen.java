/*
 * A BaseAlert whose target is LoginActivity. It keeps no state of its own, so saving writes
 * nothing and loadState reports false.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarex.appdetox.dinnertime.control.ui.BaseAlert;

/**
 * Opens LoginActivity with no setup step. saveState does nothing.
 */
public final class LoginScreen extends BaseAlert {

  @Override
  public final void saveState(Bundle savedState) {
  }

  @Override
  protected final boolean loadState(Bundle savedState) {
    return false;
  }

  @Override
  public final Class<? extends Activity> getActivityClass() {
    return LoginActivity.class;
  }
}
