/*
 * Copies every attribute of the layout color-map override element into the nearest SlideLayout
 * ancestor as name-value mappings, then returns null. The parent chain is walked upward first, so
 * the element may sit at any depth below the layout.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.PPTXTags;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.xmlpull.v1.XmlPullParser;

public class ColorMapLayoutProcessor extends XPOIProcessor
{

    public XPOIFullName getFullName()
    {
        return PPTXTags.PPT_OVERRIDE_COLOR_MAP_NAME;
    }

    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        while (parent instanceof SlideLayout == false)
        {
            parent = parent.getParent();
        }

        SlideLayout slideLayout = (SlideLayout) parent;

        // Each attribute becomes one mapping under its own name. For example, bg1="lt1" puts the
        // pair bg1, lt1.
        for (int i = 0; i < xpp.getAttributeCount(); i++)
        {
            String name = xpp.getAttributeName(i);
            String attr = xpp.getAttributeValue(i);
            slideLayout.putColorMapping(name, attr);
        }

        return null;
    }
}
