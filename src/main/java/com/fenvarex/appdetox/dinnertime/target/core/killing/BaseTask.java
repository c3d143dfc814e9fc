/*
 * The common parent of the tasks that watch apps: a ConnectedTask with an untyped result. It adds
 * a lookup of the foreground activity through ActivityManager and two hooks that the base leaves
 * empty.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.ConnectedTask;

import java.util.List;

/**
 * Base of the tasks that look at the running applications.
 */
public abstract class BaseTask extends ConnectedTask<Object> {

	public BaseTask(DeviceContext coreContext) {
		super(coreContext);
	}

	/**
	 * The top activity of the most recent task, or null when there is none.
	 */
	@SuppressWarnings("deprecation")
	protected ComponentName getForegroundActivity() {
		ActivityManager am = (ActivityManager) coreContext.getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks is deprecated and, from API 21 on, returns only the caller's own tasks
		// and possibly home, so the result may not be the app really in front.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// A null or empty list yields null, so callers must handle the case of no foreground
		// activity.
		if (tasks != null && tasks.size() > 0) {
			return tasks.get(0).topActivity;
		}
		return null;
	}

	/**
	 * Called before the running processes are listed; the platform needs nothing done first.
	 */
	static void prepareProcessList() {
	}

	/**
	 * Called once a package's process was killed; the base task keeps no record of it.
	 */
	void processRemoveApp(String packageName) {
	}
}
