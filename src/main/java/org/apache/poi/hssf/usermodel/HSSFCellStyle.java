/*
 * Exposes one extended format (XF) record of a workbook as a cell style: the getters read
 * alignment, wrapping, borders, fill and number format straight from the record. Colour getters
 * return palette indices, and the Triplet variants resolve them to red, green and blue through the
 * owning workbook's palette, giving null when the palette has no colour for an index. The
 * number-format text and the ARGB colour helpers need the workbook: getDataFormatString uses the
 * owning one, while getFont and the ARGB helpers use the workbook passed in.
 */
package org.apache.poi.hssf.usermodel;

import org.apache.poi.hssf.record.ExtendedFormatRecord;
import org.apache.poi.ssf.IColor;
import org.apache.poi.ssf.ICellStyle;
import org.apache.poi.ssf.IFont;
import org.apache.poi.ssf.IWorkbook;

/**
 * The style of a cell or row: an extended format (XF) record of the workbook, with its colours
 * resolved through the workbook's palette.
 */
public final class HSSFCellStyle implements ICellStyle {

    /**
     * Values of the XF horizontal alignment field, as getAlignment returns them.
     */
    public static final short ALIGN_GENERAL = 0x0;
    public static final short ALIGN_LEFT = 0x1;
    public static final short ALIGN_CENTER = 0x2;
    public static final short ALIGN_RIGHT = 0x3;
    public static final short ALIGN_FILL = 0x4;
    public static final short ALIGN_JUSTIFY = 0x5;
    public static final short ALIGN_CENTER_SELECTION = 0x6;

    /**
     * Values of the XF vertical alignment field, as getVerticalAlignment returns them.
     */
    public static final short VERTICAL_TOP = 0x0;
    public static final short VERTICAL_CENTER = 0x1;
    public static final short VERTICAL_BOTTOM = 0x2;
    public static final short VERTICAL_JUSTIFY = 0x3;

    public static final short SOLID_FOREGROUND = 1;

    /**
     * The workbook creates a new style object on each getCellStyleAt call, so two objects for one
     * XF differ by identity; compare them by this index instead.
     */
    private final short index;
    private final ExtendedFormatRecord format;
    private final HSSFWorkbook workbook;

    HSSFCellStyle(short index, ExtendedFormatRecord format, HSSFWorkbook workbook) {
        this.index = index;
        this.format = format;
        this.workbook = workbook;
    }

    /** @return the index of this style in the workbook's XF table */
    public short getIndex() {
        return index;
    }

    public short getDataFormat() {
        return format.getFormatIndex();
    }

    /**
     * The index is resolved by the owning workbook, so a built-in or a workbook-defined format
     * both give their format text.
     */
    public String getDataFormatString() {
        return workbook.getFormatString(getDataFormat());
    }

    public short getAlignment() {
        return format.getAlignment();
    }

    public short getVerticalAlignment() {
        return format.getVerticalAlignment();
    }

    public boolean getWrapText() {
        return format.getWrapText();
    }

    public short getBorderLeft() {
        return format.getBorderLeft();
    }

    public short getBorderRight() {
        return format.getBorderRight();
    }

    public short getBorderTop() {
        return format.getBorderTop();
    }

    public short getBorderBottom() {
        return format.getBorderBottom();
    }

    /**
     * Each has...Border test is true for any border style other than BORDER_NONE from the
     * implemented interface, whatever its colour.
     */
    public boolean hasLeftBorder() {
        return getBorderLeft() != BORDER_NONE;
    }

    public boolean hasRightBorder() {
        return getBorderRight() != BORDER_NONE;
    }

    public boolean hasTopBorder() {
        return getBorderTop() != BORDER_NONE;
    }

    public boolean hasBottomBorder() {
        return getBorderBottom() != BORDER_NONE;
    }

    public short getLeftBorderColor() {
        return format.getLeftBorderPaletteIdx();
    }

    public short[] getLeftBorderColorTriplet() {
        return getTriplet(getLeftBorderColor());
    }

    public short getRightBorderColor() {
        return format.getRightBorderPaletteIdx();
    }

    public short[] getRightBorderColorTriplet() {
        return getTriplet(getRightBorderColor());
    }

    public short getTopBorderColor() {
        return format.getTopBorderPaletteIdx();
    }

    public short[] getTopBorderColorTriplet() {
        return getTriplet(getTopBorderColor());
    }

    public short getBottomBorderColor() {
        return format.getBottomBorderPaletteIdx();
    }

    public short[] getBottomBorderColorTriplet() {
        return getTriplet(getBottomBorderColor());
    }

    public short getFillPattern() {
        return format.getAdtlFillPattern();
    }

    public short getFillForegroundColor() {
        return format.getFillForeground();
    }

    public short getFillBackgroundColor() {
        return format.getFillBackground();
    }

    public short[] getFillForegroundColorTriplet() {
        return getTriplet(getFillForegroundColor());
    }

    /**
     * @return the palette colour as opaque ARGB, or defaultResult when the index has no colour
     */
    public int getColorFromPaletteColorIndex(short index, int defaultResult, IWorkbook workBook) {
        // Reads the palette of the workbook passed in, not this style's own workbook.
        IColor color = workBook.getCustomPalette().getColor(index);
        if (color == null) {
            return defaultResult;
        }
        short[] rgb = color.getTriplet();
        // Alpha is forced to 0xFF and the channels are packed high to low, so the triplet {255,
        // 128, 0} gives 0xFFFF8000.
        return 0xFF000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
    }

    public int getBorderColorFromPaletteColorIndex(IWorkbook workBook, short paletteColorIndex, int defaultResult, boolean isNative) {
        // Border colours resolve exactly like any other palette index, with the same default when
        // there is no colour.
        return getColorFromPaletteColorIndex(paletteColorIndex, defaultResult, workBook);
    }

    public IFont getFont(IWorkbook workBook) {
        // Looks the font up in the given workbook by the font index stored in the XF record.
        return workBook.getFontAt(format.getFontIndex());
    }

    private short[] getTriplet(short colorIndex) {
        // Uses this style's own workbook palette; indices without a colour give null, so callers
        // of the Triplet getters must handle null.
        IColor color = workbook.getCustomPalette().getColor(colorIndex);
        return color != null ? color.getTriplet() : null;
    }
}
