/*
 * Writes log lines to stdout or stderr and emits each one as an event on the channel named by
 * LOGGING_CHANNEL, using a separate event id per level. A pending-newline flag lets append write
 * partial lines, and every other output method first terminates that line.
 */
package io.syremex.log;

import io.syremex.events.BlockingChannel;

public class Logger {

    public static String LOGGING_CHANNEL = "sx:log:channel";
    public static String LOG_EVENT_ID = "sx:log:0";
    public static String WARN_EVENT_ID = "sx:log:1";
    public static String ERROR_EVENT_ID = "sx:log:2";
    public static String EXCEPTION_EVENT_ID = "sx:log:3";

    private static String TAG = "log: ";

    /**
     * True after append has written text with no line end yet.
     */
    private static boolean nl;

    public static void log(Object text) {
        log(TAG, text);
    }

    public static void warn(Object text) {
        warn(TAG, text);
    }

    /**
     * Joins the values with ", " between them but not after the last, e.g. (1, 2) becomes "1, 2".
     */
    public static void log(Object... texts) {
        final StringBuilder b = new StringBuilder(128);
        int i = 0;
        for (Object c : texts) {
            b.append(c);
            i += 1;

            if (i < texts.length) b.append(", ");
        }
        log(b.toString());
    }

    public static void log(String prefix, Object text) {
        checkNL();
        // A null text is concatenated as the string "null".
        final String str = prefix + (text == null ? null : text.toString());
        System.out.println(str);
        BlockingChannel.open(LOGGING_CHANNEL)
                .emit(LOG_EVENT_ID, str);
    }

    public static void warn(String prefix, Object text) {
        checkNL();
        final String str = prefix + (text == null ? null : text.toString());
        System.out.println(str);
        BlockingChannel.open(LOGGING_CHANNEL)
                .emit(WARN_EVENT_ID, str);
    }

    public static void append(Object text) {
        nl = true;
        System.out.print(text);
    }

    private static void checkNL() {
        if (!nl) return;
        System.out.print("\n");
        nl = false;
    }

    public static void error(Object text) {
        error("error:", text);
    }

    public static void error(String prefix, Object text) {
        checkNL();
        // Adds a space after the prefix, so Debug's "tag:error: " prefix ends up followed by two
        // spaces.
        final String str = prefix + " " + (text == null ? null : text.toString());
        System.err.println(str);
        BlockingChannel.open(LOGGING_CHANNEL)
                .emit(ERROR_EVENT_ID, str);
    }
    public static void trace(Throwable throwable) {
        trace(TAG, null, throwable);
    }

    public static void trace(Object text, Throwable throwable) {
        trace(TAG, text, throwable);
    }

    /**
     * The message is printed only when text is non-null, and the event is emitted only when
     * throwable is non-null. A null text still becomes "null" in the emitted string.
     */
    public static void trace(String prefix, Object text, Throwable throwable) {
        checkNL();
        if (text != null) System.err.println(prefix + text);
        if (throwable != null) {
            throwable.printStackTrace();
            BlockingChannel.open(LOGGING_CHANNEL)
                    .emit(EXCEPTION_EVENT_ID, throwable, prefix + text, 0);
        }
    }

}
