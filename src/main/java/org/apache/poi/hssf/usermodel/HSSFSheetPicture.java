package org.apache.poi.hssf.usermodel;

import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ssf.IPicture;

/**
 * A picture placed on an .xls sheet. The anchor offsets are given as thousandths of the width or
 * height of their cell, as the grid view draws them: BIFF measures them in 1/1024 of the column
 * and 1/256 of the row.
 */
public final class HSSFSheetPicture implements IPicture {

    private final int col1;
    private final int col2;
    private final int row1;
    private final int row2;
    private final int dx1;
    private final int dx2;
    private final int dy1;
    private final int dy2;
    private final byte[] data;

    HSSFSheetPicture(EscherClientAnchorRecord anchor, byte[] data) {
        this.col1 = anchor.getCol1();
        this.col2 = anchor.getCol2();
        this.row1 = anchor.getRow1();
        this.row2 = anchor.getRow2();
        this.dx1 = anchor.getDx1() * 1000 / 1024;
        this.dx2 = anchor.getDx2() * 1000 / 1024;
        this.dy1 = anchor.getDy1() * 1000 / 256;
        this.dy2 = anchor.getDy2() * 1000 / 256;
        this.data = data;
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
