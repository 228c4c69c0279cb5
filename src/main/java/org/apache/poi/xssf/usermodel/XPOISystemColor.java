/*
 * Describes a system colour. The constructor keeps the "val" attribute as the name and builds the
 * colour from "lastClr" with "FF" put in front of it. getColor returns null when "lastClr" was
 * absent.
 */
package org.apache.poi.xssf.usermodel;

import org.xmlpull.v1.XmlPullParser;

/**
 * This is an implementation of XPOIColorSchemeColor
 */
public class XPOISystemColor extends XPOIColorSchemeColor {
    private XPOIColor lastValue;
    private String value;

    public XPOISystemColor(XmlPullParser xpp) {
        super(xpp);

        String valStr = this.getAttribute("val");
        if (valStr != null) {
            this.value = valStr;
        }
        String lastVal = this.getAttribute("lastClr");
        if (lastVal != null) {
            this.lastValue = new XPOIColor("FF" + lastVal);
        }
    }

    public String getName() {
        return value;
    }

    public XPOIColor getColor() {
        return lastValue;
    }
}
