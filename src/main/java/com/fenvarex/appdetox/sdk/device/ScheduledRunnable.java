package com.fenvarex.appdetox.sdk.device;

/**
 * The wrapper the scheduler hands to the executor. It identifies the current pending task by
 * reference.
 */
final class ScheduledRunnable implements Runnable {
	final private TaskScheduler scheduler;
	final private Runnable r;
	final private TaskScheduler owner;
	ScheduledRunnable(TaskScheduler scheduler, TaskScheduler owner, Runnable r) {
		super();
		this.scheduler = scheduler;
		this.owner = owner;
		this.r = r;
	}
	/** @see java.lang.Runnable#run() */
	@Override
	final public void run() {
		// Clears the owner's pending state before running, so r may call schedule again without
		// its new task being cleared.
		owner.clearIfCurrent(this);
		r.run();
	}
	
}
