/*
 * Supplies user-facing text for server error codes. A non-empty message from the server is
 * returned unchanged, and only an empty or null one is replaced by a localized string resource
 * chosen by code. CoreTask sets an instance on every ApiRequest it executes, so the resolver keeps
 * the Android Context that getString needs.
 */
package com.fenvarex.appdetox.dinnertime.target.core.task;

import android.content.Context;
import android.text.TextUtils;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.shared.web.ErrorProvider;

public final class ErrorMessageResolver implements ErrorProvider {
    private Context context;

    public ErrorMessageResolver(Context context) {
        this.context = context;
    }

    @Override
    public final String resolveMessage(int code, String defaultMessage) {
        String message = defaultMessage;
        // TextUtils.isEmpty treats null and "" alike, so both trigger the lookup. A code not in
        // the switch returns the empty or null message unchanged.
        if (TextUtils.isEmpty(message)) {
            // Example: code 11003 with a null default yields the access-token-expired string,
            // while code 11003 with a server message returns that message untouched.
            switch (code) {
                case 11011:
                    message = context.getString(R.string.web_response_invalid_uid);
                    break;
                case 11006:
                    message = context.getString(R.string.web_response_invalid_password);
                    break;
                case 11005:
                    message = context.getString(R.string.web_response_access_token_invalid);
                    break;
                case 11004:
                    message = context.getString(R.string.web_response_auth_unknown_error);
                    break;
                case 11003:
                    message = context.getString(R.string.web_response_access_token_expired);
                    break;
                case 11002:
                    message = context.getString(R.string.web_response_permission_denied);
                    break;
                case 11001:
                    message = context.getString(R.string.web_response_not_authorized);
                    break;
                case 11007:
                    message = context.getString(R.string.web_response_invalid_login);
                    break;
                case 10004:
                    message = context.getString(R.string.web_response_incorrect_message_format);
                    break;
                case 10003:
                    message = context.getString(R.string.web_response_incorrect_media_type);
                    break;
                case 10005:
                    message = context.getString(R.string.web_response_incorrect_request_method);
                    break;
                case 12000:
                    message = context.getString(R.string.web_response_invalid_owner);
                    break;
                case 10002:
                    message = context.getString(R.string.web_response_incorrect_parameters);
                    break;
                case 10001:
                    message = context.getString(R.string.web_response_general_unknown_error);
                    break;
            }
        }
        return message;
    }
}
