package com.fenvarex.appdetox.dinnertime.control.ui;

import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity base for screens built on the support library.
 *
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Bound to this activity, like the helpers of the other base activities.
     */
    private final Services services = new Services(this);
}
