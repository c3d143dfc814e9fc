/*
 * Gives the child mode screens a two-argument creation hook. Both onCreate(Bundle, boolean) and
 * setUp end in super.onCreate(Bundle), so a screen may call either and then set its own content
 * view.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity;

import android.os.Bundle;

import com.fenvarex.shared.ui.activity.ApplicationBasedRemotelyKillableActivity;

/**
 * Base of the child mode screens. The screens call setUp or onCreate(Bundle, boolean) instead of
 * super.onCreate(Bundle): both names run the same creation, without setting a content view, so the
 * lock screens can still request window features after it.
 */
public class BaseActivity extends ApplicationBasedRemotelyKillableActivity {

    /**
     * @param lockScreen true for the lock screens, false for the linking screens
     */
    protected void onCreate(Bundle savedInstanceState, boolean lockScreen) {
        // Delegates to setUp, so a subclass that overrides setUp changes both entry points.
        setUp(savedInstanceState, lockScreen);
    }

    protected void setUp(Bundle savedInstanceState, boolean lockScreen) {
        // super, not this: the screens override onCreate(Bundle) and call this method from it.
        super.onCreate(savedInstanceState);
    }
}
