/*
 * Widens the platform Preference's protected notifyChanged to public, so code holding this
 * preference can make its list redraw it after changing what it shows; the three constructors only
 * pass through to the platform ones.
 */
package com.fenvarex.appdetox.dinnertime.common.ui.custom;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Preference that exposes notifyChanged() publicly so callers can refresh its display.
 */
public class NotifiablePreference extends Preference {
    public NotifiablePreference(Context context) {
        super(context);
    }

    public NotifiablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifiablePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }
}
