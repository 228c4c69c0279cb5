/*
 * Abstract logger whose static factories choose the concrete output class: a class named by a
 * property, then SilentLogger in junit mode, then LogCatImpl. The instance methods map each call
 * to a LogLevel value, drop it when isLoggable rejects it, and hand the rest to the subclass's
 * logImpl with the logger's name. The factories and junitMode synchronize on the class, so the
 * cached default and the junit flag are read and written under one lock.
 */
package com.qo.logger;

public abstract class Logger
{
    public final static String DEFAULT_NAME = "Quickoffice";
    public final static int DEFAULT_LOGLEVEL = LogLevel.VERBOSE;

    public final static String PROP_LOGGER_CLASS_NAME = "com.qo.android.logger.classname";

    /**
     * These values go unchanged to android.util.Log.println as its priority, so they match its
     * VERBOSE(2) to ERROR(6) constants; the three highest names share 6.
     */
    public static interface LogLevel {
        public static final int ALWAYS_LOG = 6;
        public static final int SEVERE_ERROR = 6;
        public static final int ERROR = 6;

        public static final int WARNING = 5;
        public static final int INFORMATION = 4;
        public static final int DEBUG_INFO = 3;
        public static final int VERBOSE = 2;
    }

    protected String name;
    protected int level;

    /**
     * Built on the first no-argument getLogger call and returned by every later one.
     */
    private static Logger annonymousLogger;
    /**
     * Set by junitMode() and read only in getLogger(String, int), where it selects SilentLogger
     * when no property class was loaded.
     */
    private static boolean junitMode = false;

    public static synchronized Logger getLogger(){
        if(annonymousLogger != null){
            return annonymousLogger;
        }
        else{
            Logger tmp = getLogger(DEFAULT_NAME, DEFAULT_LOGLEVEL);
            annonymousLogger = tmp;
            return tmp;
        }
    }

    public static synchronized Logger getLogger(String name)
    {
        return getLogger(name, DEFAULT_LOGLEVEL);
    }

    public static synchronized Logger getLogger(Class<?> cls)
    {
        return getLogger(cls, DEFAULT_LOGLEVEL);
    }

    public static synchronized Logger getLogger(Class<?> cls, int levelid)
    {
        String name = cls.getName();
        // Cuts off the package and any outer class: for "a.b.Outer$Inner", '.' is last at 3 and
        // '$' at 9, so the name becomes "Inner".
        int dotPos = Math.max(cls.getName().lastIndexOf("."), cls.getName().lastIndexOf("$"));

        if (dotPos != -1){
            name = cls.getName().substring(dotPos + 1);
        }
        return getLogger(name, levelid);
    }

    public synchronized static void junitMode() {
        junitMode = true;
    }

    public synchronized static Logger getLogger(String name, int levelId)
    {
        if (name == null) {
            name = DEFAULT_NAME;
        }

        Logger result = null;
        String loggerClassName = null;
        // Any failure to read the property is swallowed and treated as if it were unset.
        try {
            loggerClassName = PropertiesHelper.getProperty(PROP_LOGGER_CLASS_NAME);
        }catch (Exception e) {}

        if (loggerClassName != null) {
            try {
                // The named class needs a public no-argument constructor; if it fails, the error
                // goes to logcat and the code falls through to the default choices.
                result = (Logger)Class.forName(loggerClassName).newInstance();
                return result;
            }
            catch (Exception e) {
                android.util.Log.e(Logger.class.getName(), "getLogger() Cannot instantiate logger " + loggerClassName + "\n "
                        + android.util.Log.getStackTraceString(e));
            }
        }

        if (junitMode) {
            result = new SilentLogger();
        }

        if (result == null) {
            result = new LogCatImpl();
        }

        // Level 2 (VERBOSE) means isLoggable accepts every LogLevel value.
        result.level = DEFAULT_LOGLEVEL;
        result.name = name;

        return result;
    }

    protected Logger()
    {

    }

    public void info(String message)
    {
        log(message, LogLevel.DEBUG_INFO);
    }

    public void debug(String message) {
        log(message, LogLevel.DEBUG_INFO);
    }

    public void trace(String message) {
        log(message, LogLevel.DEBUG_INFO);
    }

    public void error(String message)
    {
        log("Error:" + message, LogLevel.ERROR);
    }

    public void log(String message){
        log(message, LogLevel.ALWAYS_LOG);
    }

    public void warn(String message) {
        log(message, LogLevel.WARNING);
    }

    public void fatal(String message)
    {
        error(message);
    }

    public void log(Throwable t)
    {
        log(null, t);
    }

    public void log(String message, Throwable t)
    {
        // A null or empty message logs the stack trace alone; otherwise the trace follows the
        // message after a newline, all at ALWAYS_LOG.
        if (message == null || message.length() <= 0){
            message = android.util.Log.getStackTraceString(t);
        }
        else {
            message += "\n" + android.util.Log.getStackTraceString(t);
        }
        log(message, LogLevel.ALWAYS_LOG);
    }

    public void log(String message, int logLevel)
    {
        if (isLoggable(logLevel))
            logImpl(logLevel, name, message);
    }

    protected abstract void logImpl(int level, String name, String message);

    public boolean isLoggable(int logLevel)
    {
        // Higher numbers mean more severe, so a level of 2 accepts WARNING (5 >= 2) and rejects
        // nothing above it.
        return logLevel >= level ;
    }

    public boolean isDebugEnabled() { return isLoggable(LogLevel.DEBUG_INFO); }

    public boolean isInfoEnabled() { return isLoggable(LogLevel.INFORMATION); }

    public boolean isWarnEnabled() { return isLoggable(LogLevel.WARNING); }

    public boolean isTraceEnabled() { return false; }


}
