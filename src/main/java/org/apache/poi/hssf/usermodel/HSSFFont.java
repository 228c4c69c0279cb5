package org.apache.poi.hssf.usermodel;

import org.apache.poi.hssf.record.FontRecord;
import org.apache.poi.ssf.IColor;
import org.apache.poi.ssf.IFont;

/**
 * A font of the workbook's font table.
 */
public final class HSSFFont implements IFont {

    private final FontRecord font;
    private final short index;
    private final HSSFWorkbook workbook;

    HSSFFont(short index, FontRecord font, HSSFWorkbook workbook) {
        this.index = index;
        this.font = font;
        this.workbook = workbook;
    }

    /** @return the index of this font in the workbook's font table */
    public short getIndex() {
        return index;
    }

    public short getFontHeight() {
        return font.getFontHeight();
    }

    public short getFontHeightInPoints() {
        return (short) (font.getFontHeight() / 20);
    }

    public String getFontName() {
        return font.getFontName();
    }

    public short getBoldweight() {
        return font.getBoldWeight();
    }

    public short getColor() {
        return font.getColorPaletteIndex();
    }

    public boolean getItalic() {
        return font.isItalic();
    }

    public boolean getStrikeout() {
        return font.isStruckout();
    }

    public byte getCharSet() {
        return font.getCharset();
    }

    public byte getUnderline() {
        return font.getUnderline();
    }

    /** @return the font colour as red, green, blue; black for the automatic colour */
    public short[] getColorTriplet() {
        IColor color = workbook.getCustomPalette().getColor(getColor());
        return color != null ? color.getTriplet() : new short[] {0, 0, 0};
    }
}
