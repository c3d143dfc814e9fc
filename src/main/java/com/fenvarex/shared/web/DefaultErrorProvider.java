/*
 * Falls back to "Server error" when the server message is null or empty.
 */
package com.fenvarex.shared.web;

import android.text.TextUtils;

final class DefaultErrorProvider implements ErrorProvider
{
    @Override
    public final String resolveMessage(int code, String message) {
        return TextUtils.isEmpty(message) ? "Server error" : message;
    }
}
