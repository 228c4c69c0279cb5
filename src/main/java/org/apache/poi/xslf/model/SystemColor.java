/*
 * Reads a fixed color from the element's "lastClr" attribute at construction, and the value never
 * changes afterwards.
 */
package org.apache.poi.xslf.model;

import com.qo.android.utils.ColorParser;

import org.xmlpull.v1.XmlPullParser;

public class SystemColor extends Color
{

    private final int value;

    public SystemColor(XmlPullParser xpp)
    {
        super(xpp);
        value = ColorParser.parse(xpp.getAttributeValue("", "lastClr"));
    }

    @Override
    public int getValue()
    {
        return value;
    }
}
