/*
 * Accepts jobs for storage and later execution; JobDispatcher implements it.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.job;

public interface JobQueue {
   void enqueue(Job job);
}
