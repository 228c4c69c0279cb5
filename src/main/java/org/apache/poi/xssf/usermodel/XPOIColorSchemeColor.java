package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * A colour of a theme's colour scheme, in one of the DrawingML notations. The transforms
 * lumMod, lumOff, shade and tint are read from the element's own attributes, in thousandths of a
 * percent.
 */
public class XPOIColorSchemeColor extends XPOIStubObject {

    public XPOIColorSchemeColor() {
        super();
    }

    public XPOIColorSchemeColor(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Null here; each notation gives its own colour.
     */
    public XPOIColor getColor() {
        return null;
    }

    /**
     * Applies this element's transforms to the given colour, in place.
     */
    protected void handleAdditionalTransforms(XPOIColor color) {
        String lumMod = getAttribute("lumMod");
        String lumOff = getAttribute("lumOff");
        String shade = getAttribute("shade");
        String tint = getAttribute("tint");
        if (lumMod == null && lumOff == null && shade == null && tint == null) {
            return;
        }
        short[] rgb = color.getTriplet();
        if (lumMod != null || lumOff != null) {
            double[] hsl = org.apache.poi.commonxml.utils.ColorSpaceConverter.RGBToHSL(rgb[0], rgb[1], rgb[2]);
            if (lumMod != null) {
                hsl[2] = hsl[2] * Integer.parseInt(lumMod) / 100000;
            }
            if (lumOff != null) {
                hsl[2] = hsl[2] + Integer.parseInt(lumOff) / 1000.0;
            }
            rgb = org.apache.poi.commonxml.utils.ColorSpaceConverter.HSLtoRGB(hsl[0], hsl[1], Math.min(100, hsl[2]));
        }
        if (shade != null) {
            double share = Integer.parseInt(shade) / 100000.0;
            rgb = new short[] { (short) (rgb[0] * share), (short) (rgb[1] * share), (short) (rgb[2] * share) };
        }
        if (tint != null) {
            double share = Integer.parseInt(tint) / 100000.0;
            rgb = new short[] { (short) (255 - (255 - rgb[0]) * share), (short) (255 - (255 - rgb[1]) * share),
                    (short) (255 - (255 - rgb[2]) * share) };
        }
        color.setTriplet(rgb);
    }
}
