package org.apache.poi.ssf;

/**
 * A picture anchored on a sheet between two cells: columns and rows of its top-left (1) and
 * bottom-right (2) corners, the offsets inside those cells, and the image bytes.
 */
public interface IPicture {
    int getCol1();

    int getCol2();

    int getRow1();

    int getRow2();

    int getDx1();

    int getDx2();

    int getDy1();

    int getDy2();

    byte[] getData();
}
