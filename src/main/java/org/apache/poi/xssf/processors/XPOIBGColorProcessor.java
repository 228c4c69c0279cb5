/*
 * Builds a color from a bgColor element's attributes and stores it as the background color of the
 * enclosing pattern fill.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIColor;
import org.apache.poi.xssf.usermodel.XPOIPatternFill;
import org.xmlpull.v1.XmlPullParser;

/**
 * <code>XPOIBGColorProcessor</code> Processor for the 'bgColor' property handling
 */
public class XPOIBGColorProcessor extends XPOIProcessor {
    private static final XPOIFullName FULL_NAME =
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "bgColor");

    @Override
    public XPOIFullName getFullName() {
        return FULL_NAME;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        XPOIStubObject stub = super.parse(xpp, parent);
        // The parent must be an XPOIPatternFill: another type fails the cast, and null fails on
        // the setter call.
        XPOIColor bgColor = new XPOIColor(stub);
        ((XPOIPatternFill)parent).setBackgroundColor(bgColor);

        // The color is reachable only through the fill; parse returns nothing for the element.
        return null;
    }
}
