package org.apache.poi.xwpf.model;

import java.io.Serializable;

/**
 * A tab stop of a list level: its position (twips) and its kind (w:val).
 */
public class Tab implements Serializable
{
    private int m_position;
    private String m_value;

    public Tab()
    {
    }

    public void setPosition(int position)
    {
        m_position = position;
    }

    public void setValue(String value)
    {
        m_value = value;
    }
}
