package com.fenvarex.appdetox.dinnertime.target;

/**
 * Runs the controller's stop() off the thread that delivered onReady.
 */
final class StopServiceTask implements Runnable {
	final CoreServiceController controller;

	StopServiceTask(CoreServiceController scontroller) {
		this.controller = scontroller;
	}

	@Override
	public void run() {
		controller.stop();
	}
}
