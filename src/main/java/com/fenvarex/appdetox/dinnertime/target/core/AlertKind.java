/*
 * Holds only int constants, and its private constructor prevents instances. Values run from 1 to
 * 11, and each alias shares its value with the name above it. Code therefore compares plain ints,
 * and either name of a pair matches the same event.
 */
package com.fenvarex.appdetox.dinnertime.target.core;

/**
 * The state codes that CoreManager hands to every StateListener. The senders and the listeners
 * name some states differently; each pair of names below carries one value, and the values a single
 * listener switches on all differ.
 */
public final class AlertKind {

    /** The core was built (end of CoreManager.init): listeners load their state. */
    public static final int STARTED = 1;
    /**
     * Equal to STARTED. A switch with both as case labels would not compile, since Java rejects
     * duplicate case constants.
     */
    public static final int LOADED = STARTED;
    /** Stored jobs are replayed at start when the server is reachable. */
    public static final int WHEN_INTERACTIVE = STARTED;

    /** The core is shut down. */
    public static final int SHUTDOWN = 2;
    public static final int STOPPED = SHUTDOWN;

    public static final int SCREEN_ON = 3;
    public static final int RESUMED = SCREEN_ON;

    public static final int SCREEN_OFF = 4;
    public static final int PAUSED = SCREEN_OFF;

    /** The server answers again: stored jobs are replayed at once. */
    public static final int INTERACTIVE = 5;
    public static final int IMMEDIATE = INTERACTIVE;

    /** The server stopped answering: the periodic sync stops and the connection is retried. */
    public static final int NOT_INTERACTIVE = 6;
    public static final int WAITING = NOT_INTERACTIVE;

    public static final int SERVICE_ACTIVATED = 7;
    public static final int ENABLED = SERVICE_ACTIVATED;

    public static final int SERVICE_DEACTIVATED = 8;
    public static final int DISABLED = SERVICE_DEACTIVATED;

    /** The connection check interval changed: a pending retry is armed again with it. */
    public static final int INTERVAL_CHANGED = 9;
    public static final int IDLE = INTERVAL_CHANGED;

    /** The device was booted: the network may still be connecting, so the connection is checked. */
    public static final int DEVICE_BOOTED = 10;
    public static final int UNLINKED = DEVICE_BOOTED;

    /** The device was registered with the server. */
    public static final int ACTIVATED = 11;

    private AlertKind() {
    }
}
