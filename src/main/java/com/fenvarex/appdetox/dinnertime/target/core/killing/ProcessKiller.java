/*
 * Kills one package's process: it first finds the pid whose package list names the package, waits
 * about a second, then up to eleven times asks the ActivityManager to kill the package's
 * background processes and sends SIGKILL to that pid. A kill counts as done when the
 * running-process count changes, after which the owning BaseTask's processRemoveApp is called; the
 * loop also stops as soon as the pid is no longer listed.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class ProcessKiller implements Runnable {

	private String extra;
	private String packageName;

	public ProcessKiller(BaseTask baseTask, String packageName,
			String extra) {
		this.owner = baseTask;
		this.packageName = packageName;
		this.extra = extra;
	}

	final BaseTask owner;

	@Override
	public final void run() {
		BaseTask.prepareProcessList();
		List<ActivityManager.RunningAppProcessInfo> runningProcesses =
				((ActivityManager) owner.coreContext.getContext()
						.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		int pid = -1;
		if (runningProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
				String[] pkgList = info.pkgList;
				if (pkgList != null) {
					for (String pkg : pkgList) {
						if (pkg.equals(packageName)) {
							// The break leaves only the inner loop, so if several processes list
							// the package, pid ends as the last one found; with no match it stays
							// -1.
							pid = info.pid;
							break;
						}
					}
				}
			}
		}

		try {
			Thread.sleep(1100L);
		} catch (InterruptedException e1) {
		}
		for (int i = 0, lastPass = 10; i <= lastPass; i++) {
			boolean killed = false;
			boolean needToRetry = false;
			BaseTask.prepareProcessList();
			ActivityManager activityManager = (ActivityManager) owner.coreContext
					.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes =
					activityManager.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					if (info.pid == pid) {
						List<ActivityManager.RunningAppProcessInfo> processesBefore =
								activityManager.getRunningAppProcesses();
						int before = processesBefore == null ? 0
								: processesBefore.size();

						activityManager.killBackgroundProcesses(packageName);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
						}
						Process.sendSignal(pid, Process.SIGNAL_KILL);
						List<ActivityManager.RunningAppProcessInfo> processesAfter =
								activityManager.getRunningAppProcesses();
						int after = processesAfter.size();
						// Compares process counts taken just before and after the kill: 34 before
						// and 33 after marks success, while equal counts leave needToRetry set for
						// another pass.
						if (before != after) {
							// app was running and killed
							killed = true;
						}
						needToRetry = true;
						break;
					}
				}
			}
			if (killed) {
				owner.processRemoveApp(packageName);
				break;
			}
			if (needToRetry) {
				new StringBuilder("Killed FAIL application: ").append(packageName);
			} else {
				// even fail - no need to kill
				break;
			}
		}
	}
}
