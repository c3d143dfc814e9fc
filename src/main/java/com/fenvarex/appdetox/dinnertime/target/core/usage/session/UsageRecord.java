/*
 * A TimedUsageCounter with an added applicationId, created with zeroed counter values and false.
 */
package com.fenvarex.appdetox.dinnertime.target.core.usage.session;

import com.fenvarex.appdetox.dinnertime.target.core.lock.TimedUsageCounter;

public class UsageRecord extends TimedUsageCounter {
    public long applicationId;

    protected UsageRecord() {
        super(0, 0, 0, false);
    }
}
