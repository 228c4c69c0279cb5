/*
 * Reads and writes four XPOICoord values of an anchor point: column, column offset, row and row
 * offset.
 */
package org.apache.poi.xssf.usermodel;

public interface IDrawingCoordinates {
    XPOICoord getCol();

    XPOICoord getColOff();

    XPOICoord getRow();

    XPOICoord getRowOff();

    void setCol(XPOICoord col);

    void setColOff(XPOICoord colOff);

    void setRow(XPOICoord row);

    void setRowOff(XPOICoord rowOff);
}
