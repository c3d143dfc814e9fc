/*
 * Offline task that closes one package: if that package owns the foreground activity, the device
 * is first sent home, and then a ProcessKiller for the package runs synchronously on the calling
 * thread. It returns null and has no online path.
 */
package com.fenvarex.appdetox.dinnertime.target.core.killing;

import android.content.ComponentName;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.task.TaskType;

public class ForegroundKillTask extends BaseTask {

	private static final String logTag = ForegroundKillTask.class.getName();

	private String packageToKill;

	public ForegroundKillTask(DeviceContext coreContext,
			String packageToKill) {
		super(coreContext);
		this.packageToKill = packageToKill;
	}

	@Override
	protected final int getTaskType() {
		return TaskType.OFFLINE;
	}

	@Override
	protected final Object runOnline() throws AppException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected final Object runOffline() throws AppException {

		String runningPackage = null;
		// getForegroundActivity may yield null, which leaves runningPackage null so the go-home
		// step is skipped.
		ComponentName cn = getForegroundActivity();
		if (cn != null) {
			runningPackage = cn.getPackageName();
		}


		if (runningPackage != null && runningPackage.equals(packageToKill)) {
			coreContext.goHome();
		}
		new ProcessKiller(this, packageToKill, null)
				.run();

		return null;
	}
}
