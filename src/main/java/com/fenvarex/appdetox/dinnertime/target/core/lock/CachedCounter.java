package com.fenvarex.appdetox.dinnertime.target.core.lock;

/**
 * Cache entry holding a state tracker and the time at which it was cached or last persisted.
 */
final class CachedCounter {
    /**
     * timestamp is reset to elapsedRealtime on every persist, which drives the 60000 ms write
     * interval.
     */
    final UsageTracker owner;
    /** The elapsedRealtime() value at which the tracker was cached or last persisted. */
    public long timestamp;
    /** The cached state tracker. */
    public LockStateTracker counter;

    CachedCounter(UsageTracker owner, long timestamp, LockStateTracker counter) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.counter = counter;
    }
}
