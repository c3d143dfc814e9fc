package com.fenvarex.appdetox.dinnertime.target.core.push;

import android.app.IntentService;
import android.os.Handler;
import android.widget.Toast;

import com.fenvarex.appdetox.dinnertime.target.core.TargetCore;
import com.fenvarex.debug.DebugFlags;

public abstract class PushIntentService extends IntentService {
	protected Handler mainHandler = new Handler();

	public PushIntentService(String name) {
		super(name);
	}

	/**
	 * Maps a push type name to one registrar call. Unknown names make valueOf throw and are
	 * dropped, as is any failure in the registrar, so a bad push never ends the service.
	 */
	public final void handlePush(TargetCore target, String typeString) {
		try {
			final PushType pushType = PushType.valueOf(typeString);
			if (DebugFlags.isDebug()) {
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
				target.pushRegistrar.updateFlags();
				break;
			case PING_REQUEST:
				target.pushRegistrar.answerPing();
				break;
			case LINKED_TO_PARENT:
				target.pushRegistrar.onLinkedToParent(false);
				break;
			case DEACTIVATE:
				target.pushRegistrar.deactivate();
				break;
			default:
				break;
			}
		} catch (IllegalArgumentException e) {
		} catch (Throwable e) {
		}
	}

}
