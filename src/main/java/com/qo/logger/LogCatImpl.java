package com.qo.logger;

/**
 *  For android, uses the Log class
 */
public final class LogCatImpl extends Logger {
    /**
     * @see com.qo.logger.Logger#logImpl(int, java.lang.String, java.lang.String)
     *
     * @param level
     */
    protected void logImpl(int level, String logName, String message) {
        // LogLevel values equal Android's log priorities (VERBOSE 2 up to ERROR 6), so the level
        // passes through unchanged.
        android.util.Log.println(level, logName, message);
    }
}
