/*
 * Stands in for android.support.v4.content.WakefulBroadcastReceiver of the support library, which
 * support-v4 r7 does not hold and no public registry serves as a jar. A small working replacement:
 * startWakefulService takes a partial wake lock and starts the service, completeWakefulIntent
 * releases the lock once the service is done with the intent.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

	private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";

	/** Held wake locks, by the id put in the intent they were taken for. */
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();

	private static int nextId = 1;

	/**
	 * Starts the service named by the intent, holding a partial wake lock (at most 60 s) until the
	 * service calls completeWakefulIntent. Returns null, and takes no lock, if no service matched.
	 */
	public static ComponentName startWakefulService(Context context, Intent intent) {
		synchronized (wakeLocks) {
			int id = nextId++;
			if (nextId <= 0) {
				nextId = 1;
			}
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			ComponentName started = context.startService(intent);
			if (started == null) {
				return null;
			}
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"wake:" + started.flattenToShortString());
			lock.setReferenceCounted(false);
			lock.acquire(60 * 1000);
			wakeLocks.put(id, lock);
			return started;
		}
	}

	/**
	 * Releases the wake lock taken for an intent by startWakefulService. Returns false if the
	 * intent was not started that way or its lock is already gone.
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent == null ? 0 : intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0) {
			return false;
		}
		synchronized (wakeLocks) {
			PowerManager.WakeLock lock = wakeLocks.get(id);
			// Returns false when the lock is gone, whereas the support library's receiver returns
			// true whenever the intent carries a wake lock id.
			if (lock == null) {
				return false;
			}
			lock.release();
			wakeLocks.remove(id);
			return true;
		}
	}
}
