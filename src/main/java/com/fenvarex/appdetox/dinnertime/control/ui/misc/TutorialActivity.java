/*
 * Reuses the tablet tutorial's screens and overrides only the OK handler, so ending the tutorial
 * just finishes this activity with no other state change.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.view.View;

import com.fenvarex.appdetox.dinnertime.target.ui.activity.TabletTutorialActivity;

/**
 * The sign-up tutorial that TutorialAlert opens from the login screen: the tablet tutorial's
 * pages, whose OK goes back to the login screen.
 */
public class TutorialActivity extends TabletTutorialActivity {

    /** Bound through android:onClick in activity_tutorial: back to the login screen. */
    @Override
    public void onOkButton(View v) {
        finish();
    }
}
