package org.apache.poi.ssf;

/** Abstraction of style of a cell */
public interface ICellStyle {
    /**
     * Fill pattern codes as returned by getFillPattern; 0 means no fill.
     */
    public static final short SOLID_FOREGROUND_PATTERN_STYLE        = 1;

    public static final short NO_FILL = 0;
    
    /**
     * Border style codes returned by getBorderLeft, getBorderRight, getBorderTop and
     * getBorderBottom; the list above gives their display names.
     */
    public static final short BORDER_NONE               = 0;
    /** @constant <code>BORDER_THIN = 1;</code> ("Thin") */
    /** @constant <code>BORDER_MEDIUM = 2;</code> ("Medium") */
    /** @constant <code>BORDER_DASHED = 3;</code> ("Dash") */
    /** @constant <code>BORDER_HAIR = 4;</code> ("dotted") */
    /** @constant <code>BORDER_THICK = 5;</code> ("Thick") */
    /** @constant <code>BORDER_DOUBLE = 6;</code> ("double-lined") */
    /** @constant <code>BORDER_DOTTED = 7;</code> ("Fine Dot") */
    /** @constant <code>BORDER_MEDIUM_DASHED = 8;</code> */
    /** @constant <code>BORDER_DASH_DOT = 9;</code> ("Dash Dot") */
    /** @constant <code>BORDER_MEDIUM_DASH_DOT = 10;</code> */
    /** @constant <code>BORDER_DASH_DOT_DOT = 11;</code> ("Dash Dot Dot") */
    /** @constant <code>BORDER_MEDIUM_DASH_DOT_DOT = 12;</code> */
    /** @constant <code>BORDER_SLANTED_DASH_DOT = 13;</code> ("Slanted Dash Dot") */
    public static final short BORDER_THIN               = 1;
    public static final short BORDER_MEDIUM             = 2;
    public static final short BORDER_DASHED             = 3;
    public static final short BORDER_HAIR               = 4;
    public static final short BORDER_THICK              = 5;
    public static final short BORDER_DOUBLE             = 6;
    public static final short BORDER_DOTTED             = 7;
    public static final short BORDER_MEDIUM_DASHED      = 8;
    public static final short BORDER_DASH_DOT           = 9;
    public static final short BORDER_MEDIUM_DASH_DOT    = 10;
    public static final short BORDER_DASH_DOT_DOT       = 11;
    public static final short BORDER_MEDIUM_DASH_DOT_DOT= 12;
    public static final short BORDER_SLANTED_DASH_DOT   = 13;


    /**
     * @return Data format of this cell's style
     */
    short getDataFormat();
    
    /**
     * @return Data format String of this cell's style.
     */
    String getDataFormatString();
    
    /**
     * @return Horizontal alignment of this cell's style, see HorizontalAlignment.(value)
     */
    short getAlignment();

    /**
     * @return Vertical alignment of this cell's style, see VerticalAlignment.(value)
     */
    short getVerticalAlignment();

    /**
     * @return true if there is wrapping of text in cell or not, false otherwise
     */
    boolean getWrapText();

    /**
     * @return style of the left border of this cell's style
     */
    short getBorderLeft();

    /**
     * @return style of the right border of this cell's style
     */
    short getBorderRight();

    /**
     * @return style of the top border of this cell's style
     */
    short getBorderTop();

    /**
     * @return style of the bottom border of this cell's style
     */
    short getBorderBottom();

    /**
     * @return true if there was border to the left of the cell, false otherwise
     */
    boolean hasLeftBorder();
    
    /**
     * @return true if there was border to the right of the cell, false otherwise
     */
    boolean hasRightBorder();
    
    /**
     * @return true if there was border to the top of the cell, false otherwise
     */
    boolean hasTopBorder();
    
    /**
     * @return true if there was border to the bottom of the cell, false otherwise
     */
    boolean hasBottomBorder();
    
    /**
     * @return paletteColor index of the left border
     */
    public short getLeftBorderColor();
    
    /**
     * RGB components of the left border color, as an alternative to the palette index from
     * getLeftBorderColor.
     */
    public short[] getLeftBorderColorTriplet();
    
    /**
     * @return paletteColor index of the right border
     */
    public short getRightBorderColor();

    /**
     * RGB components of the right border color, the counterpart of getRightBorderColor.
     */
    public short[] getRightBorderColorTriplet();
    
    /**
     * @return paletteColor index of the top border
     */
    public short getTopBorderColor();
    
    
    /**
     * RGB components of the top border color, the counterpart of getTopBorderColor.
     */
    public short[] getTopBorderColorTriplet();

    /**
     * @return paletteColor index of the bottom border
     */
    public short getBottomBorderColor();
    
    /**
     * RGB components of the bottom border color, the counterpart of getBottomBorderColor.
     */
    public short[] getBottomBorderColorTriplet();

    /**
     * Fill pattern code, compared with SOLID_FOREGROUND_PATTERN_STYLE and NO_FILL.
     */
    public short getFillPattern();
    
    /**
     * Palette index of the fill foreground color; getFillForegroundColorTriplet gives it as RGB.
     */
    public short getFillForegroundColor();
    
    /**
     * Palette index of the fill background color.
     */
    public short getFillBackgroundColor();
    
    public short[] getFillForegroundColorTriplet();
    
    /**
     * Resolves a palette index through the workbook, with defaultResult as the fallback value.
     */
    public int getColorFromPaletteColorIndex(short index, int defaultResult, IWorkbook workBook);
    /**
     * Border variant of getColorFromPaletteColorIndex. The parameter order differs: the workbook
     * comes first here and last there.
     */
    public int getBorderColorFromPaletteColorIndex(IWorkbook workBook, short paletteColorIndex, int defaultResult, boolean isNative);

    /**
     * @return font associated with this style
     */
    public IFont getFont(IWorkbook workBook);
}
