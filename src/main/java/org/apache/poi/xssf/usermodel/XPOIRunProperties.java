/*
 * Holds the character formatting of a text run: flags such as bold, italic, strike, outline,
 * shadow, condense and extend; the charset, family and point size; the font name; the underline,
 * vertical-alignment and scheme strings; and a colour stored as three RGB shorts. The fields are
 * filled through setters and read back through the IFontProperties and IColorable getters. Colour
 * goes in as an XPOIColor and is kept only as its triplet, and each read builds a fresh XPOIColor
 * from that triplet. The object extends XPOICachedObject and is built with the block helper that
 * object needs.
 */
package org.apache.poi.xssf.usermodel;

import java.util.Arrays;

import org.apache.poi.commonxml.model.XPOICachedObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;

/**
 * The XPOIRunProperties class represents an object where base properties of the text are specified,
 * which applies to all runs, and in case if the run have own values - o them
 */

public class XPOIRunProperties extends XPOICachedObject implements IFontProperties, IColorable {

    private boolean bold;
    private int charset;
    private boolean condense;
    private boolean extend;
    private int family;
    private boolean italic;
    private boolean outline;
    private boolean shadow;
    private boolean strike;
    private double size;

    /**
     * Defaults to black, so getColor gives 0,0,0 until setColor is called.
     */
    private short[] colorRGB = new short[]{0, 0, 0};

    /**
     * The four string fields start as empty strings, so their getters return "" rather than null
     * until a setter stores something else. setFontName, setVerticalAlign and setFontScheme store
     * null as given.
     */
    private String rFont = "";
    private String underline = "";
    private String vertAlign = "";
    private String scheme = "";

    public XPOIRunProperties(XPOIBlockHelper blockHelper) {
        super(blockHelper);
    }


    /**
     * @param val
     * @return true also when val = null, i.e. no value was specified
     */
    public static boolean isTrueValue(String val) {
        return (val == null || val.equals("true") || val.equals("on") || val.equals("1"));

    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getCharset() {
        return charset;
    }

    public void setCharset(int charset) {
        this.charset = charset;
    }

    public boolean isCondense() {
        return condense;
    }

    public void setCondense(boolean condense) {
        this.condense = condense;
    }


    public boolean isExtend() {
        return extend;
    }

    public void setExtend(boolean extend) {
        this.extend = extend;
    }

    public int getFamily() {
        return family;
    }

    public void setFamily(int family) {
        this.family = family;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isOutline() {
        return outline;
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    public String getRFont() {
        return rFont;
    }


    public void setFontName(String rFont) {
        this.rFont = rFont;
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }


    public boolean isStrike() {
        return strike;
    }

    public void setStrike(boolean strike) {
        this.strike = strike;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    /**
     * A null argument is stored as "single", so an underline element with no value still counts as
     * underlined. An empty string is kept as "", which the class also uses for no underline.
     */
    public void setUnderline(String underline) {
        if (underline != null) this.underline = underline;
        else this.underline = "single";
    }

    public void setVerticalAlign(String verticalAlign) {
        this.vertAlign = verticalAlign;
    }

    public void setFontScheme(String scheme) {
        this.scheme = scheme;
    }


    public String getScheme() {
        return scheme;
    }

    public String getUnderline() {
        return underline;
    }

    public String getVertAlign() {
        return vertAlign;
    }

    /**
     * A new XPOIColor is built on every call, so changing the returned object does not change the
     * triplet held here.
     */
    public XPOIColor getColor() {
        return new XPOIColor(colorRGB[0], colorRGB[1], colorRGB[2]);
    }

    @Override
    public String toString() {
        // The output puts each field on its own line and prints the colour as an array, for
        // example [0, 0, 0].
        return "XPOIRunProperties{" +
                "\nrFont='" + rFont + '\'' +
                "\n, charset=" + charset +
                "\n, family=" + family +
                "\n, bold=" + bold +
                "\n, italic=" + italic +
                "\n, strike=" + strike +
                "\n, outline=" + outline +
                "\n, shadow=" + shadow +
                "\n, condense=" + condense +
                "\n, extend=" + extend +
                "\n, size=" + size +
                "\n, underline='" + underline + '\'' +
                "\n, vertAlign='" + vertAlign + '\'' +
                "\n, scheme='" + scheme + '\'' +
                "\n, rgbVals=" + Arrays.toString(colorRGB) +
                "\n}";
    }

    /**
     * Only the triplet from newColor is kept. The XPOIColor passed in is not held, and a null
     * argument fails on the getTriplet call.
     */
    public void setColor(XPOIColor newColor) {
        this.colorRGB = newColor.getTriplet();
    }


}
