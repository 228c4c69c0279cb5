/*
 * Builds an XPOIColor from r, g and b attributes given in thousandths of a percent. The color
 * exists only when all three attributes are present; otherwise getColor returns a new default
 * XPOIColor. The raw attribute values stay readable through the getters.
 */
package org.apache.poi.xssf.usermodel;

import org.xmlpull.v1.XmlPullParser;

public class XPOIRGBPercentageColor extends XPOIColorSchemeColor {

    private XPOIColor color;
    public static final int SCALING_COEFF = 1000;

    private boolean rFound = false, gFound = false, bFound = false;
    private int r, g, b;

    public XPOIRGBPercentageColor(XmlPullParser xpp) {
        super(xpp);
        String colorRAttrib = getAttribute("r");
        if (colorRAttrib != null){
            this.r = Integer.parseInt(colorRAttrib);
            rFound = true;
        }

        String colorGAttrib = getAttribute("g");
        if (colorGAttrib != null){
            this.g = Integer.parseInt(colorGAttrib);
            gFound = true;
        }

        String colorBAttrib = getAttribute("b");
        if (colorBAttrib != null){
            this.b = Integer.parseInt(colorBAttrib);
            bFound = true;
        }

        if (rFound && gFound && bFound){
            // Both divisions are integer divisions and truncate. For example, r = 50000 becomes 50
            // percent, then 50 * 255 / 100 = 127, and r = 12345 becomes 12, then 30.
            int rPercents = r / SCALING_COEFF;
            int gPercents = g / SCALING_COEFF;
            int bPercents = b / SCALING_COEFF;
            this.color = new XPOIColor((short) (rPercents * 255 / 100), (short) (gPercents * 255 / 100), (short)(bPercents * 255 / 100));
        }
    }

    public XPOIColor getColor(){
        return this.color != null ? this.color : new XPOIColor();
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }
}
