/*
 * Contract for a persistent queue read in transactions, with size metrics and handling of
 * postponed batches by id.
 */
package com.fenvarex.appdetox.queue.api;

import java.util.List;

public interface DataQueue {

    public QueueMetric getMetrics();

    public Transaction openTransaction(String id);

    public void discardPending(String id);

    public List<String> listPendingIds();

    public void revertPending(String id);

}
