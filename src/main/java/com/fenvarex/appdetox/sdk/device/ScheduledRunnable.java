package com.fenvarex.appdetox.sdk.device;

/**
 * The wrapper the scheduler hands to the executor. It identifies the current pending task by
 * reference.
 */
final class ScheduledRunnable implements Runnable {
	final private TaskScheduler scheduler;
	final private Runnable task;
	final private TaskScheduler owner;
	ScheduledRunnable(TaskScheduler scheduler, TaskScheduler owner, Runnable task) {
		super();
		this.scheduler = scheduler;
		this.owner = owner;
		this.task = task;
	}
	/** @see java.lang.Runnable#run() */
	@Override
	final public void run() {
		// Clears the owner's pending state before running, so the task may call schedule again without
		// its new task being cleared.
		owner.clearIfCurrent(this);
		task.run();
	}
	
}
