/*
 * Runnable handed to a new thread so the queue's garbage collection runs off the caller's thread.
 */
package com.fenvarex.appdetox.queue.file;

final class GcTask implements Runnable {

    final FileDataQueue owner;

    GcTask(FileDataQueue owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.collectGarbage();
    }

}
