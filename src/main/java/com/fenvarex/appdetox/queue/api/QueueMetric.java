/*
 * Reports a queue's total stored size and its number of records.
 */
package com.fenvarex.appdetox.queue.api;

public interface QueueMetric {

    public long getDataSize();

    public int getRecordsCount();

}
