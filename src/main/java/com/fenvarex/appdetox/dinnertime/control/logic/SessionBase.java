/*
 * Calls the server with the access token held by the injected LogicContext. executeWithRelogin
 * runs a request; on a rejected-token error it logs in again with the saved phone number and
 * retries once. ensureLoggedIn does the same relogin up front when no token is held. If the
 * relogin fails, the token is cleared and LoggedOutException is thrown. runOnExecutor hands work
 * to the host's executor.
 */
package com.fenvarex.appdetox.dinnertime.control.logic;

import android.text.TextUtils;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.common.ErrorCode;
import com.fenvarex.appdetox.dinnertime.common.phone.PhoneNumbers;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.request.PhoneSimpleLoginRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiRequest;
import com.fenvarex.shared.web.error.ApiErrorException;
import com.fenvarex.shared.web.error.ApiException;

/**
 * Base for services that run authorized requests and restore the session
 * with the saved phone number when the server rejects the access token.
 */
public class SessionBase {

    static final String TAG = SessionBase.class.getName();
    /**
     * Service host that is injected to each service at creation.
     */
    protected LogicContext host;

    public SessionBase(LogicContext host) {
        this.host = host;
    }

    /**
     * Returns false instead of throwing: a missing saved phone, or any Throwable from the login
     * request, counts as failure. On success the returned token becomes the host's token.
     */
    private boolean relogin() {
        String phone = PhoneNumbers.getSavedPhoneNumber(host.getContext());
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            PhoneSimpleLoginRequest request = new PhoneSimpleLoginRequest(host.getServerUrl(), phone,
                    host.getDeviceUid());
            try {
                host.setAccessToken(request.execute());
                return true;
            } catch (Throwable ex) {
                return false;
            }
        }
    }

    private void logout() throws ApiException {
        host.setAccessToken(null);
        throw new LoggedOutException();
    }

    /**
     * Example with auto true: the first execute fails with the token-invalid code, relogin
     * succeeds, and the request runs again with the new token. If that also fails with the same
     * code, auto is now false, so the error is thrown. Other ApiExceptions are rethrown at once.
     * Events from request.commands reach the host only after a successful execute.
     */
    final <T> T executeWithRelogin(ControlApiRequest<T> request, boolean auto) throws ApiException {
        for (; ; ) {
            try {
                T result = request.execute();
                host.handleEvents(request.commands);
                return result;
            } catch (ApiException e) {
                // error 11005 triggers an automatic relogin
                if (!auto || !(e instanceof ApiErrorException) || ((ApiErrorException) e).code != ErrorCode.AUTH_ACCESS_TOKEN_INVALID.code) {
                    throw e;
                }

                if (relogin()) {
                    // only relogin once
                    auto = false;
                    request.setAuthToken(host.getAccessToken());
                } else {
                    // logout always throws, which ends the loop.
                    logout();
                }
            }
        }
    }

    protected final void ensureLoggedIn() throws AppException {
        if (host.getAccessToken() == null) {
            if (!relogin())
                logout();
        }
    }

    protected final void runOnExecutor(Runnable r) {
        host.getExecutor().execute(r);
    }
}
