/*
 * Stand-in for Google Cloud Messaging (play-services-gcm), the push service, which no public
 * registry serves as a jar. It hands out a registration id made from the sender id; no push
 * message ever arrives.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		return "stand-in-registration:" + senderIds[0];
	}
}
