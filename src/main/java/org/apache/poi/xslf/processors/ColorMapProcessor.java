/*
 * Copies every attribute of the presentationml "clrMap" element into the nearest SlideMaster
 * ancestor as name-value mappings, then returns null. The first step climbs the parent chain, so
 * the element may be nested anywhere below the master.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.usermodel.SlideMaster;
import org.xmlpull.v1.XmlPullParser;

public class ColorMapProcessor extends XPOIProcessor
{

    public XPOIFullName getFullName()
    {
        return new XPOIFullName("http://schemas.openxmlformats.org/presentationml/2006/main", "clrMap");
    }

    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        while (parent instanceof SlideMaster == false)
        {
            parent = parent.getParent();
        }

        SlideMaster slideMaster = (SlideMaster) parent;

        // Attributes are copied one to one in parser order. For example, tx1="dk1" puts the pair
        // tx1, dk1.
        for (int i = 0; i < xpp.getAttributeCount(); i++)
        {
            String name = xpp.getAttributeName(i);
            String attr = xpp.getAttributeValue(i);
            slideMaster.putColorMapping(name, attr);
        }

        return null;
    }
}
