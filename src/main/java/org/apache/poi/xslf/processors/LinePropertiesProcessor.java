/*
 * Reads the "val" of a DrawingML "prstDash" element, stores it as the border style of the
 * grandparent ShapeProperties, and returns null rather than a model object.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.model.ShapeProperties;
import org.xmlpull.v1.XmlPullParser;

public class LinePropertiesProcessor extends XPOIProcessor
{

    public XPOIFullName getFullName()
    {
        return new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "prstDash");

    }

    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        XPOIStubObject o = super.parse(xpp, parent);

        // The grandparent is checked, not the parent. Without a val, or under any other
        // grandparent, nothing is stored.
        if (o.hasAttribute("val") && parent.getParent() instanceof ShapeProperties)
        {
            ((ShapeProperties) parent.getParent()).setBorderStyle(o.getAttribute("val"));
        }

        return null;
    }
}
