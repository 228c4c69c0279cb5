/*
 * Holds one picture's bytes and its two-cell anchor, all set once in the constructor; the getters
 * only return them, and the object can be serialized together with its data.
 */
package org.apache.poi.xssf.usermodel;

import java.io.Serializable;

import org.apache.poi.ssf.IPicture;

/**
 * A picture of a drawing part, anchored from (col1, row1) to (col2, row2), 0-based, with the
 * offsets inside those cells in EMUs.
 */
public class XSSFPicture implements IPicture, Serializable {

    /**
     * The constructor keeps the array it is given, and getData returns that same array, so a
     * change a caller makes to it shows in the picture.
     */
    private byte[] data;
    private int col1, col2, row1, row2;
    private int dx1, dx2, dy1, dy2;

    public XSSFPicture(byte[] data, int col1, int col2, int row1, int row2, int dx1, int dx2, int dy1, int dy2) {
        this.data = data;
        this.col1 = col1;
        this.col2 = col2;
        this.row1 = row1;
        this.row2 = row2;
        this.dx1 = dx1;
        this.dx2 = dx2;
        this.dy1 = dy1;
        this.dy2 = dy2;
    }

    public int getCol1() {
        return col1;
    }

    public int getCol2() {
        return col2;
    }

    public int getRow1() {
        return row1;
    }

    public int getRow2() {
        return row2;
    }

    public int getDx1() {
        return dx1;
    }

    public int getDx2() {
        return dx2;
    }

    public int getDy1() {
        return dy1;
    }

    public int getDy2() {
        return dy2;
    }

    public byte[] getData() {
        return data;
    }
}
