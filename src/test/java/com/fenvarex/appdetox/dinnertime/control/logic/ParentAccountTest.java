/*
 * Robolectric tests of the parent's account flows, run through CoreApplication's control object
 * and its LogicManager against the server from StandIn.pointApp(). They cover registering and
 * logging in, staying logged in across a restart or a lost session, linking a child device by
 * token, moving a number to a new phone, and linking and unlinking a second parent. Refusals are
 * checked by the numeric code of ApiErrorException, and links sent by SMS are read back from the
 * server state.
 */
package com.fenvarex.appdetox.dinnertime.control.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.phone.PhoneNumbers;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.AccountInfo;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.NotificationRecord;
import com.fenvarex.standin.ServerState;
import com.fenvarex.shared.web.error.ApiErrorException;
import com.fenvarex.task.Result;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The parent's account jobs, through the logic as the app builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreApplication.class)
public class ParentAccountTest {

	/**
	 * Runs a call that must fail and returns the ApiErrorException code; any other exception
	 * propagates, and a call that succeeds fails the test, so the final return is never reached.
	 */
	static int refusal(Callable<?> call) throws Exception {
		try {
			call.call();
		}
		catch (ApiErrorException e) {
			return e.code;
		}
		fail("not refused");
		return 0;
	}

	/**
	 * Keeps what follows the last slash of the last SMS sent to the number, e.g. an SMS ending in
	 * reset-phone-uid/abc gives abc.
	 */
	static String linkIn(ServerState state, String number) {
		String sms = state.lastSmsTo(number);
		return sms.substring(sms.lastIndexOf('/') + 1);
	}

	@Test
	public void registerLogInAndStayLoggedInAfterRestart() throws Exception {
		Parent p = new Parent();
		// an unknown number is refused with the code after which the screens register it
		assertEquals(11007, refusal(() -> p.logic.userService.requestToken(p.number)));
		// register and login report through an Operation on the main looper, hence Parent.await.
		Result<AccountInfo> account = Parent.await(cb -> p.app.control.register(p.number, cb));
		assertEquals(p.number, account.getValue().displayName);
		Result<String> token = Parent.await(cb -> p.app.control.login(p.number, cb));
		assertNotNull(token.getValue());
		assertTrue(p.app.control.isLoggedIn());

		// a new start reads the saved account and token back
		assertTrue(new LogicManager(p.app).userService.isLoggedIn());

		// logout must also clear the saved state, since a fresh LogicManager built afterwards is
		// not logged in either.
		p.app.control.logout();
		assertFalse(p.app.control.isLoggedIn());
		assertFalse(new LogicManager(p.app).userService.isLoggedIn());
	}

	@Test
	public void silentReloginWhenTheServerAnswers11005() throws Exception {
		Parent p = new Parent().signUp();
		p.child("tablet", p.userId);
		// Asks for a fresh token, then deletes it from the server's sessions so the next call
		// meets a lost session.
		String token = p.logic.userService.requestToken(p.number);
		synchronized (p.server.state) {
			p.server.state.sessions.remove(token);
		}
		// listItems still succeeds because the logic logs in again with the saved number, so the
		// device is listed and the user stays logged in.
		assertEquals(1, p.logic.itemService.listItems().size());
		assertTrue(p.logic.userService.isLoggedIn());

		// without a saved number the session ends
		PreferenceManager.getDefaultSharedPreferences(p.app).edit().remove("phone_number").commit();
		synchronized (p.server.state) {
			// Every session of the user is removed, not just the last token, so no valid token is
			// left.
			p.server.state.sessions.values().removeIf(user -> user.userId == p.userId);
		}
		// Clearing the cache forces listItems to go to the server instead of answering from the
		// store.
		p.logic.dataStore.clear();
		try {
			p.logic.itemService.listItems();
			fail();
		}
		catch (LoggedOutException e) {
			// With no number to log in again with, the logic throws LoggedOutException and the
			// user is logged out.
			assertFalse(p.logic.userService.isLoggedIn());
		}
	}

