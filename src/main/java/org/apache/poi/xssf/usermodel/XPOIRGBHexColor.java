/*
 * Parses a hex val attribute into an XPOIColor at construction. getColor returns that color, or a
 * new default XPOIColor when the attribute was absent.
 */
package org.apache.poi.xssf.usermodel;

import org.xmlpull.v1.XmlPullParser;

public class XPOIRGBHexColor extends XPOIColorSchemeColor {

    private XPOIColor color;
    private String colorValue;

    public XPOIRGBHexColor(XmlPullParser xpp) {
        super(xpp);
        String sysColorAttr = getAttribute("val");
        if (sysColorAttr != null){
            this.colorValue = sysColorAttr;
            int R, G, B;
            // Reads the first six characters as three two-digit hex pairs, so "1A2B3C" gives 26,
            // 43, 60. A shorter string or a non-hex digit throws from substring or parseInt.
            R = Integer.parseInt(this.colorValue.substring(0, 2), 16);
            G = Integer.parseInt(this.colorValue.substring(2,4), 16);
            B = Integer.parseInt(this.colorValue.substring(4, 6), 16);
            this.color = new XPOIColor((short) R, (short) G, (short) B);
        }
    }


    public XPOIColor getColor(){
        return this.color != null ? this.color : new XPOIColor();
    }
}
