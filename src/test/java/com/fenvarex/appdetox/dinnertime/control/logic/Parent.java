/*
 * Test helper for one parent's phone: it points the application at the server from
 * StandIn.pointApp(), then takes the app's LogicManager or builds a new one for another device
 * uid. It can register and log in a number, add child devices straight into the server state, and
 * wait on the main looper for asynchronous results. Each instance gets a new phone number from a
 * static counter, so parents in one test never share a number.
 */
package com.fenvarex.appdetox.dinnertime.control.logic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.phone.PhoneNumbers;
import com.fenvarex.standin.ServerState;
import com.fenvarex.standin.StandInServer;
import com.fenvarex.task.Operation;
import com.fenvarex.task.Result;
import com.fenvarex.testing.StandIn;

import org.robolectric.RuntimeEnvironment;

/** A parent's phone in the tests: the logic as CoreApplication builds it, on the stand-in server. */
public final class Parent {

	/**
	 * Static, so the count keeps growing across instances; the first Parent gets the suffix 1001.
	 */
	private static int numbers;

	public final StandInServer server;
	public final CoreApplication app;
	public final LogicManager logic;
	public String number = "+1 202-555-" + (1000 + ++numbers);
	public long userId;

	/** The phone the app runs on. */
	public Parent() throws Exception {
		server = StandIn.pointApp();
		app = (CoreApplication) RuntimeEnvironment.getApplication();
		// Reuses the logic the application built, so the test and the app's control layer share
		// one LogicManager.
		logic = app.control.logic;
	}

	/** Another phone, with its own device uid (a new start of the logic). */
	public Parent(String deviceUid) throws Exception {
		server = StandIn.pointApp();
		app = (CoreApplication) RuntimeEnvironment.getApplication();
		// Must be written before the LogicManager below is built, since that instance reads it as
		// its device uid.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("core.device_uid", deviceUid).commit();
		logic = new LogicManager(app);
	}

	/** Registers the number, logs in and keeps the number, as the login screen does. */
	public Parent signUp() throws Exception {
		// registerPhone supplies the userId that child() and the tests compare against;
		// requestToken then logs in, and the saved number is what the logic later uses to log in
		// again by itself.
		userId = logic.userService.registerPhone(number).userId;
		logic.userService.requestToken(number);
		PhoneNumbers.savePhoneNumber(app, number);
		return this;
	}

	/** A child's device as the child's side leaves it once linked to this parent (0: not linked). */
	public ServerState.Device child(String description, long ownerId) {
		// Holds the state's lock so that the id, the record and the map entry are made as one step
		// for other code that synchronizes on the state.
		synchronized (server.state) {
			ServerState.Device device = new ServerState.Device();
			device.deviceId = server.state.nextId();
			// The uid follows from the id, e.g. id 7 gives child-7, so uids stay distinct.
			device.uid = "child-" + device.deviceId;
			device.description = description;
			device.timeZone = "Europe/Berlin";
			// ownerId 0 leaves the device unlinked until a link token sets the owner.
			device.ownerId = ownerId;
			server.state.devices.put(device.deviceId, device);
			return device;
		}
	}

	/** Waits for an asynchronous call's result on the main looper. */
	public static <T> Result<T> await(java.util.function.Consumer<Operation<T>> call) throws InterruptedException {
		// A one-element array gives the anonymous Operation a place to store the result that the
		// waiting loop can read.
		final Object[] box = new Object[1];
		call.accept(new Operation<T>() {
			@Override
			protected void onResult(Result<T> result) {
				box[0] = result;
			}
		});
		// Operations posts results to the main looper, so the loop idles it up to 1000 times with
		// 10 ms sleeps, at least ten seconds in all; if no result arrives, null is returned.
		for (int i = 0; box[0] == null && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		@SuppressWarnings("unchecked")
		Result<T> result = (Result<T>) box[0];
		return result;
	}
}
