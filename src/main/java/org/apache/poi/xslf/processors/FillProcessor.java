/*
 * Picks a fill model from the element name: "solidFill", "buClr" and "fillRef" become SolidFill,
 * "blipFill" a BlipFill, "gradFill" a GradientFill, "grpFill" a GroupFill, and anything else null.
 * The constructor argument supplies the full name.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.model.BlipFill;
import org.apache.poi.xslf.model.GradientFill;
import org.apache.poi.xslf.model.GroupFill;
import org.apache.poi.xslf.model.SolidFill;
import org.xmlpull.v1.XmlPullParser;

public class FillProcessor extends XPOIDefaultProcessor
{

    public FillProcessor(XPOIFullName fullName)
    {
        super(fullName);
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        // buClr and fillRef elements reuse SolidFill, so they are parsed exactly like an ordinary
        // solid fill.
        return xpp.getName().equals("solidFill") ? new SolidFill(xpp) : (xpp.getName().equals("blipFill") ? new BlipFill(xpp) : (xpp.getName().equals("gradFill") ? new GradientFill(xpp) : (xpp
                .getName().equals("grpFill") ? new GroupFill(xpp)
                : (xpp.getName().equals("buClr") ? new SolidFill(xpp) : (xpp.getName().equals("fillRef") ? new SolidFill(xpp)
                        : null)))));
    }
}
