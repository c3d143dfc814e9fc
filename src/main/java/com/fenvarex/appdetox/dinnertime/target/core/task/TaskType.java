/*
 * Int constants with a private constructor; tasks return one of them as a plain int from
 * getTaskType.
 */
package com.fenvarex.appdetox.dinnertime.target.core.task;

/**
 * How a CoreTask runs: only with the server, only on the device, or with the server and on the
 * device after a network failure.
 */
public final class TaskType {
    public static final int ONLINE = 1;
    public static final int OFFLINE = 2;
    public static final int ONLINE_OR_OFFLINE = 3;

    private TaskType() {
    }
}
