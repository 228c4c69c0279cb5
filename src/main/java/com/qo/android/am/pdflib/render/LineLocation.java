/*
 * Records where one text line, graphic or table lies on a page: its vertical span from yBegin to
 * yEnd, the type code and its block and line numbers.
 */
package com.qo.android.am.pdflib.render;

public class LineLocation {
    public static final int LOCTYPEGRAPHIC = 1;
    public static final int LOCTYPETABLE = 2;
    public static final int LOCTYPETEXTLINE = 0;
    public int blockNumber;
    public int lineNumber;
    public int type;
    public int yBegin;
    public int yEnd;

    LineLocation(int yBegin, int yEnd, int type, int blockNumber, int lineNumber) {
        this.yBegin = yBegin;
        this.yEnd = yEnd;
        this.type = type;
        this.blockNumber = blockNumber;
        this.lineNumber = lineNumber;
    }
}
