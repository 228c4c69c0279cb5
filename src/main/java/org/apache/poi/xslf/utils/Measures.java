/*
 * EMU constants for DrawingML lengths: 914400 per inch, 12700 per point and 360000 per centimetre.
 * Angles use 60000 parts per degree.
 */
package org.apache.poi.xslf.utils;

public interface Measures
{
    public static final int EMU_PER_CENTIMETER = 360000;
    public static final int EMU_PER_INCH = 914400;
    public static final int EMU_PER_POINT = 12700;
    public static final int LINEWIDTH_ONE_PT = EMU_PER_POINT;
    /**
     * 9525 / 12700 gives a default line width of 0.75 pt.
     */
    public static final int LINEWIDTH_DEFAULT = 9525;

    public static final int HORIZONTAL_INSETS_DEFAULT = 90000;
    public static final int VERTICAL_INSETS_DEFAULT = 46800;

    public static final int PARTS_PER_DEGREES = 60000;

}
