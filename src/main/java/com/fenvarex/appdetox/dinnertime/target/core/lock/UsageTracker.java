package com.fenvarex.appdetox.dinnertime.target.core.lock;

import android.os.SystemClock;

import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;
import com.fenvarex.appdetox.dinnertime.target.core.usage.session.ContextHolder;
import com.fenvarex.appdetox.dinnertime.target.core.usage.session.UsageRecord;
import com.fenvarex.appdetox.dinnertime.target.core.usage.time.RestrictionList;
import com.fenvarex.appdetox.dinnertime.target.core.usage.time.UsageTimeCalculator;
import com.fenvarex.appdetox.dinnertime.target.core.usage.time.UsageTimeInfo;
import com.fenvarex.appdetox.dinnertime.target.core.usage.time.UsageTimeTask;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.block.TimeCounterAlertActivity;
import com.fenvarex.shared.objectmodel.LHApplication;
import com.fenvarex.shared.objectmodel.LHTimePeriodUsageRestriction;
import com.fenvarex.shared.objectmodel.LHUsageTimeCounter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Checks the daily usage limit first and the time-of-day restrictions second, caching each tracker
 * by key and locking or unlocking through the device context's lock manager.
 */
public final class UsageTracker {

    /** The TAG for logging purposes. */
    public static final String TAG = UsageTracker.class.getName();

    /** A cache of state trackers. */
    private final Map<String, CachedCounter>  cache = new ConcurrentHashMap<String, CachedCounter>();

    private DeviceContext core;

    /**
     * @param core the device context whose store and lock manager are used for the usage checks.
     */
    public UsageTracker(DeviceContext core) {
        this.core = core;
    }

    /**
     * Will attempt to find a cached {@link LockStateTracker}. A cached tracker that has become active is removed.
     * @param key the key to which the tracker belongs
     * @return null if no usable cached tracker was found, otherwise the cache entry
     */
    private CachedCounter getCachedCounter(final String key) {
        CachedCounter counter = cache.get(key);
        if (counter != null) {
            // An active tracker is dropped so the caller rebuilds it; a TimedUsageCounter becomes
            // active once the date changes, giving a fresh daily counter.
            if (!counter.counter.isActive()) {
                return counter;
            } else {
                cache.remove(key);
            }
        }
        return null;
    }

    /** Adds a state tracker to the cache and returns the newly cached state tracker. */
    private CachedCounter cacheCounter(final String key, final LockStateTracker implementation) {
        CachedCounter cached = new CachedCounter(this, SystemClock.elapsedRealtime(), implementation);
        cache.put(key, cached);
        return cached;
    }

    /** Will maintain the persisted state within the counters. Writes counters if it has been sufficient time or the state changed. */
    private void persistCounter(final CachedCounter counter, final boolean dataChanged) {
        // Without a state change, writes happen at most once per 60000 ms of elapsedRealtime,
        // which keeps counting through deep sleep and is not affected by wall clock changes.
        if (dataChanged || SystemClock.elapsedRealtime() - counter.timestamp >= 60000) {
            final LockStateTracker entity = counter.counter;

            if (entity instanceof UsageRecord) {
                final ContextHolder controller = new ContextHolder(core.getStore());
                if (entity instanceof UsageRecord) {
                    final UsageRecord appUsageCounter = (UsageRecord) entity;
                    // An existing counter for the app is updated; otherwise a new one carrying
                    // only the application id is created.
                    LHUsageTimeCounter usageTime = controller.store.findCounterByAppId(appUsageCounter.applicationId);
                    if (usageTime == null) {
                        usageTime = new LHUsageTimeCounter();
                        final LHApplication app = new LHApplication();
                        app.applicationId = appUsageCounter.applicationId;
                        usageTime.application = app;
                    }
                    usageTime.elapsedTime = appUsageCounter.elapsed;
                    usageTime.currentDate = LockStateTracker.currentDate();
                    // lastCheckedGmt is always stored as 0 here.
                    usageTime.lastCheckedGmt = 0;
                    controller.store.saveCounter(usageTime);
                } else {
                    throw new IllegalArgumentException(UsageRecord.class.getName() + " required");
                }
            } else if (entity instanceof UsageTimeInfo) {
                final UsageTimeCalculator controller = new UsageTimeCalculator(core.getStore());
                if (entity instanceof UsageTimeInfo) {
                    final TimedUsageCounter usageCounter = (UsageTimeInfo) entity;
                    LHUsageTimeCounter usageTime =  controller.store.findGlobalCounter();
                    if (usageTime == null) {
                        usageTime = new LHUsageTimeCounter();
                    }
                    usageTime.elapsedTime = usageCounter.elapsed;
                    usageTime.currentDate = LockStateTracker.currentDate();
                    usageTime.lastCheckedGmt = 0;
                    controller.store.saveCounter(usageTime);
                } else {
                    throw new IllegalArgumentException(UsageTimeInfo.class.getName() + " required");
                }
            } else if (entity instanceof RestrictionList) {
                new UsageTimeTask(core.getStore());
            }

            // Update cache.
            counter.timestamp = SystemClock.elapsedRealtime();
        }
    }

