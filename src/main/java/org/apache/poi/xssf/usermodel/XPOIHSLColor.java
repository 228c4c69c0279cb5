/*
 * Builds a theme colour from an hslClr-style element. The constructor scales hue to degrees and
 * sat and lum to percents, converts them to RGB once, then applies the element's own lumMod,
 * lumOff, shade and tint to that colour.
 */
package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.utils.ColorSpaceConverter;
import org.xmlpull.v1.XmlPullParser;

/**
 * A colour given as hue (60000ths of a degree), saturation and luminance (thousandths of a
 * percent).
 */
public class XPOIHSLColor extends XPOIColorSchemeColor {

    private XPOIColor color;

    public XPOIHSLColor(XmlPullParser xpp) {
        super(xpp);
        double hue = parse(getAttribute("hue")) / 60000.0;
        double sat = parse(getAttribute("sat")) / 1000.0;
        double lum = parse(getAttribute("lum")) / 1000.0;
        short[] rgb = ColorSpaceConverter.HSLtoRGB(hue, sat, lum);
        this.color = new XPOIColor(rgb[0], rgb[1], rgb[2]);
        handleAdditionalTransforms(color);
    }

    /**
     * A missing attribute counts as 0; a non-numeric one throws NumberFormatException.
     */
    private static int parse(String value) {
        return value != null ? Integer.parseInt(value) : 0;
    }

    public XPOIColor getColor() {
        return color;
    }
}
