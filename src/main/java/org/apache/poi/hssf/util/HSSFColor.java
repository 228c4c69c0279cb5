package org.apache.poi.hssf.util;

import org.apache.poi.ssf.IColor;

/**
 * A colour of the .xls palette, as red, green and blue in 0..255. The named colours of the
 * standard palette (HSSFColor.BLACK and the others) extend this class; the palette's own colours
 * are made with {@link #HSSFColor(short, short[])}.
 */
public class HSSFColor implements IColor {

    private final short index;
    private final short[] triplet;

    /** The black of the standard palette. */
    public HSSFColor() {
        this((short) 0x08, new short[] {0, 0, 0});
    }

    public HSSFColor(short index, short[] triplet) {
        this.index = index;
        this.triplet = triplet;
    }

    /** @return the palette index of this colour */
    public short getIndex() {
        return index;
    }

    /** @return red, green and blue in 0..255 */
    public short[] getTriplet() {
        return triplet;
    }

    /** @return the colour as "RRRR:GGGG:BBBB", each part hexadecimal */
    public String getHexString() {
        short[] rgb = getTriplet();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            String hex = Integer.toHexString(rgb[i] & 0xff).toUpperCase();
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex).append(hex);
        }
        return sb.toString();
    }
}
