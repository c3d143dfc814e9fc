/*
 * Converts 20 dp to pixels as densityDpi / 160 × 20, rounded; at 480 dpi that gives 60.
 */
package com.fenvarex.appdetox.dinnertime.control.util;

import android.content.Context;

public final class DensityUtil {
    public static int dp20ToPx(Context context) {
        float px = context.getResources().getDisplayMetrics().densityDpi / 160f * 20f;
        return Math.round(px);
    }
}
