/*
 * Receives Baidu push broadcasts and hands them to BaiduIntentService under a wake lock, which the
 * service releases through completeWakefulIntent. A message broadcast carries its payload as text
 * in "message_string", and a bind result carries it as bytes in "content". Both are repackaged as
 * an "isBind" flag plus a "json" extra, so the service can branch on one flag.
 */
package com.fenvarex.appdetox.dinnertime.target.core.push.baidu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class BaiduPushMessageReceiver extends WakefulBroadcastReceiver {
	/**
	 * setComponent retargets this same intent object, with the extras added in onReceive, at the
	 * service in this package.
	 */
	private static void forwardToService(Context context, Intent intent) {
		startWakefulService(context,
				intent.setComponent(new ComponentName(context.getPackageName(),
						BaiduIntentService.class.getName())));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getStringExtra("message_string");
			intent.putExtra("isBind", Boolean.FALSE);
			intent.putExtra("json", message);
			forwardToService(context, intent);
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			// The bind result is forwarded only for code 0, which is also the value used when the
			// extra is absent. Any other code drops it.
			int errorCode = intent.getIntExtra("error_msg", 0);
			if (errorCode == 0) {
				byte[] contentBytes = intent.getByteArrayExtra("content");
				if (contentBytes != null) {
					// new String(byte[]) decodes with the platform default charset.
					String content = new String(contentBytes);
					intent.putExtra("isBind", Boolean.TRUE);
					intent.putExtra("json", content);
					forwardToService(context, intent);
				}
			}
		}
	}
}
