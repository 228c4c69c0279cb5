/*
 * Holds one numbering level read from XML: its level number, number format, start value and an
 * optional restart value. On init it hands itself to the enclosing AbstractNumbering and then
 * clears.
 */
package org.apache.poi.xwpf.model;

import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

public class XListLevel extends XListLevelProperties
{
    private String m_format;
    /**
     * Hides the inherited m_level, so getLevel reads this value while getListLevel reads the one
     * set by setListLevel.
     */
    private int m_level = -1;
    private int m_start = 0;
    private int m_restart = 0;
    private boolean m_restarted = false;

    public XListLevel(XmlPullParser xpp)
    {
        super(xpp);
        
        // Integer.parseInt throws NumberFormatException unless the ilvl attribute is a decimal
        // integer.
        m_level = Integer.parseInt(getAttribute("ilvl"));
    }

    @Override
    public void init() throws StorageException
    {
        ((AbstractNumbering) parent).addLevel(this);
        clear();
    }

    public int getLevel()
    {
        return m_level;
    }

    public void setNumFormat(String format)
    {
        m_format = format;
    }

    public String getFormat()
    {
        return m_format;
    }

    public void setStartWith(int start)
    {
        m_start = start;
    }

    public int getStartWith()
    {
        return m_start;
    }

    public void setRestart(int restart)
    {
        m_restart = restart;
        // The flag separates an explicit restart of 0 from the default of 0.
        m_restarted = true;
    }

    public int getRestart()
    {
        return m_restart;
    }

    public boolean isRestarted()
    {
        return m_restarted;
    }
}
