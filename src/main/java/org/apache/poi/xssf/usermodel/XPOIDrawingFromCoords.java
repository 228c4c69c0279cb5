/*
 * Holds the from corner of a drawing anchor as four XPOICoord values: the column and row cells
 * plus their offsets. The values are filled through the setters, and each getter returns null
 * until its setter has run.
 */
package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The "from" corner of a drawing anchor.
 */
public class XPOIDrawingFromCoords extends XPOIStubObject implements IDrawingCoordinates {

    /**
     * Each field keeps the XPOICoord node itself, whose text attribute carries the value; nothing
     * here parses it.
     */
    private XPOICoord col, colOff, row, rowOff;

    /**
     * The parent argument is not stored.
     */
    public XPOIDrawingFromCoords(XmlPullParser xpp, XPOIStubObject parent) {
        super(xpp);
    }

    public XPOICoord getCol() {
        return col;
    }

    public XPOICoord getColOff() {
        return colOff;
    }

    public XPOICoord getRow() {
        return row;
    }

    public XPOICoord getRowOff() {
        return rowOff;
    }

    public void setCol(XPOICoord col) {
        this.col = col;
    }

    public void setColOff(XPOICoord colOff) {
        this.colOff = colOff;
    }

    public void setRow(XPOICoord row) {
        this.row = row;
    }

    public void setRowOff(XPOICoord rowOff) {
        this.rowOff = rowOff;
    }
}