    /** @return the current lock state and whether the state changed. */
    public final LockStateChange checkAccess() {
        // We first check the device usage time limit.
        CachedCounter cache = getCachedCounter("dev_usage_time");
        // Rebuilt from the store when nothing usable is cached, e.g. on the first call or after
        // the date changed.
        if (cache == null) {
            final UsageTimeCalculator provider = new UsageTimeCalculator(core.getStore());
            cache = cacheCounter("dev_usage_time", provider.getUsageTime());
        }
        LockStateChange change = cache.counter.update();
        persistCounter(cache, change.hasChanged());
        // The daily limit warns and locks as a time-of-day restriction does, with the bed-time
        // lock, the one mode that blocks the whole device.
        alertOrLock(change, ScheduleType.BED_TIME);

        // The usage intervals are only checked while the usage time limit allows use.
        if (change.currentState != LockLevel.DENIED) {
            // While the limit denies, the interval tracker is neither updated nor persisted, and
            // no alert, lock or unlock comes from it.
            cache = getCachedCounter("dev_usage_interval");
            if (cache == null) {
                final UsageTimeTask itemsProvider = new UsageTimeTask(core.getStore());
                final List<LHTimePeriodUsageRestriction> itemsList = itemsProvider.store.getAllTimePeriodRestrictions();

                // Cache interval counter.
                List<TimeRestriction> intervals = new ArrayList<TimeRestriction>(itemsList.size());
                for (LHTimePeriodUsageRestriction item : itemsList) {
                    // School time has no lock of its own: it blocks with the bed-time lock.
                    ScheduleType type = item.type == LHTimePeriodUsageRestriction.Type.SCHOOL_TIME
                            ? ScheduleType.BED_TIME : ScheduleType.valueOf(item.type.name());
                    intervals.add(new TimeRestriction(type, item.startTime, item.endTime));
                }
                // A tracker whose isActive stays false is reused until flushCache clears the
                // cache, so later restriction edits are not read before that.
                cache = cacheCounter("dev_usage_interval", new RestrictionList(LockLevel.ALLOWED, SystemClock.elapsedRealtime(), intervals));
            }

            // Try to update cached implementation.
            change = cache.counter.update();

            alertOrLock(change, ((IntervalUsageCounter) cache.counter).currentBlock);
            if (change.currentState == LockLevel.ALLOWED && (change.hasChanged() || core.getLockManager().isLocked())) {
                core.getLockManager().stopModes(new ScheduleType[]{ ScheduleType.BED_TIME });
            }

            persistCounter(cache, change.hasChanged());
        }
        // This is the limit tracker's change when the limit denies, otherwise the interval
        // tracker's.
        return change;
    }

    /**
     * Shows the warning when the state just turned into an alert, and while denied locks with the
     * given type.
     */
    private void alertOrLock(final LockStateChange change, final ScheduleType blockType) {
        LockManager lockManager = core.getLockManager();
        // Minutes left until an upcoming block, if the state has changed to an alert.
        int minutesRemaining = -1;
        // Alerts fire only on the transition into ALERT1 or ALERT2, not on every check that
        // stays in them.
        if (change.hasChanged()) {
            switch (change.currentState) {
                case ALERT2:
                    // Start in 1 minute.
                    minutesRemaining = 1;
                    break;
                case ALERT1:
                    // Start in 5 minutes.
                   minutesRemaining = 5;
                    break;
                default:
                    break;
            }
        }

        // Show something before locking.
        if (minutesRemaining >= 0) {
            TimeCounterAlertActivity.start(lockManager.appContext.getContext(), minutesRemaining);
        }

        // Apply restriction.
        if (change.currentState == LockLevel.DENIED) {
            final ScheduleType scheduleType = blockType;
            LHApplication foregroundApp = core.getForegroundApp();
            // A null foreground app is passed as non-system; when applyRestriction returns
            // false, setMode is called with the blocking type instead.
            if (!core.getLockManager().applyRestriction(foregroundApp, foregroundApp != null && core.isSystemPackage(foregroundApp.packageName), scheduleType)) {
                core.getLockManager().setMode(scheduleType);
            }
        }
    }

    /** Persists all cached state trackers and clears the cache. */
    public final synchronized void flushCache() {
        // Every entry is written regardless of the 60000 ms interval; only flushes are serialized,
        // since checkAccess is not synchronized.
        for (final CachedCounter counter : cache.values()) {
            persistCounter(counter, true);
        }
        cache.clear();
    }
}
