package org.apache.poi.hssf.usermodel;

import org.apache.poi.hssf.record.PaletteRecord;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ssf.IColor;
import org.apache.poi.ssf.IPalette;

/**
 * The colours of a workbook: indices 0..7 are the fixed colours, 8..63 come from the workbook's
 * palette record (the standard palette when the file has none). Other indices (64 is the
 * automatic colour) have no colour.
 */
public final class HSSFPalette implements IPalette {

    private static final short[][] FIXED_COLORS = {
        {0, 0, 0}, {255, 255, 255}, {255, 0, 0}, {0, 255, 0},
        {0, 0, 255}, {255, 255, 0}, {255, 0, 255}, {0, 255, 255}
    };

    private final PaletteRecord palette;

    HSSFPalette(PaletteRecord palette) {
        this.palette = palette;
    }

    public IColor getColor(short index) {
        if (index >= 0 && index < PaletteRecord.FIRST_COLOR_INDEX) {
            return new HSSFColor(index, FIXED_COLORS[index].clone());
        }
        byte[] rgb = palette.getColor(index);
        if (rgb == null) {
            return null;
        }
        return new HSSFColor(index, new short[] {(short) (rgb[0] & 0xff), (short) (rgb[1] & 0xff), (short) (rgb[2] & 0xff)});
    }
}
