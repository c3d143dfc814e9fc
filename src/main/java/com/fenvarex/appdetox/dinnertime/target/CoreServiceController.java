package com.fenvarex.appdetox.dinnertime.target;

import android.content.Context;
import android.content.Intent;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.CoreCallback;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.android.CoreService;

/**
 * Manages the core service
 * 
 */
public final class CoreServiceController implements CoreCallback {
	private Context context;

	public CoreServiceController(Context context) {
		this.context = context;
	}

	/**
	 * Starts the service if the core is configured. Callers handle a failed start (AppException)
	 * together with the core's own.
	 */
	public void start() throws AppException {
		prepare();

		// When the core is not configured, nothing is started.
		if (CoreManager.isConfigured(context.getApplicationContext())) {
			try {
				if (context != null) {
					Intent serviceIntent = new Intent(context,
							CoreService.class);
					context.startService(serviceIntent);
				}
			} catch (Throwable e) {
				// Start failures are ignored
			}
		}

	}

	/**
	 * Initialises the core once, with this controller as its callback so that onServiceDisabled reaches it.
	 */
	public void prepare() {
		if (CoreManager.getInstance() == null)
			CoreManager.init(context.getApplicationContext(), this);
	}

	/**
	 * Stops the service and shuts the core down before its data is erased.
	 */
	public void clear() {
		stop();
	}

	/**
	 * Calls prepareStop before stopping the service. CoreManager is shut down last, even if
	 * stopping the service threw.
	 */
	public void stop() {
		CoreService.prepareStop();

		try {
			if (context != null) {
				Intent i = new Intent(context, CoreService.class);
				context.stopService(i);
			}
		} catch (Throwable e) {
			// Stop failures are ignored
		}

		CoreManager.shutdown();
	}

	/**
	 * Stopping runs on a new thread, so the caller of onServiceDisabled is not blocked.
	 */
	@Override
	public void onServiceDisabled() {
		// Stop the service on a separate thread
		new Thread(new StopServiceTask(this)).start();
	}

}
