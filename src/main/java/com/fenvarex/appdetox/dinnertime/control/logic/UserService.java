/*
 * Account and linking operations: phone registration, token login, binding the device uid to a
 * phone, link SMS and linked users. Each blocking method runs its request through
 * executeWithRelogin. Only linkUser calls ensureLoggedIn; the other token-carrying requests use
 * the host's current token as it is, possibly null. The Async methods wrap those calls in
 * CallbackTask on the host executor. requestToken and clearSession change the host's access token,
 * and registerPhone and clearSession change its current user.
 */
package com.fenvarex.appdetox.dinnertime.control.logic;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.request.LinkUserRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.request.ListLinkedUsersRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.account.PhoneDetails;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.request.PhoneLoginRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.request.RegisterPhoneRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.request.SendLinkSmsRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.request.SetPhoneUidRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.request.UnlinkUserRequest;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.AccountInfo;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.NotificationRecord;
import com.fenvarex.shared.web.error.ApiException;
import com.fenvarex.task.Operation;

import java.util.List;

public final class UserService extends SessionBase {

	public UserService(LogicContext host) {
		super(host);
	}

	/**
	 * Only checks that a token is present; the server does not validate it, so true can still be
	 * followed by a rejected-token error.
	 */
	public final boolean isLoggedIn() {
		return host.getAccessToken() != null;
	}

	/**
	 * Clears the user, then the token. After this, ensureLoggedIn in any service attempts a
	 * relogin with the saved phone.
	 */
	public final void clearSession() {
		host.setUser(null);
		host.setAccessToken(null);
	}

	public final AccountInfo registerPhone(final String number)
			throws AppException {
		// The host's device uid is sent with the number. The returned account becomes the current
		// user, and the access token is not changed here.
		final PhoneDetails details = new PhoneDetails(number, host.getDeviceUid(), "", "");
		final AccountInfo result = executeWithRelogin(new RegisterPhoneRequest(
				host.getServerUrl(),details), true);
		host.setUser(result);
		return result;
	}

    /**
     * Always sends linked and linker as true; call unlinkUser directly for other flags.
     */
    public final void unlinkUserAsync(final long userId, final Operation<Void> callback) {
        runOnExecutor(new CallbackTask<Void>(this, callback) {
            @Override
            protected final Void compute() throws Exception {
                unlinkUser(userId, true, true);
                return null;
            }
        });
    }

    /**
     * Passes the current token, possibly null. Recovery then relies on the server answering with
     * the rejected-token error that executeWithRelogin handles.
     */
    public final void unlinkUser(long userId, boolean linked, boolean linker) throws AppException {
        executeWithRelogin(new UnlinkUserRequest(host.getServerUrl(), host.getAccessToken(), userId, linked, linker),
                true);
    }

	public final void listLinkedUsersAsync(final Operation<List<NotificationRecord>> callback) {
		runOnExecutor(new CallbackTask<List<NotificationRecord>>(this, callback) {
			@Override
			protected final List<NotificationRecord> compute() throws Exception {
				return listLinkedUsers();
			}
		});
	}

	public final void registerPhoneAsync(final String number,
			final Operation<AccountInfo> callback) {
		runOnExecutor(new CallbackTask<AccountInfo>(this, callback) {
			@Override
			protected final AccountInfo compute() throws Exception {
				return registerPhone(number);
			}
		});
	}

	/**
	 * The only method here that calls ensureLoggedIn, so a missing token leads to a relogin or a
	 * LoggedOutException before the link request.
	 */
	public final void linkUser(final String phone, String verifyKey)
			throws AppException {
		ensureLoggedIn();

		executeWithRelogin(new LinkUserRequest(host.getServerUrl(), host.getAccessToken(), host.getDeviceUid(), phone,
				verifyKey), true);
	}

	public final void linkUserAsync(final String phone, final String verifyKey,
			final Operation<Void> callback) {
		runOnExecutor(new CallbackTask<Void>(this, callback) {
			@Override
			protected final Void compute() throws Exception {
				linkUser(phone, verifyKey);
				return null;
			}
		});
	}

	/**
	 * On success the returned string becomes the host's access token. Any ApiException clears the
	 * token before it is rethrown, so isLoggedIn is false after a failed attempt.
	 */
	public final String requestToken(String number) throws AppException {
		try {
			String result = executeWithRelogin(new PhoneLoginRequest(
					host.getServerUrl(), number, host.getDeviceUid()), true);
			host.setAccessToken(result);
			return result;
		} catch (ApiException e) {
			host.setAccessToken(null);
			throw e;
		}
	}

	public final void requestTokenAsync(final String number,
			final Operation<String> callback) {
		runOnExecutor(new CallbackTask<String>(this, callback) {
			@Override
			protected final String compute() throws Exception {
				return requestToken(number);
			}
		});
	}

	public final void setPhoneUid(String number, String verifyKey)
			throws AppException {

		// Sends the number, device uid and verify key without any access token.
		executeWithRelogin(new SetPhoneUidRequest(host.getServerUrl(), number,
				host.getDeviceUid(), verifyKey), true);
	}

	public final void setPhoneUidAsync(final String number,
			final String verifyKey, final Operation<Void> callback) {
		runOnExecutor(new CallbackTask<Void>(this, callback) {
			@Override
			protected final Void compute() throws Exception {
				setPhoneUid(number, verifyKey);
				return null;
			}
		});
	}

	/**
	 * Like unlinkUser, this does not call ensureLoggedIn first.
	 */
	public final void sendLinkSms(String number) throws AppException {
		executeWithRelogin(
				new SendLinkSmsRequest(host.getServerUrl(), host
						.getAccessToken(), number), true);
	}

	public final void sendLinkSmsAsync(final String number,
			final Operation<Void> callback) {
		runOnExecutor(new CallbackTask<Void>(this, callback) {
			@Override
			protected final Void compute() throws Exception {
				sendLinkSms(number);
				return null;
			}
		});
	}

	/**
	 * Returns the server's list directly. Unlike ItemService.listItems, nothing is cached.
	 */
	public final List<NotificationRecord> listLinkedUsers() throws AppException {
        return executeWithRelogin(new ListLinkedUsersRequest(host.getServerUrl(), host.getAccessToken()), true);
	}

}
