/*
 * Issues increasing integer keys starting at 1; getCount returns the last one issued.
 */
package org.apache.poi.commonxml.processors;

public class KeyGenerator
{
    protected int count = 0;

    public synchronized int next()
    {
        return ++count;
    }
    
    public int getCount()
    {
        return count;
    }
}
