package org.apache.poi.xssf.usermodel;

import java.io.Serializable;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.utils.ColorSpaceConverter;
import org.apache.poi.ssf.IColor;

/**
 * A colour of the styles part (color, fgColor, bgColor) or of a theme. It is given either as
 * components, as ARGB hex ("rgb"), as a palette index ("indexed"), as a theme slot ("theme"), or
 * as automatic ("auto"); "tint" lightens (positive) or darkens (negative) the result. Theme and
 * palette colours are looked up when the triplet is asked for, since the theme part is read after
 * the styles part.
 */
public class XPOIColor implements IColor, Serializable {

    private short red, green, blue;
    private String rgb;
    private int indexed = -1;
    private int theme = -1;
    private double tint;
    private boolean auto;

    /**
     * Black.
     */
    public XPOIColor() {
    }

    public XPOIColor(short red, short green, short blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * @param argbHex eight hex digits, alpha first ("FF0000FF" is blue); six digits are read as RGB
     */
    public XPOIColor(String argbHex) {
        setRGB(argbHex);
    }

    /**
     * Reads the attributes of a color element: rgb, indexed, theme, tint and auto.
     */
    public XPOIColor(XPOIStubObject colorElementStub) {
        String rgbAttr = colorElementStub.getAttribute("rgb");
        if (rgbAttr != null) {
            setRGB(rgbAttr);
        }
        String indexedAttr = colorElementStub.getAttribute("indexed");
        if (indexedAttr != null) {
            this.indexed = Integer.parseInt(indexedAttr);
        }
        String themeAttr = colorElementStub.getAttribute("theme");
        if (themeAttr != null) {
            this.theme = Integer.parseInt(themeAttr);
        }
        String tintAttr = colorElementStub.getAttribute("tint");
        if (tintAttr != null) {
            this.tint = Double.parseDouble(tintAttr);
        }
        String autoAttr = colorElementStub.getAttribute("auto");
        this.auto = autoAttr != null && (autoAttr.equals("1") || autoAttr.equals("true"));
    }

    private void setRGB(String hex) {
        this.rgb = hex;
        int start = hex.length() >= 8 ? hex.length() - 6 : 0;
        this.red = (short) Integer.parseInt(hex.substring(start, start + 2), 16);
        this.green = (short) Integer.parseInt(hex.substring(start + 2, start + 4), 16);
        this.blue = (short) Integer.parseInt(hex.substring(start + 4, start + 6), 16);
    }

    /**
     * Changes the components in place; used by the theme colour transforms.
     */
    void setTriplet(short[] triplet) {
        this.red = triplet[0];
        this.green = triplet[1];
        this.blue = triplet[2];
    }

    /**
     * @return red, green and blue, each 0..255
     */
    public short[] getTriplet() {
        short[] triplet = null;
        if (rgb == null && indexed >= 0) {
            IColor paletteColor = XPOIIndexedColors.getInstance().getColor((short) indexed);
            if (paletteColor != null) {
                triplet = paletteColor.getTriplet();
            }
        } else if (rgb == null && theme >= 0) {
            XPOIColorSchemeColor themeColor = XPOIColorScheme.getInstance().getThemeColor(theme);
            if (themeColor != null && themeColor.getColor() != null) {
                triplet = themeColor.getColor().getTriplet();
            }
        }
        if (triplet == null) {
            triplet = new short[] { red, green, blue };
        }
        return tint != 0 ? applyTint(triplet, tint) : triplet;
    }

    /**
     * Moves the lightness towards black (tint below 0) or white (tint above 0) by the tint's share.
     */
    static short[] applyTint(short[] triplet, double tint) {
        double[] hsl = ColorSpaceConverter.RGBToHSL(triplet[0], triplet[1], triplet[2]);
        if (tint < 0) {
            hsl[2] = hsl[2] * (1 + tint);
        } else {
            hsl[2] = hsl[2] * (1 - tint) + 100 * tint;
        }
        return ColorSpaceConverter.HSLtoRGB(hsl[0], hsl[1], hsl[2]);
    }

    public boolean isAutoColor() {
        return auto;
    }

    /**
     * The "rgb" attribute as read, or null.
     */
    public String getRGB() {
        return rgb;
    }

    /**
     * The palette index, or -1 when the colour is not given by index.
     */
    public int getIndexed() {
        return indexed;
    }

    /**
     * The theme slot, or -1 when the colour is not a theme colour.
     */
    public int getTheme() {
        return theme;
    }

    public double getTint() {
        return tint;
    }
}
