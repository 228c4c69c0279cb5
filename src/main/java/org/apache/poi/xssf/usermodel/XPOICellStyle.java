/*
 * Wraps one xf record of the styles part, reading its four indices and optional alignment child
 * once in the constructor. The ICellStyle getters resolve those indices on every call through
 * static containers for fills, borders, number formats and fonts, so they reflect whatever the
 * containers hold at that time. Border styles and fill patterns, held as names, become codes by
 * their position in BORDER_STYLES and PATTERN_TYPES; colours become palette indices, RGB triplets
 * or packed ARGB ints.
 */
package org.apache.poi.xssf.usermodel;

import java.io.Serializable;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.ssf.IBorder;
import org.apache.poi.ssf.ICellStyle;
import org.apache.poi.ssf.IColor;
import org.apache.poi.ssf.IFont;
import org.apache.poi.ssf.IPalette;
import org.apache.poi.ssf.IWorkbook;

/**
 * A cell format (an "xf" of cellXfs): indexes into the number formats, fonts, fills and borders of
 * the styles part, and its alignment.
 */
public class XPOICellStyle implements ICellStyle, Serializable {

    /**
     * Border styles in the order of their codes (ST_BorderStyle).
     */
    private static final String[] BORDER_STYLES = { "none", "thin", "medium", "dashed", "dotted", "thick", "double",
            "hair", "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot" };

    /**
     * Fill patterns in the order of their codes (ST_PatternType).
     */
    private static final String[] PATTERN_TYPES = { "none", "solid", "mediumGray", "darkGray", "lightGray",
            "darkHorizontal", "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal",
            "lightVertical", "lightDown", "lightUp", "lightGrid", "lightTrellis", "gray125", "gray0625" };

    /**
     * Palette index of the system foreground, given for colours that are not indexed.
     */
    private static final short AUTOMATIC_COLOR_INDEX = 64;

    /**
     * A missing attribute is read as 0, the first entry of the matching list.
     */
    private int numFmtId;
    private int fontId;
    private int fillId;
    private int borderId;
    private XPOICellAlignment alignment;

    public XPOICellStyle(XPOIStubObject xfStub) {
        this.numFmtId = parse(xfStub.getAttribute("numFmtId"));
        this.fontId = parse(xfStub.getAttribute("fontId"));
        this.fillId = parse(xfStub.getAttribute("fillId"));
        this.borderId = parse(xfStub.getAttribute("borderId"));
        if (xfStub.getChildren() != null) {
            for (XPOIStubObject child : xfStub.getChildren()) {
                // Only an element named alignment is kept; if several appear, the last one wins.
                if (child != null && child.getFullName() != null && child.getFullName().getName().equals("alignment")) {
                    this.alignment = new XPOICellAlignment(child);
                }
            }
        }
    }

    private static int parse(String value) {
        // A value that is not a decimal integer makes Integer.parseInt throw NumberFormatException
        // out of the constructor.
        return value != null ? Integer.parseInt(value) : 0;
    }

    public int getNumFmtId() {
        return numFmtId;
    }

    public int getFontId() {
        return fontId;
    }

    public int getFillId() {
        return fillId;
    }

    public int getBorderId() {
        return borderId;
    }

    /**
     * Null when the format has no alignment element.
     */
    public XPOICellAlignment getCellAlignment() {
        return alignment;
    }

    public XPOIFill getFill() {
        return XPOIFillsContainer.getByIndex(fillId);
    }

    private XPOICellBorders getBorders() {
        // An id outside 0 to count-1 gives null, so each side getter below returns null instead of
        // failing.
        return borderId >= 0 && borderId < XPOIBordersContainer.getCount() ? XPOIBordersContainer.getByIndex(borderId)
                : null;
    }

    public IBorder getLeftBorder() {
        XPOICellBorders borders = getBorders();
        return borders != null ? borders.getLeftBorder() : null;
    }

    public IBorder getRightBorder() {
        XPOICellBorders borders = getBorders();
        return borders != null ? borders.getRightBorder() : null;
    }

    public IBorder getTopBorder() {
        XPOICellBorders borders = getBorders();
        return borders != null ? borders.getTopBorder() : null;
    }

    public IBorder getBottomBorder() {
        XPOICellBorders borders = getBorders();
        return borders != null ? borders.getBottomBorder() : null;
    }

    public short getDataFormat() {
        // The cast keeps the low 16 bits, so an id above 32767 comes out negative.
        return (short) numFmtId;
    }

    public String getDataFormatString() {
        return XPOINumberFormatsContainer.getNumberFormat(numFmtId);
    }

    public short getAlignment() {
        // Without an alignment element the defaults are general horizontally and bottom
        // vertically.
        return alignment != null ? alignment.getHorizontalAlign() : XPOICellAlignment.ALIGN_GENERAL;
    }

    public short getVerticalAlignment() {
        return alignment != null ? alignment.getVerticalAlign() : XPOICellAlignment.VERTICAL_BOTTOM;
    }

    public boolean getWrapText() {
        return alignment != null && alignment.getWrapText();
    }

