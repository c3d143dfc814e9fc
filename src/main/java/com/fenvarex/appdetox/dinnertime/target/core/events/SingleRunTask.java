/*
 * Gives tasks one process-wide busy flag. The flag is static, so a single holder blocks every
 * subclass and instance, and the synchronized check-and-set lets only one caller acquire it until
 * release.
 */
package com.fenvarex.appdetox.dinnertime.target.core.events;

import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.CoreTask;

public abstract class SingleRunTask extends CoreTask<Void>{

	private static volatile boolean running = false;

	protected SingleRunTask(DeviceContext context) {
		super(context);
	}

	protected synchronized static boolean tryAcquire(){
		if (running)
			return false;
		else {
			running = true;
			return true;
		}
	}

	protected synchronized static void release(){
		running = false;
	}
}
