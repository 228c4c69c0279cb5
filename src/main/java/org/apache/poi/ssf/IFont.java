package org.apache.poi.ssf;

/** Represents font of particular cell/part of text/.../?*/
public interface IFont {
    /**
     * Boldweight values: 0x2bc is 700 and 0x190 is 400.
     */
    public static final short BOLDWEIGHT_BOLD = 0x2bc;

    public static final short BOLDWEIGHT_NORMAL = 0x190;

    /**
     * @return size of the font, in ((points)*20)
     */
    short getFontHeight();

    /**
     * The height from getFontHeight divided by 20, so 240 becomes 12.
     */
    short getFontHeightInPoints();

    /**
     * @return name of the font (e.g. Arial)
     */
    String getFontName();

    short getBoldweight();

    /**
     * Palette index of the font color; getColorTriplet gives its RGB form.
     */
    short getColor();

    /**
     * @return true if font is italic, false otherwise
     */
    boolean getItalic();

    /**
     * @return true if font is struck out, false otherwise
     */
    boolean getStrikeout();
    
    byte getCharSet();
    
    byte getUnderline();
    
    public short[] getColorTriplet();
    
}
