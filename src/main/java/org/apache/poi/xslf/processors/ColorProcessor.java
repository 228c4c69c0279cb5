/*
 * Maps a color element to its model class by name: "sysClr" to SystemColor, "srgbClr" to
 * SrgbColor, "schemeClr" to SchemeColor, and anything else to null. SystemColor and SrgbColor read
 * their value from the element's attributes in their constructors.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.model.SchemeColor;
import org.apache.poi.xslf.model.SrgbColor;
import org.apache.poi.xslf.model.SystemColor;
import org.xmlpull.v1.XmlPullParser;

public class ColorProcessor extends XPOIDefaultProcessor
{

    public ColorProcessor(XPOIFullName fullName)
    {
        super(fullName);
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        return xpp.getName().equals("sysClr") ? new SystemColor(xpp) : (xpp.getName().equals("srgbClr") ? new SrgbColor(xpp) : (xpp.getName().equals("schemeClr") ? new SchemeColor(xpp)
                : null));
    }
}
