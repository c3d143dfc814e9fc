package com.fenvarex.appdetox.sdk.device;

/**
 * All three levels behave the same. Each accepts null.
 */
public final class ErrorLog {

    final private static String TAG = ErrorLog.class.getName();

    /** Handles an error-level throwable; its description is not written anywhere. */
    public static void logError(final Throwable e) {
        describe(e);
    }

    /** Handles a warning-level throwable; its description is not written anywhere. */
    public static void logWarning(final Throwable e) {
        describe(e);
    }

    /** Handles an exception; its description is not written anywhere. */
    public static void logException(final Throwable e) {
        describe(e);
    }

    /** Describes a Throwable structure. */
    private static String describe(final Throwable e) {
        // Format is class name, colon and message, e.g. "java.io.IOException: closed". A null
        // message prints as "null".
        String message;
        if (e == null) {
            message = "null";
        } else {
            message = e.getClass().getName() + ": " + e.getMessage();
        }
        return message;
    }

    private ErrorLog() {
        super();
    }
}
