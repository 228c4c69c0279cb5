/*
 * Resolves a colour given by scheme name. The constructor reads the "val" attribute and looks it
 * up once in the shared XPOIColorScheme instance. getColor returns that entry's colour, or a new
 * default XPOIColor when "val" was absent or the lookup gave null.
 */
package org.apache.poi.xssf.usermodel;

import org.xmlpull.v1.XmlPullParser;

/**
 * This is an implementation of scheme color
 */
public class XPOISchemeColor extends XPOIColorSchemeColor {

    private XPOIColorSchemeColor color;
    private String value = null;

    public XPOISchemeColor(XmlPullParser xpp) {
        super(xpp);
        this.value = getAttribute("val");
        // The lookup happens only here, so a scheme entry registered after this object is built is
        // never seen.
        if (value != null) {
            this.color = XPOIColorScheme.getInstance().getSchemeColor(value);
        }

    }

    public XPOIColor getColor() {
        return this.color != null ? this.color.getColor() : new XPOIColor();
    }


    public String getValue() {
        return value;
    }
}
