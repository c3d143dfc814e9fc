package com.fenvarex.appdetox.dinnertime.target.core.push.baidu;

import android.content.Intent;
import android.os.Bundle;

import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.push.PushIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduIntentService extends PushIntentService {
	public BaiduIntentService() {
		super(BaiduIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// BaiduPushMessageReceiver sets isBind: true for bind results, false for ordinary push
			// messages. Both carry their payload in the json extra.
			if (intent.getBooleanExtra("isBind", false)) {
				CoreManager targetCore = CoreManager.getInstance();
				if (targetCore != null) {
					// Only child (TARGET) mode records the Baidu user and channel ids. Other modes
					// ignore bind results.
					if (((CoreApplication) getApplication()).mode.equals(ExperimentGroup.TARGET)) {
						String responseString = intent.getStringExtra("json");
						try {
							JSONObject json = new JSONObject(responseString);
							JSONObject response = json.optJSONObject("response_params");
							if (response != null) {
								// getString throws if either id is missing, and the catch below
								// discards the whole bind result.
								String userId = response.getString("user_id");
								String channelId = response.getString("channel_id");
								targetCore.scheduleManager.registerBaidu(userId, channelId);
							} 
						} catch(IllegalArgumentException e) {
						} catch(Throwable e) {
						}
					}
				}
			} else {
				CoreManager targetCore = CoreManager.getInstance();				
				if (targetCore != null) {
					if (((CoreApplication) getApplication()).mode.equals(ExperimentGroup.TARGET)) {
						Bundle data = intent.getExtras();
						if (data != null && !data.isEmpty()) {
							// A missing json extra becomes "{}", so type falls back to "UNKNOWN",
							// which matches none of the calls in handlePush.
							String json = data.getString("json", "{}");
							
							try {
								JSONObject jsonObject = new JSONObject(json);
								String type = jsonObject.optString("type", "UNKNOWN");								
								handlePush(targetCore, type);
							} catch (JSONException e) {
							}
						}						
					} else {
						// Any message arriving outside child mode wipes the child's data.
						targetCore.scheduleManager.eraseData();						
					}
				}
			} 
		} finally {
			// Releases the wake lock taken by startWakefulService, on every path including
			// exceptions.
			BaiduPushMessageReceiver.completeWakefulIntent(intent);
		}		
	}
}
