/*
 * Drives the child-mode screens under Robolectric against the StandIn server: choosing child mode,
 * entering the parent's number on the link screen, the wait screen with its check-again and QR
 * fallback, the end of waiting once the parent redeems the link token, and the tablet intro. Each
 * test starts from a fresh device set up by ChildTestBase. A screen change is checked by taking
 * the next started Intent from the activity's shadow instead of really launching it. Work on the
 * core's background thread is awaited with settle or waitFor before anything is asserted. The
 * "sms_sent_num" preference, read by smsSent and written by waitScreen, decides which variant of
 * the wait screen appears.
 */
package com.fenvarex.appdetox.dinnertime.target.ui;

import static com.fenvarex.testing.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.common.SelectModeActivity;
import com.fenvarex.appdetox.dinnertime.control.logic.Parent;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.ActivateTabletActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.InitialActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.LinkDevToParentAccActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.QRCodeActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.TabletTutorialActivity;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.WaitModeActivity;
import com.fenvarex.standin.ServerState;
import com.fenvarex.task.Result;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Child mode from its first screen: linking by SMS, waiting, the QR code, the tablet intro. */
public class ChildLinkingTest extends ChildTestBase {

	/**
	 * Serves both as the number the link SMS goes to and as the Parent's own number, so the server
	 * can pair the two in waitEndsWhenTheParentOpensTheLink.
	 */
	static final String PARENT = "+49 30 12345678";

	/**
	 * Reads the count of link texts the app recorded in the default preferences, 0 when none was
	 * ever sent.
	 */
	int smsSent() {
		return PreferenceManager.getDefaultSharedPreferences(app).getInt("sms_sent_num", 0);
	}

