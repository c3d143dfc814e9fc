package com.fenvarex.appdetox.reporting;

import android.content.SharedPreferences;

import com.fenvarex.appdetox.config.SdkConfig;
import com.fenvarex.appdetox.sdk.device.ErrorLog;
import com.fenvarex.appdetox.sdk.device.SdkPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Retry policy which executes the tries with delays in various steps. It saves the current
 * retry step number and retries left in the preferences so that they can be restored later
 */
final class StepRetryPolicy implements RetryPolicy {

    private static final String TAG = StepRetryPolicy.class.getName();
    /**
     * Steps are used in order. The last step's Integer.MAX_VALUE count makes the 6-hour delay the
     * resting value once the earlier steps are used up.
     */
    private static final DelayStep DELAY_STEPS[] = new DelayStep[] {
            new DelayStep(3, 5),        // 3x 5 min delay
            new DelayStep(3, 10),       // 3x 10 min delay
            new DelayStep(3, 30),       // 3x half-hour delay
            new DelayStep(Integer.MAX_VALUE, 360),   // 6-hour delay afterwards
    };

    // Pending retry state
    private SdkConfig config;
    private int delayIndex;
    private int retriesLeft;

    public StepRetryPolicy(SdkConfig config) {
        delayIndex = 0;
        // -1 means no count has been restored yet, and it is replaced by the current step's count
        // below.
        retriesLeft = -1;

        this.config = config;

        // Restore the delayIndex and retries left (if saved)
        try {
            SharedPreferences sdkPrefs = SdkPreferences.getPreferences(this.config);
            // These preference keys are the stored state. Renaming them drops any saved progress.
            delayIndex = sdkPrefs.getInt("com.fenvarex.appdetox.sdk.ebsf.retryDelayIndex", 0);
            retriesLeft = sdkPrefs.getInt("com.fenvarex.appdetox.sdk.ebsf.retriesLeft", -1);

            // Verify if the delay index is valid
            if (delayIndex >= DELAY_STEPS.length) {
                // A stored index past the end of the table would overflow DELAY_STEPS below, so it
                // falls back to the first step.
                delayIndex = 0;
            }
        } catch (Throwable t) {
            // Any failure reading preferences keeps the defaults set above and is only logged.
            ErrorLog.logError(t);
        }

        // Set to start if not properly set
        if (retriesLeft < 0) {
            // Also covers a fresh install, where getInt returned the -1 default.
            retriesLeft = DELAY_STEPS[delayIndex].maxAttempts;
        }
    }

    /**
     * Save the current state to the preferences
     */
    private void saveState() {
        try {
            // commit writes synchronously. A failure is only logged, so the in-memory state can
            // differ from the stored one.
            SdkPreferences.getPreferences(config)
                .edit()
                    .putInt("com.fenvarex.appdetox.sdk.ebsf.retryDelayIndex", delayIndex)
                    .putInt("com.fenvarex.appdetox.sdk.ebsf.retriesLeft", retriesLeft)
                .commit();
        } catch (Throwable t) {
            ErrorLog.logError(t);
        }
    }

    /**
     * Returns next delay in milliseconds, moving on to the next delay step once the retries
     * of the current step are used up

     * @return delay in milliseconds.
     */
    @Override
    public synchronized long nextDelay() {
        // The step advances once its retries are used up. From a fresh start, calls return
        // 5, 5, 5, then 10 minutes.
        if (retriesLeft <= 0) {
            // Have to change the delay
            if (delayIndex < DELAY_STEPS.length - 1) {
                delayIndex++;
                retriesLeft = DELAY_STEPS[delayIndex].maxAttempts;
            } else {
                retriesLeft = 0;
            }
        }

        // Decrement the number of retries left
        retriesLeft--;

        // Save state
        saveState();

        // Now calculate the delay
        long returnedDelay = DELAY_STEPS[delayIndex].delayMinutes;
        // For example, 360 minutes is 21,600,000 ms.
        return TimeUnit.MINUTES.toMillis(returnedDelay);
    }

    /**
     * Reset the policy as if the operation succeeded to begin from start
     */
    @Override
    public synchronized void reset() {
        // Only reset if we weren't at the beginning in the first place
        if (delayIndex != 0 || retriesLeft != DELAY_STEPS[0].maxAttempts) {
            // Saves only when the state actually changes, so repeated successes do not write the
            // preferences each time.
            delayIndex = 0;
            retriesLeft = DELAY_STEPS[0].maxAttempts;
            saveState();
        }
    }

}
