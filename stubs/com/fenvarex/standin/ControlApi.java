/*
 * Part of the stand-in server (see StandInServer).
 */
package com.fenvarex.standin;

final class ControlApi {

	private ControlApi() {
	}

	static void register(StandInServer server) {
	}
}
