/*
 * Int constants in a class with a private constructor, so it is never instantiated; the values 1
 * to 3 stay distinct from 0, which marks a task that has not run.
 */
package com.fenvarex.appdetox.dinnertime.target.core.task;

/**
 * How a CoreTask's last run ended; 0 means it has not run. RUNNING is also the end state of a run
 * that got no answer from the server, so it tells nothing about the connection.
 */
public final class ExecutionState {
    public static final int RUNNING = 1;
    public static final int SUCCEEDED = 2;
    public static final int FAILED = 3;

    private ExecutionState() {
    }
}
