/*
 * Holds list-level formatting: level and list id, justification, level text, size, color,
 * indentation, string alignment, tabs and two font names. It can be built empty or from a parser
 * position. Each value is set and read through a matching accessor, with no checks on the values.
 */
package org.apache.poi.xwpf.model;

import java.util.ArrayList;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.wpf.IListProperties;
import org.apache.poi.xwpf.usermodel.IndentationProperties;
import org.xmlpull.v1.XmlPullParser;

public class XListLevelProperties extends XPOIStubObject implements IListProperties
{
    protected int m_level;

    protected int m_numId;

    protected String m_justification = null;

    protected String m_text = null;

    /**
     * -1 marks an unset size, and getSize reports it as 0, so callers cannot tell an unset size
     * from an explicit 0.
     */
    protected int m_size = -1;

    protected String m_color = null;

    protected IndentationProperties m_ind = null;

    protected String m_stringAlignment = null;

    /**
     * Stays null until the first addTab or setTabs, so getTabs returns null rather than an empty
     * list when no tab was given.
     */
    protected ArrayList<Tab> m_tabs = null;

    protected String m_ASCIIFont = null;

    protected String m_CSFont = null;

    public XListLevelProperties()
    {
    }

    public XListLevelProperties(XmlPullParser xpp)
    {
        super(xpp);
    }

    public void setCSFont(String attribute)
    {
        m_CSFont = attribute;
    }

    public String getCSFont()
    {
        return m_CSFont;
    }

    public void setASCIIFont(String attribute)
    {
        m_ASCIIFont = attribute;
    }

    public String getASCIIFont()
    {
        return m_ASCIIFont;
    }

    public int getListID()
    {
        return m_numId;
    }

    public int getListLevel()
    {
        return m_level;
    }
    
    public void setListLevel(int level)
    {
        m_level = level;
    }

    public void setListId(int id)
    {
        m_numId = id;
    }

    public void addTab(Tab value)
    {
        // The list is created on the first tab; tabs keep the order they were added in, and
        // duplicates are kept.
        if (m_tabs == null)
        {
            m_tabs = new ArrayList<Tab>();
        }
        m_tabs.add(value);
    }

    public void setTabs(ArrayList tabs)
    {
        // Replaces any tabs added before; the caller's list is kept by reference, so the caller's
        // later changes to it show here.
        m_tabs = tabs;
    }

    public ArrayList<Tab> getTabs()
    {
        return m_tabs;
    }

    public void setIndentation(IndentationProperties ind)
    {
        m_ind = ind;
    }

    public IndentationProperties getIndentation()
    {
        return m_ind;
    }

    public void setJustification(String justification)
    {
        m_justification = justification;
    }

    public String getJustification()
    {
        return m_justification;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    public String getText()
    {
        return m_text;
    }

    public void setSize(int size)
    {
        m_size = size;
    }

    public int getSize()
    {
        return m_size == -1 ? 0 : m_size;
    }

    public void setColor(String color)
    {
        m_color = color;
    }

    public String getColor()
    {
        return m_color;
    }

    public String getStringAlignment()
    {
        return m_stringAlignment;
    }

    public void setStringAlignment(String stringAlignment)
    {
        m_stringAlignment = stringAlignment;
    }
}