	/**
	 * The count is written before the activity is built because the asserts below show it shapes
	 * the screen at creation: 1 keeps the resend button, 2 hides it and shows the manual link
	 * button; commit writes synchronously, so setup already sees the value.
	 */
	WaitModeActivity waitScreen(int smsSent) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sms_sent_num", smsSent).commit();
		return Robolectric.buildActivity(WaitModeActivity.class).setup().get();
	}

	@Test
	public void childModeLeadsToLinking() {
		Activity select = Robolectric.buildActivity(SelectModeActivity.class).setup().get();
		select.findViewById(R.id.kid_mode_button).performClick();
		// next consumes the started Intent, so a later call on the same activity returns the
		// following start or null.
		assertEquals(InitialActivity.class.getName(), name(next(select)));

		ActivityController<InitialActivity> initial = Robolectric.buildActivity(InitialActivity.class).setup();
		assertEquals(LinkDevToParentAccActivity.class.getName(), name(next(initial.get())));
		// Back from the link screen leaves child mode instead of opening it again
		initial.pause().resume();
		// The pause and resume stand for coming back from the link screen; the first screen must
		// finish and start nothing, which the null from next confirms.
		assertTrue(initial.get().isFinishing());
		assertNull(next(initial.get()));
	}

	@Test
	public void registeredDeviceWhoseLinkWasNotSentGoesToLinking() throws Exception {
		scheduleManager().registerDevice("Kid tablet");
		// Registration is allowed to reach the core and server first; a registered device that has
		// sent no link SMS still counts as not linked.
		settle();
		InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
		assertEquals(LinkDevToParentAccActivity.class.getName(), name(next(initial)));
	}

	@Test
	public void linkThisDevice() throws Exception {
		LinkDevToParentAccActivity link = Robolectric.buildActivity(LinkDevToParentAccActivity.class).setup().get();
		EditText number = (EditText) link.findViewById(R.id.phone_number_view);
		View send = link.findViewById(R.id.btn_send_sms);
		// Validation runs in order, empty number and then a too-short number, each only showing a
		// toast and leaving the screen open.
		send.performClick();
		assertEquals(app.getString(R.string.err_empty_phone_number), ShadowToast.getTextOfLatestToast());
		number.setText("12");
		send.performClick();
		assertEquals(app.getString(R.string.err_invalid_phone_number), ShadowToast.getTextOfLatestToast());
		assertFalse(link.isFinishing());

		((EditText) link.findViewById(R.id.phone_name_view)).setText("Ann's tablet");
		// Called directly to stand in for the country picker's answer on request code 1; the
		// full_string extra is what lands in the country code field.
		link.onActivityResult(1, Activity.RESULT_OK,
				new Intent().putExtra("full_string", "Germany (+49)").putExtra("region", "DE"));
		assertEquals("Germany (+49)", ((EditText) link.findViewById(R.id.country_code)).getText().toString());
		number.setText("030 12345678");
		send.performClick();
		// The SMS is sent off the main thread, so this polls until the screen finishes itself on
		// success.
		waitFor(link::isFinishing);

		assertTrue(ShadowToast.showedToast(app.getString(R.string.success_send_sms)));
		ServerState.Device device = device();
		assertEquals("Ann's tablet", device.description);
		// The server records the text under the number in international form without spaces:
		// country code +49 with national "030 12345678", its leading 0 dropped, gives
		// "+493012345678", and the text is exactly the link URL.
		assertEquals(scheduleManager().getLinkUrl(), server.state.lastSmsTo("+493012345678"));
		assertTrue(scheduleManager().isWaitMode());
		// The counter is now 1, the state that waitScreen(1) recreates in later tests.
		assertEquals(1, smsSent());
		assertEquals(ExperimentGroup.TARGET, app.mode);
		assertEquals(InitialActivity.class.getName(), name(next(link)));
		assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());

		// the child mode's first screen now waits for the parent
		InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
		// With wait mode on, the first screen routes to the wait screen instead of the link
		// screen.
		assertEquals(WaitModeActivity.class.getName(), name(next(initial)));
		// a resend keeps the registered name and hides it
		link = Robolectric.buildActivity(LinkDevToParentAccActivity.class).setup().get();
		// Opening the link screen again on a registered device hides the name field and refills
		// the number sent before.
		assertEquals(View.GONE, link.findViewById(R.id.device_name_layout).getVisibility());
		assertEquals("030 12345678", ((EditText) link.findViewById(R.id.phone_number_view)).getText().toString());
	}

	@Test
	public void waitModeResendCheckAgainAndQrCode() throws Exception {
		WaitModeActivity wait = waitScreen(1);
		// On this fresh device no link was requested yet, so the SMS-problem text only answers
		// with a toast.
		wait.findViewById(R.id.sms_problem_text).performClick();
		assertEquals(app.getString(R.string.text_no_link_sms_sent), ShadowToast.getTextOfLatestToast());

		String url = linkRequested(PARENT);
		// With one SMS sent the manual QR route stays hidden; it appears only from the second
		// send, as the twice screen shows.
		assertEquals(View.GONE, wait.findViewById(R.id.manual_link_button).getVisibility());
		wait.findViewById(R.id.resend_button).performClick();
		// The click starts a status check in the background; the test waits until it has started a
		// screen.
		waitFor(() -> shadowOf(wait).peekNextStartedActivity() != null);
		// The parent has not opened the link yet, so the check sends the child back to the link
		// screen and the wait screen stays open.
		assertEquals("not linked yet: send again", LinkDevToParentAccActivity.class.getName(), name(next(wait)));
		assertFalse(wait.isFinishing());

		// a turn of the screen during a check leaves no progress dialog open
		ActivityController<WaitModeActivity> turned = Robolectric.buildActivity(WaitModeActivity.class).setup();
		WaitModeActivity before = turned.get();
		before.findViewById(R.id.resend_button).performClick();
		turned.recreate();
		waitFor(() -> shadowOf(before).peekNextStartedActivity() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// After two sends the resend button goes away, the intro text switches, and the manual
		// button hands the link URL to the QR screen in the LINK_URL extra.
		WaitModeActivity twice = waitScreen(2);
		assertEquals(View.GONE, twice.findViewById(R.id.resend_button).getVisibility());
		assertEquals(app.getString(R.string.trouble_receiving_sms),
				((TextView) twice.findViewById(R.id.sms_intro_message)).getText().toString());
		twice.findViewById(R.id.manual_link_button).performClick();
		Intent qr = next(twice);
		assertEquals(url, qr.getStringExtra("LINK_URL"));

		QRCodeActivity code = Robolectric.buildActivity(QRCodeActivity.class, qr).setup().get();
		assertEquals(url, ((TextView) code.findViewById(R.id.link_url_text)).getText().toString());
		// The QR image is decoded back with zxing: the pixels are read row by row with stride w as
		// ARGB ints, turned into luminance and binarized, so the check is on the encoded content,
		// not merely on an image existing.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.qr_code_image)).getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		assertEquals(url, new QRCodeReader().decode(image).getText());
	}

	@Test
	public void waitEndsWhenTheParentOpensTheLink() throws Exception {
		String link = linkRequested(PARENT);
		WaitModeActivity wait = waitScreen(1);

		Parent parent = new Parent();
		parent.number = PARENT;
		parent.signUp();
		// The token is the last path segment of the link URL; for a URL ending in "/abc" it is
		// "abc".
		String token = link.substring(link.lastIndexOf('/') + 1);
		Result<Void> opened = Parent.await(cb -> parent.app.control.linkParent(parent.number, token, cb));
		// The parent side must report success before the child checks again.
		assertTrue(opened.isSuccess());

		// The resend button also checks again; now linked, the wait screen finishes and the core
		// starts the first screen from the application, which started finds.
		wait.findViewById(R.id.resend_button).performClick();
		waitFor(wait::isFinishing);
		Intent initial = started(InitialActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP makes Android remove the screens above an existing first screen
		// in the task.
		assertTrue((initial.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		InitialActivity linked = Robolectric.buildActivity(InitialActivity.class, initial).setup().get();
		assertEquals(app.getString(R.string.status_linked),
				((TextView) linked.findViewById(R.id.status_text)).getText().toString());
		// A linked first screen shows the linked status and forwards nowhere.
		assertNull("stays", next(linked));
		assertFalse(linked.isFinishing());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletIntroTutorialAndDemoVideo() {
		ActivityController<InitialActivity> initial = Robolectric.buildActivity(InitialActivity.class).setup();
		assertEquals(ActivateTabletActivity.class.getName(), name(next(initial.get())));

		ActivateTabletActivity intro = Robolectric.buildActivity(ActivateTabletActivity.class).setup().get();
		intro.findViewById(R.id.demo_video_button).performClick();
		Intent video = next(intro);
		assertEquals(OpenYouTubePlayerActivity.class.getName(), name(video));
		// The demo video opens as this ytv URI in OpenYouTubePlayerActivity; the tutorial's setup
		// button opens the same URI.
		assertEquals("ytv://2GDgJRRv3b8", video.getDataString());
		intro.findViewById(R.id.tutorial_button).performClick();
		assertEquals(TabletTutorialActivity.class.getName(), name(next(intro)));
		intro.findViewById(R.id.activate_button).performClick();
		Intent activate = next(intro);
		assertEquals(InitialActivity.class.getName(), name(activate));
		// back on the first screen, linking follows: the intro is not shown twice
		initial.newIntent(activate).resume();
		// Delivering the activate intent to the existing first screen through newIntent and resume
		// now forwards to linking.
		assertEquals(LinkDevToParentAccActivity.class.getName(), name(next(initial.get())));

		TabletTutorialActivity tutorial = Robolectric.buildActivity(TabletTutorialActivity.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_view_pager);
		LinearLayout dots = (LinearLayout) tutorial.findViewById(R.id.page_indicators);
		// Four tutorial pages, with one indicator dot per page.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		pager.setCurrentItem(2);
		// Runs what the page change posted to the main looper before the dots are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(dots.getChildAt(2).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		// Back steps one page back, here from 2 to 1, instead of leaving the tutorial.
		tutorial.onBackPressed();
		assertEquals(1, pager.getCurrentItem());
		// The button handlers are called directly with a null View, so they must not depend on
		// their argument.
		tutorial.onSetupButton(null);
		assertEquals("ytv://2GDgJRRv3b8", next(tutorial).getDataString());
		tutorial.onOkButton(null);
		assertEquals(InitialActivity.class.getName(), name(next(tutorial)));
		assertTrue(tutorial.isFinishing());
	}
}
