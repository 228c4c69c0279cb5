/*
 * List properties parsed from a style's XML. On init they attach themselves to the parent
 * paragraph properties, and then clear() from the base class runs.
 */
package org.apache.poi.xwpf.model;

import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xwpf.usermodel.XListProperties;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;
import org.xmlpull.v1.XmlPullParser;

public class XListPropertiesStyle extends XListProperties
{

    public XListPropertiesStyle(XmlPullParser xpp)
    {
        parse(xpp);
    }

    @Override
    public void init() throws StorageException
    {
        ((XParagraphProperties) parent).setListProps(this);
        clear();
    }
}