    private static short getBorderStyle(IBorder border) {
        if (border != null) {
            // The code is the style's position in BORDER_STYLES, e.g. thin gives 1 and double
            // gives 6; a null or unknown style falls through to BORDER_NONE.
            for (short i = 0; i < BORDER_STYLES.length; i++) {
                if (BORDER_STYLES[i].equals(border.getStyle())) {
                    return i;
                }
            }
        }
        return BORDER_NONE;
    }

    public short getBorderLeft() {
        return getBorderStyle(getLeftBorder());
    }

    public short getBorderRight() {
        return getBorderStyle(getRightBorder());
    }

    public short getBorderTop() {
        return getBorderStyle(getTopBorder());
    }

    public short getBorderBottom() {
        return getBorderStyle(getBottomBorder());
    }

    public boolean hasLeftBorder() {
        // An unknown style name also counts as no border, because getBorderStyle maps it to
        // BORDER_NONE.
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

    private static short getColorIndex(XPOIColor color) {
        // Only an indexed colour reports its own index; an rgb, theme or missing colour reports
        // 64.
        return color != null && color.getIndexed() >= 0 ? (short) color.getIndexed() : AUTOMATIC_COLOR_INDEX;
    }

    private static short[] getBorderTriplet(IBorder border) {
        // Null when the side or its colour is missing, so callers must handle null.
        return border != null && border.getColor() != null ? border.getColor().getTriplet() : null;
    }

    public short getLeftBorderColor() {
        IBorder border = getLeftBorder();
        return getColorIndex(border != null ? border.getColor() : null);
    }

    public short[] getLeftBorderColorTriplet() {
        return getBorderTriplet(getLeftBorder());
    }

    public short getRightBorderColor() {
        IBorder border = getRightBorder();
        return getColorIndex(border != null ? border.getColor() : null);
    }

    public short[] getRightBorderColorTriplet() {
        return getBorderTriplet(getRightBorder());
    }

    public short getTopBorderColor() {
        IBorder border = getTopBorder();
        return getColorIndex(border != null ? border.getColor() : null);
    }

    public short[] getTopBorderColorTriplet() {
        return getBorderTriplet(getTopBorder());
    }

    public short getBottomBorderColor() {
        IBorder border = getBottomBorder();
        return getColorIndex(border != null ? border.getColor() : null);
    }

    public short[] getBottomBorderColorTriplet() {
        return getBorderTriplet(getBottomBorder());
    }

    private XPOIPatternFill getPatternFill() {
        XPOIFill fill = getFill();
        return fill != null ? fill.getPatternFill() : null;
    }

    public short getFillPattern() {
        XPOIPatternFill patternFill = getPatternFill();
        if (patternFill != null) {
            for (short i = 0; i < PATTERN_TYPES.length; i++) {
                // Fill codes are positions in PATTERN_TYPES, e.g. solid is 1 and gray125 is 17; no
                // pattern fill or an unknown name gives NO_FILL.
                if (PATTERN_TYPES[i].equals(patternFill.getPatternType())) {
                    return i;
                }
            }
        }
        return NO_FILL;
    }

    public short getFillForegroundColor() {
        XPOIPatternFill patternFill = getPatternFill();
        return getColorIndex(patternFill != null ? patternFill.getRawForegroundColor() : null);
    }

    public short getFillBackgroundColor() {
        XPOIPatternFill patternFill = getPatternFill();
        return getColorIndex(patternFill != null ? patternFill.getRawBackgroundColor() : null);
    }

    /**
     * @return the colour the fill paints with; white for a cell without a fill
     */
    public short[] getFillForegroundColorTriplet() {
        XPOIPatternFill patternFill = getPatternFill();
        // A pattern that getFillPattern maps to NO_FILL is treated like having no fill, so only a
        // recognised pattern returns its foreground triplet.
        if (patternFill == null || getFillPattern() == NO_FILL) {
            return new short[] { 255, 255, 255 };
        }
        return patternFill.getForegroundColor().getTriplet();
    }

    public int getColorFromPaletteColorIndex(short index, int defaultResult, IWorkbook workBook) {
        // With no workbook the built-in indexed palette is used instead of the workbook's custom
        // one.
        IPalette palette = workBook != null ? workBook.getCustomPalette() : XPOIIndexedColors.getInstance();
        IColor color = palette.getColor(index);
        if (color == null) {
            return defaultResult;
        }
        short[] rgb = color.getTriplet();
        // Packs the triplet as opaque ARGB: 255, 0, 128 gives 0xFFFF0080.
        return 0xFF000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
    }

    public int getBorderColorFromPaletteColorIndex(IWorkbook workBook, short paletteColorIndex, int defaultResult,
            boolean isNative) {
        // isNative is ignored; a border colour resolves exactly like any other palette index.
        return getColorFromPaletteColorIndex(paletteColorIndex, defaultResult, workBook);
    }

    /**
     * The workbook is not needed: fonts are kept in XPOIFontsContainer, so null is accepted.
     */
    public IFont getFont(IWorkbook workBook) {
        return XPOIFontsContainer.getByIndex((short) fontId);
    }
}
