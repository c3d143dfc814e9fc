/*
 * Drives the parent's entry screens against a server whose state the tests seed and read through
 * Parent.server.state. Each test builds a Parent, sometimes signs it up or registers its phone,
 * then builds activities, clicks their views and fills the phone number dialog through enter.
 * Server replies take effect later, so the tests poll with waitFor. Results are read from the next
 * started intent, the latest toast, the saved phone number, and the application's mode and login
 * state.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import static android.os.Looper.getMainLooper;
import static com.fenvarex.appdetox.dinnertime.control.ui.Screens.next;
import static com.fenvarex.testing.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.ChooseCountryActivity;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.common.phone.PhoneNumbers;
import com.fenvarex.appdetox.dinnertime.control.logic.Parent;
import com.fenvarex.appdetox.dinnertime.control.ui.IndexActivity;
import com.fenvarex.appdetox.dinnertime.control.ui.Screens;
import com.fenvarex.appdetox.dinnertime.control.ui.device.ControlActivity;
import com.fenvarex.appdetox.dinnertime.control.ui.misc.TutorialActivity;
import com.fenvarex.standin.ServerState;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The parent's way in: start screen, login dialog, reset link, link-device link, tutorial. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreApplication.class)
public class ParentLoginTest {

	/** The national part of the test numbers ("+1 202-555-1001"), as a parent types it. */
	static String typed(String number) {
		// The "^\\+1" branch matches only at the start, and every other non-digit is then dropped,
		// so "+1 202-555-1001" becomes "2025551001".
		return number.replaceAll("^\\+1|\\D", "");
	}

	/** Types the number into the phone number dialog on screen and presses OK. */
	static void enter(LoginActivity login, String number) {
		// Fragment transactions are committed later, so idling first lets the dialog opened by the
		// preceding click exist before the tag lookup.
		shadowOf(getMainLooper()).idle();
		PhoneNumberDialog dialog = (PhoneNumberDialog) login.getFragmentManager().findFragmentByTag("PhoneNumberDialog");
		dialog.phoneNumberField.setText(number);
		// Screens.press clicks OK on the latest alert dialog, which here must be this dialog's
		// own.
		Screens.press(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Returns the text of the last toast shown, which waitFor polls until the expected message
	 * appears.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startScreenSendsLoggedInParentToDeviceListAndOthersToLogin() throws Exception {
		// This Parent never signs up, so the start screen must treat it as logged out.
		Parent p = new Parent();
		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Idling 100 ms lets the start screen's queued routing run before its started intent is
		// read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent login = shadowOf(index).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen starts in a cleared task, and the start screen finishes itself.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(index.isFinishing());

		// After signUp, a new start screen routes to the device list instead.
		p.signUp();
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(ControlActivity.class.getName(), next(index));
	}

	@Test
	public void logInFromDialogRefusingEmptyAndInvalidNumbers() throws Exception {
		Parent p = new Parent();
		// The phone is registered on the server, so the final attempt with this number finds an
		// account.
		p.userId = p.logic.userService.registerPhone(p.number).userId;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Before every attempt the dialog is opened again through the login button.
		login.findViewById(R.id.login_button).performClick();
		// The refusals of the empty and the two-digit numbers are asserted without waitFor, so
		// they appear before any server reply.
		enter(login, "");
		assertEquals(p.app.getString(R.string.err_empty_phone_number), toast());
		login.findViewById(R.id.login_button).performClick();
		enter(login, "12");
		assertEquals(p.app.getString(R.string.err_invalid_phone_number), toast());
		login.findViewById(R.id.login_button).performClick();
		// A well-formed number with no account gets the user-not-found toast, and no screen is
		// started.
		enter(login, "2025550199");
		waitFor(() -> p.app.getString(R.string.err_resp_user_not_found).equals(toast()));
		assertNull(next(login));

		// the typed number stays when the country is changed
		login.findViewById(R.id.login_button).performClick();
		// Idled so that the dialog opened by the click exists before the lookup.
		shadowOf(getMainLooper()).idle();
		PhoneNumberDialog dialog = (PhoneNumberDialog) login.getFragmentManager().findFragmentByTag("PhoneNumberDialog");
		dialog.phoneNumberField.setText("202");
		dialog.getDialog().findViewById(R.id.et_country_code).performClick();
		// Tapping the country field starts ChooseCountryActivity for a result, and the reply is
		// fed back with the full_string and region extras.
		Intent choose = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(ChooseCountryActivity.class.getName(), choose.getComponent().getClassName());
		shadowOf(login).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putExtra("full_string", "United States (+1)").putExtra("region", "US"));
		shadowOf(getMainLooper()).idle();
		// Fetched again after the result, so the assertions read whichever fragment now holds the
		// tag.
		dialog = (PhoneNumberDialog) login.getFragmentManager().findFragmentByTag("PhoneNumberDialog");
		assertEquals("202", dialog.getPhoneNumber());
		assertEquals("United States (+1)", ((TextView) dialog.getDialog().findViewById(R.id.et_country_code)).getText().toString());

		// With the registered number the screen finishes into the device list, the app is in
		// CONTROL mode, and the full international number is saved.
		enter(login, typed(p.number));
		waitFor(() -> login.isFinishing());
		assertEquals(ControlActivity.class.getName(), next(login));
		assertEquals(ExperimentGroup.CONTROL, p.app.mode);
		assertEquals(p.number, PhoneNumbers.getSavedPhoneNumber(p.app));
		assertTrue(p.app.control.isLoggedIn());
	}

	@Test
	public void phoneNumberDialogOnAScreenWithoutListenerClosesOnCountryCodeTap() {
		// A plain Activity offers the dialog no country listener, so a tap on the country code can
		// only close the dialog.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PhoneNumberDialog dialog = PhoneNumberDialog.newInstance(-1, "United States (+1)", "");
		dialog.show(host.getFragmentManager(), "PhoneNumberDialog");
		shadowOf(getMainLooper()).idle();
		dialog.getDialog().findViewById(R.id.et_country_code).performClick();
		shadowOf(getMainLooper()).idle();
		// isAdded false shows that the fragment was removed and the dialog closed.
		assertFalse(dialog.isAdded());
	}

	@Test
	public void secondPhoneGetsResetLinkThatLogsIn() throws Exception {
		// A fresh Parent typing the first parent's number is sent a link by SMS instead of being
		// logged in, as the warning toast shows.
		Parent first = new Parent("first-phone").signUp();
		Parent second = new Parent();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_button).performClick();
		enter(login, typed(first.number));
		waitFor(() -> second.app.getString(R.string.warn_receive_sms_to_upd_info).equals(toast()));

		// The last SMS to that number is read as a URI, and Android's intent resolution must route
		// it to LoginActivity.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(first.server.state.lastSmsTo(first.number)));
		assertEquals(LoginActivity.class.getName(),
				second.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// Opened from the link, the login screen completes the login once the number is entered
		// again.
		LoginActivity reset = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
		enter(reset, typed(first.number));
		waitFor(() -> reset.isFinishing());
		assertEquals(ControlActivity.class.getName(), next(reset));
		// resetToken is null once login has succeeded.
		assertNull(reset.resetToken);
		assertTrue(second.app.control.isLoggedIn());
	}

	@Test
	public void registerAndLinkThroughLinkDeviceLink() throws Exception {
		Parent p = new Parent();
		// An owner id of 0 makes a device with no owner; its token is "t" followed by the device
		// id.
		ServerState.Device kid = p.child("kid tablet", 0);
		// Server state is written while holding its monitor, as the other tests here also do.
		synchronized (p.server.state) {
			p.server.state.linkTokens.put("t" + kid.deviceId, kid);
		}
		// The link is LINK_SCHEME plus "link-device/" plus the token, and it must resolve to
		// LinkParentActivity.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerState.LINK_SCHEME + "link-device/t" + kid.deviceId));
		assertEquals(LinkParentActivity.class.getName(), p.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		LinkParentActivity linking = Robolectric.buildActivity(LinkParentActivity.class, link).setup().get();
		// With a token present in the link, the link button starts out enabled.
		assertTrue(linking.findViewById(R.id.button_link).isEnabled());
		// Linking with the parent's national number sets the tablet's ownerId to the parent's
		// server user id and returns to the start screen.
		linking.phoneNumberInput.setText(typed(p.number));
		linking.findViewById(R.id.button_link).performClick();
		waitFor(() -> linking.isFinishing());
		assertEquals(IndexActivity.class.getName(), next(linking));
		assertEquals(p.server.state.usersByPhone.get(p.number).userId, kid.ownerId);
		assertEquals(ExperimentGroup.CONTROL, p.app.mode);

		// past the free edition's devices the link is refused with the excess-device notice
		p.child("two", kid.ownerId);
		p.child("three", kid.ownerId);
		// The parent now owns three devices: the linked tablet, "two" and "three". The fourth
		// device has no owner and gets its own token.
		ServerState.Device fourth = p.child("four", 0);
		synchronized (p.server.state) {
			p.server.state.linkTokens.put("t" + fourth.deviceId, fourth);
		}
		LinkParentActivity refused = Robolectric.buildActivity(LinkParentActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(ServerState.LINK_SCHEME + "link-device/t" + fourth.deviceId))).setup().get();
		refused.phoneNumberInput.setText(typed(p.number));
		refused.findViewById(R.id.button_link).performClick();
		// The refusal is recognised by the latest alert dialog containing excess_target_device_tv.
		// The device keeps owner 0 and the screen stays open.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.excess_target_device_tv) != null);
		assertEquals(0, fourth.ownerId);
		assertFalse(refused.isFinishing());

		// a child's device refuses the parent's links
		p.app.mode = ExperimentGroup.TARGET;
		// In TARGET mode the link screen finishes during setup and shows the same-device toast.
		assertTrue(Robolectric.buildActivity(LinkParentActivity.class, link).setup().get().isFinishing());
		assertEquals(p.app.getString(R.string.same_device_as_child_and_parent_error), toast());
	}

	@Test
	public void signUpTutorial() throws Exception {
		CoreApplication app = new Parent().app;
		// The shadow's SIM number and country give the tutorial the parent's own number to show on
		// its last page.
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setLine1Number("2025550123");
		shadowOf(phone).setSimCountryIso("us");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Sign-up opens the tutorial, which is then built by hand because Robolectric does not
		// start activities from intents.
		login.findViewById(R.id.signup_button).performClick();
		assertEquals(TutorialActivity.class.getName(), next(login));

		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_view_pager);
		ViewGroup dots = (ViewGroup) tutorial.findViewById(R.id.page_indicators);
		shadowOf(getMainLooper()).idle();
		// Four pages give four indicator dots, and the first dot starts out selected.
		assertEquals(4, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		assertEquals(app.getString(R.string.tutorial_title_dinner),
				((TextView) tutorial.findViewById(R.id.tutorial_title_view)).getText().toString());
		// On page index 3, "2025550123" with region "us" is shown as "+1 202-555-0123".
		pager.setCurrentItem(3);
		shadowOf(getMainLooper()).idle();
		assertTrue(dots.getChildAt(3).isSelected());
		assertEquals("Your phone number: +1 202-555-0123",
				((TextView) tutorial.findViewById(R.id.your_phone_number)).getText().toString());
		// Back moves one page back, to index 2, instead of closing the screen. The OK handler,
		// called with a null view, finishes the screen.
		tutorial.onBackPressed();
		assertEquals(2, pager.getCurrentItem());
		tutorial.onOkButton(null);
		assertTrue(tutorial.isFinishing());
	}
}
