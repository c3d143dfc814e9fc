/*
 * Points every received intent at GcmIntentService in this package and starts it while holding a
 * wake lock; RESULT_OK tells an ordered broadcast that it was handled.
 */
package com.fenvarex.appdetox.dinnertime.target.core.push.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM broadcasts (RECEIVE and REGISTRATION) and hands them to GcmIntentService,
 * holding a wake lock until the service completes the intent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// setComponent changes the received intent itself, so the service gets the original action
		// and extras.
		startWakefulService(context,
				intent.setComponent(new ComponentName(context.getPackageName(),
						GcmIntentService.class.getName())));
		setResultCode(Activity.RESULT_OK);
	}
}
