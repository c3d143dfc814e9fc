package com.fenvarex.appdetox.dinnertime.target.core.lock;

/**
 * A {@link LockStateTracker} that accumulates elapsed time and, when counting down, denies use once the limit is reached.
 * It becomes active, and is thus replaced, once the current date changes.
 */
public abstract class TimedUsageCounter extends LockStateTracker {

    // A TAG for logging purposes.
    private static final String TAG = TimedUsageCounter.class.getName();

    /** The limit in milliseconds. */
    private long limit;

    /** The elapsed time in milliseconds. */
    public long elapsed;

    /** Whether this state tracker counts down toward the limit. */
    private boolean countsDown;

    /** The date at which this tracker was created. */
    private String createdDate;

    /**
     * @param lastChecked the time of the last check.
     * @param limitMillis the limit in milliseconds.
     * @param millisElapsed the millis we've already elapsed for this value.
     * @param countDown if you set this to true, the timer will count down and lock you out once time has elapsed.
     */
    public TimedUsageCounter(long lastChecked, long limitMillis, long millisElapsed, boolean countDown) {
        super(LockLevel.ALLOWED, lastChecked);
        this.limit = limitMillis;
        this.elapsed = millisElapsed;
        this.countsDown = countDown;

        // A cached copy of the current date.
        this.createdDate = currentDate();

        // Computes the initial state.
        update();
    }

    @Override
    protected final LockLevel computeState(final long previousTime, final long now) {
        LockLevel state = LockLevel.ALLOWED;
        long timeElapsed = now - previousTime;
        // Backward steps also add their size, e.g. previousTime 10000 and now 4000 add 6000 ms.
        elapsed += Math.abs(timeElapsed);
        if (countsDown) {
            // When counting down, a now earlier than previousTime denies at once, whatever time is
            // left.
            if (timeElapsed < 0) {
                state = LockLevel.DENIED;
            } else {
                // Attempt to match this against a set of alert states.
                final long timeLeft = limit - elapsed;
                if (timeLeft <= 0) {
                    state = LockLevel.DENIED;
                } else if (timeLeft <= 60 * 1000) {
                    state = LockLevel.ALERT2;
                } else if (timeLeft <= 5 * 60 * 1000) {
                    state = LockLevel.ALERT1;
                } else {
                    state = LockLevel.ALLOWED;
                }
            }

        } else {
            // Without counting down, time still accumulates but use is always allowed.
            state = LockLevel.ALLOWED;
        }
        return state;
    }

    @Override
    public final boolean isActive() {
        return !createdDate.equals(currentDate());
    }
}
