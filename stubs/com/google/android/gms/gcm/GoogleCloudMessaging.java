/*
 * Stand-in for Google Cloud Messaging (play-services-gcm), the push service, which no public
 * registry serves as a jar. It hands out a registration id made from the sender id, and names
 * the message types that GcmIntentService tells apart; pushes arrive only as intents a test sends.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	/** message_type of an ordinary push message. */
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	/** message_type of the notice that the server deleted messages it could not deliver. */
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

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
