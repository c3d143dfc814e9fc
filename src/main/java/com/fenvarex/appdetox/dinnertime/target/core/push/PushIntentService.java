package com.fenvarex.appdetox.dinnertime.target.core.push;

import android.app.IntentService;
import android.os.Handler;
import android.widget.Toast;

import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.util.DebugConfig;

public abstract class PushIntentService extends IntentService {
	protected Handler mainHandler = new Handler();

	public PushIntentService(String name) {
		super(name);
	}

	/**
	 * Maps a push type name to one call of the core: a full sync, a ping, the check whether the
	 * parent has linked, or the wipe. Unknown names make valueOf throw and are dropped, as is any
	 * failure in the core, so a bad push never ends the service.
	 */
	public final void handlePush(CoreManager core, String typeString) {
		try {
			final PushType pushType = PushType.valueOf(typeString);
			if (DebugConfig.isDebugAlertsEnabled()) {
				// onHandleIntent runs on a worker thread, so the debug toast is posted through
				// mainHandler instead of shown here.
				mainHandler.post(new Runnable() {
					@Override
					public final void run() {
						try {
							Toast.makeText(getApplication(),
									"Received PUSH msg: " + pushType,
									Toast.LENGTH_LONG).show();
						} catch (Throwable e) {
						}
					}
				});
			}
			switch (pushType) {
			case UPDATED_FLAGS:
				core.scheduleManager.applyModificationFlags(null);
				break;
			case PING_REQUEST:
				core.scheduleManager.pingServer();
				break;
			case LINKED_TO_PARENT:
				core.scheduleManager.isLinked();
				break;
			case DEACTIVATE:
				core.scheduleManager.eraseData();
				break;
			default:
				break;
			}
		} catch (IllegalArgumentException e) {
		} catch (Throwable e) {
		}
	}

}
