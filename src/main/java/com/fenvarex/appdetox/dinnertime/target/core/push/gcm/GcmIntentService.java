package com.fenvarex.appdetox.dinnertime.target.core.push.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvarex.appdetox.dinnertime.common.AppFlavor;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.target.core.PushRegistrar;
import com.fenvarex.appdetox.dinnertime.target.core.TargetCore;
import com.fenvarex.appdetox.dinnertime.target.core.push.PushIntentService;

public class GcmIntentService extends PushIntentService {
	public GcmIntentService() {
		super(GcmIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// REGISTRATION intents matter here only as unregister confirmations. onUnregistered
			// runs only when the "unregistered" extra is present and the registrar is in the
			// middle of unregistering.
			if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
				TargetCore targetCore = TargetCore.getInstance();
				if (targetCore != null) {
					String registrationId = intent
							.getStringExtra("unregistered");
					if (registrationId != null) {
						PushRegistrar pushRegistrar = targetCore.pushRegistrar;
						if (pushRegistrar.isUnregistering()) {
							pushRegistrar.onUnregistered();
						}
					}
				}
			} else {
				TargetCore targetCore = TargetCore.getInstance();
				if (targetCore != null) {
					if (((CoreApplication) getApplication()).flavor
							.equals(AppFlavor.TARGET)) {
						Bundle extras = intent.getExtras();
						GoogleCloudMessaging gcm = GoogleCloudMessaging
								.getInstance(this);
						String messageType;
						// A RECEIVE without message_type counts as a normal message. Any other
						// action leaves messageType null, so nothing below fires.
						if ("com.google.android.c2dm.intent.RECEIVE".equals(intent
								.getAction())) {
							messageType = intent
									.getStringExtra("message_type");
							if (messageType == null) {
								messageType = GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE;
							}
						} else {
							messageType = null;
						}
						if (extras != null && !extras.isEmpty()) {
							if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
									.equals(messageType)) {
								// A missing type becomes "UNKNOWN", which matches no registrar
								// call.
								handlePush(targetCore, extras.getString("type", "UNKNOWN"));
							} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
									.equals(messageType)) {
								try {
									targetCore.pushRegistrar.updateFlags();
									targetCore.pushRegistrar.answerPing();
								} catch (IllegalArgumentException e) {
								} catch (Throwable e) {
								}
							}
						}
					} else {
						// Any message arriving in a non-TARGET flavor turns push off.
						targetCore.pushRegistrar.deactivate();						
					}
				}
			}
		} finally {
			// Releases the wake lock taken by GcmBroadcastReceiver, on every path.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
