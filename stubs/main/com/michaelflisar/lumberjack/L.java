// Stand-in for the maker's lumberjack logging library (not served by any registry): L writes log
// lines to android.util.Log at the level each member stands for, with the calling class as tag
// unless a tagged logger is used; a logger made from a false condition writes nothing.
package com.michaelflisar.lumberjack;

import android.util.Log;

import java.util.IllegalFormatException;

public final class L {

    private static final int MAX_TAG_LENGTH = 23;
    private static final Logger CALLER_LOGGER = new Logger(null, true);
    private static final Logger SILENT_LOGGER = new Logger(null, false);

    private L() {
    }

    // ---------------------------------------------
    // Loggers
    // ---------------------------------------------

    /**
     * A logger that writes every line under the given tag.
     */
    public static Logger tag(String tag) {
        return new Logger(tag, true);
    }

    /**
     * A logger that writes only when the condition holds; for false it drops every line.
     */
    public static Logger logIf(boolean condition) {
        return condition ? CALLER_LOGGER : SILENT_LOGGER;
    }

    // ---------------------------------------------
    // Messages (format and arguments as in String.format)
    // ---------------------------------------------

    public static void logDebug(String format, Object... args) {
        CALLER_LOGGER.write(Log.DEBUG, format, args, null);
    }

    /**
     * Info level line (counts, upgrade steps).
     */
    public static void logInfo(String format, Object... args) {
        CALLER_LOGGER.write(Log.INFO, format, args, null);
    }

    public static void logWarning(String format, Object... args) {
        CALLER_LOGGER.write(Log.WARN, format, args, null);
    }

    /**
     * Error level line.
     */
    public static void logError(String format, Object... args) {
        CALLER_LOGGER.write(Log.ERROR, format, args, null);
    }

    // ---------------------------------------------
    // Throwables (message and stack trace)
    // ---------------------------------------------

    public static void logException(Throwable throwable) {
        CALLER_LOGGER.write(Log.ERROR, null, null, throwable);
    }

    /**
     * A throwable that is only noted (e.g. a failed close or image load), written at warning level.
     */
    public static void logWarning(Throwable throwable) {
        CALLER_LOGGER.write(Log.WARN, null, null, throwable);
    }

    // ---------------------------------------------
    // Logger
    // ---------------------------------------------

    public static final class Logger {

        private final String tag;
        private final boolean enabled;

        Logger(String tag, boolean enabled) {
            this.tag = tag;
            this.enabled = enabled;
        }

        /**
         * The same logger under another tag; a disabled logger stays disabled.
         */
        public Logger tag(String tag) {
            return new Logger(tag, enabled);
        }

        public void logDebug(String format, Object... args) {
            write(Log.DEBUG, format, args, null);
        }

        /**
         * Plain log line, written at info level.
         */
        public void log(String format, Object... args) {
            write(Log.INFO, format, args, null);
        }

        public void logError(String format, Object... args) {
            write(Log.ERROR, format, args, null);
        }

        public void logException(Throwable throwable) {
            write(Log.ERROR, null, null, throwable);
        }

        void write(int priority, String format, Object[] args, Throwable throwable) {
            if (!enabled)
                return;
            String t = tag != null ? tag : callerTag();
            if (t.length() > MAX_TAG_LENGTH)
                t = t.substring(0, MAX_TAG_LENGTH);
            String message;
            if (throwable != null)
                message = throwable + "\n" + Log.getStackTraceString(throwable);
            else
                message = format(format, args);
            Log.println(priority, t, message);
        }
    }

    static String format(String format, Object[] args) {
        if (args == null || args.length == 0)
            return String.valueOf(format);
        try {
            return String.format(String.valueOf(format), args);
        } catch (IllegalFormatException e) {
            StringBuilder sb = new StringBuilder(String.valueOf(format));
            for (Object arg : args)
                sb.append(" | ").append(arg);
            return sb.toString();
        }
    }

    /**
     * Simple name of the first class on the stack outside this logger.
     */
    static String callerTag() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String cls = element.getClassName();
            if (!cls.startsWith(L.class.getName())) {
                String simple = cls.substring(cls.lastIndexOf('.') + 1);
                int inner = simple.indexOf('$');
                return inner > 0 ? simple.substring(0, inner) : simple;
            }
        }
        return "L";
    }
}
