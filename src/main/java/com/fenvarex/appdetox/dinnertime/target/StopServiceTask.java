package com.fenvarex.appdetox.dinnertime.target;

/**
 * Runs the controller's stop() off the thread that delivered onServiceDisabled.
 */
final class StopServiceTask implements Runnable {
	final CoreServiceController controller;

	StopServiceTask(CoreServiceController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.stop();
	}
}
