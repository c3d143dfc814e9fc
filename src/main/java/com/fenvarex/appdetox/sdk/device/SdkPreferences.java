/*
 * Opens one private SharedPreferences file through the context held in the given SdkConfig; every
 * call names the same file.
 */
package com.fenvarex.appdetox.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvarex.appdetox.config.SdkConfig;

final public class SdkPreferences {

    /** Get the shared preferences of the SDK. */
    public static SharedPreferences getPreferences(final SdkConfig config) {
        return config.context.getSharedPreferences(
                "com.fenvarex.appdetox.sdk", Context.MODE_PRIVATE);
    }

}
