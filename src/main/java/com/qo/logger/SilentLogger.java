/*
 * Logger whose output step discards every message; getLogger picks it in junit mode.
 */
package com.qo.logger;

public class SilentLogger extends Logger{

    protected void logImpl(int level, String name, String message)
    {
    }
}
