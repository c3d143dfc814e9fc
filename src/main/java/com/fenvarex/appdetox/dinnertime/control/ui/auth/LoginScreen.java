package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarex.appdetox.dinnertime.control.ui.BaseAlert;

/**
 * Opens LoginActivity with no setup step. onPrepare does nothing.
 */
public final class LoginScreen extends BaseAlert {

  @Override
  public final void onPrepare(Bundle savedState) {
  }

  @Override
  protected final boolean isSetupRequired(Bundle savedState) {
    return false;
  }

  @Override
  public final Class<? extends Activity> getActivityClass() {
    return LoginActivity.class;
  }
}
