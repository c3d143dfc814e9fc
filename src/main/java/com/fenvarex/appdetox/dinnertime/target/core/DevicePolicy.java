/*
 * A TaskScheduler with one more entry point; Notifier implements enqueue by calling its own post.
 */
package com.fenvarex.appdetox.dinnertime.target.core;

import com.fenvarex.appdetox.dinnertime.target.core.concurrent.TaskScheduler;

/**
 * The core's task scheduler as the device state hands it out; enqueue is post under the name
 * CoreManager uses.
 */
public interface DevicePolicy extends TaskScheduler {

    void enqueue(Runnable task);
}