	@Test
	public void linkToAccountWithToken() throws Exception {
		Parent p = new Parent().signUp();
		ServerState.Device device = p.child("kid phone", 0);
		synchronized (p.server.state) {
			// The link token is keyed on the device id, e.g. token-5 for device 5.
			p.server.state.linkTokens.put("token-" + device.deviceId, device);
		}
		Result<Void> linked = Parent.await(cb -> p.app.control.linkParent(p.number, "token-" + device.deviceId, cb));
		assertTrue(linked.isSuccess());
		// Linking sets the owner on the server's own device record, which the test holds.
		assertEquals(p.userId, device.ownerId);
		assertEquals("kid phone", p.logic.itemService.listItems().get(0).name);
		// a used token is refused
		assertEquals(10006, refusal(() -> {
			// Using the same token again is refused with 10006, the code a wrong token also gets
			// below.
			p.logic.userService.linkUser(p.number, "token-" + device.deviceId);
			return null;
		}));
	}

	@Test
	public void resetPhoneUidWithToken() throws Exception {
		// first runs its own LogicManager with the uid first-phone, so the app's logic used by
		// second counts as a different phone for the same number.
		Parent first = new Parent("first-phone").signUp();
		Parent second = new Parent();
		second.number = first.number;
		// the number is registered from another phone: refused, and the number gets a reset link
		assertEquals(11011, refusal(() -> second.logic.userService.requestToken(first.number)));
		String sms = first.server.state.lastSmsTo(first.number);
		assertTrue(sms.startsWith(ServerState.LINK_SCHEME + "reset-phone-uid/"));

		// A wrong token is refused before the token from the SMS is used.
		assertEquals(10006, refusal(() -> {
			second.logic.userService.setPhoneUid(first.number, "wrong");
			return null;
		}));
		// The token comes from the SMS that the 11011 refusal left for the number.
		Result<Void> reset = Parent.await(cb -> second.app.control.resetPhoneUid(first.number,
				linkIn(first.server.state, first.number), cb));
		assertTrue(reset.isSuccess());
		// After the reset the new phone gets a token, and the first phone is now the one refused.
		assertNotNull(second.logic.userService.requestToken(first.number));
		assertEquals(11011, refusal(() -> first.logic.userService.requestToken(first.number)));
	}

	@Test
	public void sendLinkSmsThenListAndUnlinkLinkedUsers() throws Exception {
		// a owns a tablet, and b is a second parent on a phone with its own uid.
		Parent a = new Parent().signUp();
		a.child("a's tablet", a.userId);
		Parent b = new Parent("phone-b").signUp();
		a.logic.userService.sendLinkSms(b.number);
		assertTrue(a.server.state.lastSmsTo(b.number).startsWith(ServerState.LINK_SCHEME + "link-device/"));
		// b completes the link with the token from the link-device SMS that a sent.
		b.logic.userService.linkUser(b.number, linkIn(b.server.state, b.number));

		List<NotificationRecord> linked = a.logic.userService.listLinkedUsers();
		assertEquals(1, linked.size());
		assertEquals(b.userId, linked.get(0).userId);
		assertTrue(linked.get(0).linked);
		// b's list shows a's tablet, but not as owned by b.
		assertFalse(b.logic.itemService.listItems().get(0).owned);

		// Unlinking from a's side ends the link for both parents, as both lists become empty.
		a.logic.userService.unlinkUser(b.userId, true, true);
		assertTrue(a.logic.userService.listLinkedUsers().isEmpty());
		assertTrue(b.logic.userService.listLinkedUsers().isEmpty());
	}

	@Test
	public void phoneNumbersFormattedForRegion() {
		// Formatting returns the number in international form for the given region, or null with a
		// toast: an empty input and one too short to be valid each show their own message.
		CoreApplication app = (CoreApplication) org.robolectric.RuntimeEnvironment.getApplication();
		assertEquals("+1 650-253-0000", PhoneNumbers.formatPhoneNumber("(650) 253-0000", "US", app));
		assertEquals("+44 20 7031 3000", PhoneNumbers.formatPhoneNumber("020 7031 3000", "GB", app));
		assertNull(PhoneNumbers.formatPhoneNumber("", "US", app));
		assertEquals(app.getString(R.string.err_empty_phone_number), ShadowToast.getTextOfLatestToast());
		assertNull(PhoneNumbers.formatPhoneNumber("12", "US", app));
		assertEquals(app.getString(R.string.err_invalid_phone_number), ShadowToast.getTextOfLatestToast());
	}
}
