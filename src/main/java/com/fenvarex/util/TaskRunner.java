/*
 * Worker-thread side of BlockingTask.runBlocking: stores the outcome of compute() on the task.
 */
package com.fenvarex.util;

final class TaskRunner implements Runnable {
	final BlockingTask task;

	TaskRunner(BlockingTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		try {
			task.result = task.compute();
		} catch (Throwable e) {
			task.error = e;
		} finally {
			// Setting the flags and notifying under the same lock that runBlocking waits on wakes
			// the caller and makes result or error visible to it.
			synchronized (task) {
				task.running = false;
				task.finished = true;
				task.notifyAll();
			}
		}
	}
}
