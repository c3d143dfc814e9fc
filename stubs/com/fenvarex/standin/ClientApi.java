/*
 * Part of the stand-in server (see StandInServer).
 */
package com.fenvarex.standin;

final class ClientApi {

	private ClientApi() {
	}

	static void register(StandInServer server) {
	}
}
