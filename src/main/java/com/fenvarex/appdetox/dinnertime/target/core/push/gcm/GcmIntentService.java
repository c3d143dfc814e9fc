/*
 * Handles GCM intents on the IntentService worker thread and always releases
 * GcmBroadcastReceiver's wake lock at the end. Registration intents only serve to finish a pending
 * unregister in ScheduleManager. Other intents are handled only in child mode, sorted by GCM
 * message type. A plain message goes to handlePush by its "type" extra. A deleted-messages notice,
 * whose individual pushes are no longer available, runs a full flag sync followed by a ping.
 */
package com.fenvarex.appdetox.dinnertime.target.core.push.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.push.PushIntentService;
import com.fenvarex.appdetox.dinnertime.target.core.sync.ScheduleManager;

public class GcmIntentService extends PushIntentService {
	public GcmIntentService() {
		super(GcmIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The finally block runs completeWakefulIntent even if a handler throws. Without it the
		// wake lock taken by the receiver would stay held.
		try {
			// REGISTRATION intents matter here only as unregister confirmations. onUnregistered
			// runs only when the "unregistered" extra is present and the core is in the
			// middle of unregistering.
			if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
				CoreManager targetCore = CoreManager.getInstance();
				if (targetCore != null) {
					String unregistered = intent
							.getStringExtra("unregistered");
					if (unregistered != null) {
						ScheduleManager pushRegistrar = targetCore.scheduleManager;
						if (pushRegistrar.isUnregistering()) {
							pushRegistrar.onUnregistered();
						}
					}
				}
			} else {
				CoreManager targetCore = CoreManager.getInstance();
				if (targetCore != null) {
					if (((CoreApplication) getApplication()).mode
							.equals(ExperimentGroup.TARGET)) {
						Bundle extras = intent.getExtras();
						GoogleCloudMessaging gcm = GoogleCloudMessaging
								.getInstance(this);
						String messageType;
						// Only the RECEIVE action gets a message type, and a missing
						// "message_type" means an ordinary message. Any other action leaves
						// messageType null, so neither branch below runs.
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
						// Absent or empty extras skip all handling, even for a deleted-messages
						// notice.
						if (extras != null && !extras.isEmpty()) {
							if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
									.equals(messageType)) {
								// A missing type becomes "UNKNOWN", which matches no call of
								// the core.
								handlePush(targetCore, extras.getString("type", "UNKNOWN"));
							} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
									.equals(messageType)) {
								// Failures are swallowed here, as in handlePush, so a failed sync
								// or ping does not crash the service. The sync runs before the
								// ping.
								try {
									targetCore.scheduleManager.applyModificationFlags(null);
									targetCore.scheduleManager.pingServer();
								} catch (IllegalArgumentException e) {
								} catch (Throwable e) {
								}
							}
						}
					} else {
						// Any message arriving outside child mode wipes the child's data.
						targetCore.scheduleManager.eraseData();						
					}
				}
			}
		} finally {
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
