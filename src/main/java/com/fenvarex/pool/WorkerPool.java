/*
 * One thread takes tasks from the caller's queue in the order the queue gives them; core and
 * maximum size of one make the zero keep-alive moot.
 */
package com.fenvarex.pool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A single worker thread that runs the queued tasks one after another.
 */
public class WorkerPool extends ThreadPoolExecutor {

	public WorkerPool(BlockingQueue<Runnable> queue) {
		super(1, 1, 0L, TimeUnit.MILLISECONDS, queue);
	}
}
