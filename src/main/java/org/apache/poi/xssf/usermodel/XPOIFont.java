package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.ssf.IFont;
import org.xmlpull.v1.XmlPullParser;

/**
 * A font of the styles part, or one built from a rich text run's properties. Each child element
 * (name, sz, b, i, strike, u, charset, family, scheme, color) sets one property through
 * IFontProperties or IColorable.
 */
public class XPOIFont extends XPOIStubObject implements IFont, IFontProperties, IColorable {

    /**
     * Size in points of a font without a "sz" element.
     */
    private static final double DEFAULT_SIZE = 11;

    private String fontName;
    private double size = DEFAULT_SIZE;
    private boolean bold;
    private boolean italic;
    private boolean strike;
    private String underline = "none";
    private int charset;
    private int family;
    private String fontScheme;
    private XPOIColor color;

    public XPOIFont() {
        super();
    }

    public XPOIFont(XmlPullParser xpp) {
        super(xpp);
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setCharset(int charset) {
        this.charset = charset;
    }

    public void setFamily(int family) {
        this.family = family;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontScheme(String fontScheme) {
        this.fontScheme = fontScheme;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setStrike(boolean strike) {
        this.strike = strike;
    }

    /**
     * @param underline the "val" of a u element; a u element without val is a single underline
     */
    public void setUnderline(String underline) {
        this.underline = underline != null ? underline : "single";
    }

    public void setUnderline(boolean underline) {
        this.underline = underline ? "single" : "none";
    }

    public void setColor(XPOIColor color) {
        this.color = color;
    }

    /**
     * @return the colour, or null when the font has none (automatic, black)
     */
    public XPOIColor getXPOIColor() {
        return color;
    }

    public short getFontHeight() {
        return (short) Math.round(size * 20);
    }

    public short getFontHeightInPoints() {
        return (short) size;
    }

    public double getSize() {
        return size;
    }

    public String getFontName() {
        return fontName;
    }

    public short getBoldweight() {
        return bold ? BOLDWEIGHT_BOLD : BOLDWEIGHT_NORMAL;
    }

    /**
     * @return the palette index of the colour, or 64 (system foreground) when it is not indexed
     */
    public short getColor() {
        return color != null && color.getIndexed() >= 0 ? (short) color.getIndexed() : 64;
    }

    public boolean getItalic() {
        return italic;
    }

    public boolean getStrikeout() {
        return strike;
    }

    public byte getCharSet() {
        return (byte) charset;
    }

    public int getFamily() {
        return family;
    }

    public String getFontScheme() {
        return fontScheme;
    }

    /**
     * @return 0 none, 1 single, 2 double, 0x21 single accounting, 0x22 double accounting
     */
    public byte getUnderline() {
        if ("single".equals(underline)) {
            return 1;
        } else if ("double".equals(underline)) {
            return 2;
        } else if ("singleAccounting".equals(underline)) {
            return 0x21;
        } else if ("doubleAccounting".equals(underline)) {
            return 0x22;
        }
        return 0;
    }

    public String getUnderlineStyle() {
        return underline;
    }

    public short[] getColorTriplet() {
        return color != null ? color.getTriplet() : null;
    }
}
