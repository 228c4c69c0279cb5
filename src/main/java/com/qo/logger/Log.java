/*
 * Static facade over one shared Logger, taken once from the no-argument Logger.getLogger() when
 * this class loads. The error, fatal and Throwable overloads forward to that instance, which
 * applies its own level filter, and the is*Enabled queries return its answers.
 */
package com.qo.logger;

public final class Log
{
    /**
     * Resolved at class load, so a junitMode() call or a logger-class property set later does not
     * change this instance.
     */
    private static final Logger logger = Logger.getLogger();
    
    public static final void trace(String message) 
    { 
    }

    public static final void debug(String message)
    {
    }

    public static final void info(String message)
    {
    }

    public static final void warn(String message)
    {
    }

    public static final void error(String message)
    {
        logger.error(message);
    }

    public static final void error(Throwable t)
    {
        // Logger.log(Throwable) turns the stack trace into the message and writes it at
        // ALWAYS_LOG.
        logger.log(t);
    }

    public static void error(String message, Throwable t)
    {
        logger.log(message, t);
    }
    
    public static final void fatal(String message)
    {
        logger.fatal(message);
    }
    
    public static final void log(String message)
    {
    }

    public static void log(Throwable t)
    {
        logger.log(t);
    }

    public static final boolean isTraceEnabled() { return logger.isTraceEnabled(); }
    public static final boolean isDebugEnabled() { return logger.isDebugEnabled(); }
    public static final boolean isInfoEnabled() { return logger.isInfoEnabled(); }
    public static final boolean isWarnEnabled() { return logger.isWarnEnabled(); }
}
