package com.fenvarex.appdetox.sdk.device;

/** Used to implement tasks that never throw. */
abstract public class SafeTask implements Runnable {

    private String name = this.getClass().getName();

    /** run() will call this safe method. */
    public abstract void execute() throws Exception;

    /** Executes the task, passing any throwable to the error log. */
    @Override
    public final void run() {
        // Catches Throwable, Errors included, so a failing task never propagates to its executor.
        // The throwable only goes to ErrorLog.
        try {
            execute();
        } catch (Throwable e) {
            ErrorLog.logError(e);
        }
    }
}
