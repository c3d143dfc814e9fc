/*
 * Immutable snapshot of the queue's byte total and entry count, built by getMetrics from its
 * counters at the time of the call; later queue changes do not alter it.
 */
package com.fenvarex.appdetox.queue.file;

import com.fenvarex.appdetox.queue.api.QueueMetric;

public final class FileQueueMetric implements QueueMetric {

    private long dataSize;
    private int recordsCount;

    public FileQueueMetric(long dataSize, int recordsCount) {
        this.dataSize = dataSize;
        this.recordsCount = recordsCount;
    }

    @Override
    public final long getDataSize() {
        return dataSize;
    }

    @Override
    public final int getRecordsCount() {
        return recordsCount;
    }

    /**
     * Text form for logging, showing both values.
     */
    @Override
    public final String toString() {
        return "FsDataQueueMetric{" +
                "dataSize=" + dataSize +
                ", recordsCount=" + recordsCount +
                '}';
    }

}
