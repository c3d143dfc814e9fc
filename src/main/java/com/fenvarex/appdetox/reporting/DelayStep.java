/*
 * One stage of StepRetryPolicy's schedule: how many attempts it allows and the delay in minutes
 * between them.
 */
package com.fenvarex.appdetox.reporting;

final class DelayStep {

    public final int maxAttempts;
    public final long delayMinutes;

    DelayStep(int maxAttempts, long delayMinutes) {
        this.maxAttempts = maxAttempts;
        this.delayMinutes = delayMinutes;
    }
}
