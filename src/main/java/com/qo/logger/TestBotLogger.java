/*
 * Logger that writes each message to logcat under DEFAULT_NAME and appends a one-line record to a
 * file. The file path comes from the PROP_FILE property or falls back to a fixed path. sayToBot
 * builds each record as a type letter, a separator, a time of day, a step number and the message.
 * It then hands the record to publishToBot, which subclasses can override to send it elsewhere.
 * isLoggable passes every level, so no message is filtered.
 */
package com.qo.logger;

import de.schlichtherle.io.FileOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestBotLogger extends Logger {

    /**
     * The splitter separates the type letter from the rest, and the newline token replaces each
     * run of line breaks so that one record stays on one line.
     */
    private static final String PART_SPLITTER = "&^";
    private static final String PART_NEWLINE = "&n";

    private static final String TAG = "TestBotLogger";

    public static final String PROP_FILE = "com.qo.android.logger.testlogger.file";

    /**
     * The pattern has a 12-hour clock and no date part.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("hh:mm:ss.SSS");
    private PrintStream ps;
    /**
     * Counts the logImpl calls on this instance; it is incremented before formatting, so the first
     * record carries 1.
     */
    private long stepNo = 0;
    private String fileName;

    public TestBotLogger() {
        fileName = PropertiesHelper.getProperty(PROP_FILE);
        android.util.Log.d(TAG, "createing new... on file: " + fileName);
        if (fileName == null) {
            fileName = "/sdcard/TestBot.log";
        }

        File file = new File(fileName);

        // create
        try {
            PrintStream ps = new PrintStream(new FileOutputStream(file, true));
            android.util.Log.d(TAG, " new file created: " + file.getAbsolutePath());
            this.ps = ps;
        } catch (IOException ioe) {
            // On failure ps stays null and sayToBot only warns, while logcat output goes on.
            android.util.Log.e(TAG, "Cannot open log file: " + android.util.Log.getStackTraceString(ioe));
        }
    }

    @Override
    protected void logImpl(int level, String name, String message) {
        stepNo++;    // step no
        android.util.Log.println(level, DEFAULT_NAME, message);
        sayToBot(message, level);
    }

    protected void sayToBot(String message, int level) {
        if (ps == null) {
            android.util.Log.w(TAG, "printstream is unavailable!");
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Type:");
        // Only level 6 gives "E", and ERROR, SEVERE_ERROR and ALWAYS_LOG all equal 6, so
        // error(...) yields a record such as "Type:E&^<time> 7 Error:x"; every other level gives
        // "D".
        switch (level) {
            case LogLevel.VERBOSE:
                sb.append("D");
                break;
            case LogLevel.WARNING:
                sb.append("D");
                break;
            case LogLevel.INFORMATION:
                sb.append("D");
                break;
            case LogLevel.DEBUG_INFO:
                sb.append("D");
                break;
            case LogLevel.ERROR:
                sb.append("E");
                break;
            default:
                sb.append("D");
                break;
        }
        sb.append(PART_SPLITTER);
        sb.append(SDF.format(new Date(System.currentTimeMillis())));
        sb.append(" ").append(stepNo);
        sb.append(" ").append(message);
        publishToBot(sb);
    }

    /**
     * Sends the message to the destination
     * @param sb
     */
    protected void publishToBot(StringBuilder sb) {
        // "a\n\nb" becomes "a&nb", because the whole run of newlines turns into one token.
        String toLog = sb.toString().replaceAll("\\n+", PART_NEWLINE);
        android.util.Log.v(TAG, "sayToBot(): " + toLog);
        ps.println(toLog);
    }

    /**
     * @see com.qo.logger.Logger#isLoggable(int)
     *
     * @param LogLevel
     */
    @Override
    public boolean isLoggable(int LogLevel) {
        // tobot always logs
        return true;
    }
}
