/*
 * Renders one spreadsheet cell for the sheet view, extending QSCell2003 with handling for the XPOI
 * cell and style classes. getValue chooses a branch by cell type, turning a formula into its
 * cached result type first, and builds one SpannableStringBuilder per displayed line. Every text
 * range goes through setFontParameters, which turns a font into Android colour, style, strike,
 * underline, size and typeface spans. getText gives the text shown for editing, with formulas
 * prefixed by "=". getBorderColors fills the inherited borderColors object once until its
 * calculated flag is cleared, and getCellStyle decides which style all of these read.
 */
package com.qo.android.quicksheet;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.qo.android.utils.FontHelper;
import com.qo.android.utils.TextHelper;
import com.qo.logger.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.ssf.IBorder;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.ICellStyle;
import org.apache.poi.ssf.IFont;
import org.apache.poi.ssf.IRow;
import org.apache.poi.ssf.ISheet;
import org.apache.poi.ssf.IWorkbook;
import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.xssf.usermodel.XPOICell;
import org.apache.poi.xssf.usermodel.XPOICellStyle;
import org.apache.poi.xssf.usermodel.XPOIColor;
import org.apache.poi.xssf.usermodel.XPOIFill;
import org.apache.poi.xssf.usermodel.XPOIFont;
import org.apache.poi.xssf.usermodel.XPOIInlineString;
import org.apache.poi.xssf.usermodel.XPOIPatternFill;
import org.apache.poi.xssf.usermodel.XPOIRichTextRun;
import org.apache.poi.xssf.usermodel.XPOIRunProperties;
import org.apache.poi.xssf.usermodel.XPOIStringItem;

/** Specific implementation of QSCell class */
public class QSCell2007 extends QSCell2003 {

    /**
     * Passes the position, zoom, sheet and workbook straight to QSCell2003, which keeps them in
     * the fields this class reads (row, activeSheet, mWorkbook, getZoomScale).
     */
    public QSCell2007(int row, int col, float zoomScale, ISheet activeSheet, IWorkbook mWorkbook) {
        super(row, col, zoomScale, activeSheet, mWorkbook);
    }

    @Override
    protected int getBackgroundColor(ICellStyle cellStyle) {
        // Takes the fill foreground colour triplet of the style and forces full opacity, so a
        // style's background is never drawn transparent.
        short[] triplet = cellStyle.getFillForegroundColorTriplet();
        return (argb(0xFF, triplet[0], triplet[1], triplet[2]));
    }

    @Override
    protected void setFontParameters(Spannable ss, IFont font, int indexFrom, int indexTo, int textColorOverride) {
        // A font without a colour triplet keeps the opaque black default set below.
        short[] fontColorTriplet = font.getColorTriplet();
        int fontColor = 0xff000000;
        if (fontColorTriplet != null) {
            fontColor = argb(0xFF, fontColorTriplet[0], fontColorTriplet[1], fontColorTriplet[2]);
        }

        // Zero means "no override", so callers pass 0 to keep the font colour; in getValue only
        // the red negative-number rule sets a non-zero value.
        if (textColorOverride != 0) {
            fontColor = textColorOverride; // correct color
        }

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(fontColor);
        // Every span in this method uses SPAN_INCLUSIVE_INCLUSIVE, so text later inserted at
        // either edge of the range takes the same formatting.
        ss.setSpan(foregroundColorSpan, indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Only a bold weight of exactly 700 counts as bold; any other weight renders as normal.
        boolean isBold = 700 == font.getBoldweight();
        boolean isItalic = font.getItalic();

        StyleSpan stylespan;
        // At most one StyleSpan is added, combining bold and italic, and none when the font is
        // neither.
        if (isBold && isItalic) {
            stylespan = new StyleSpan(android.graphics.Typeface.BOLD_ITALIC);
            ss.setSpan(stylespan, indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        else if (isBold) {
            stylespan = new StyleSpan(android.graphics.Typeface.BOLD);
            ss.setSpan(stylespan, indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }
        else if (isItalic) {
            stylespan = new StyleSpan(android.graphics.Typeface.ITALIC);
            ss.setSpan(stylespan, indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }

        if (font.getStrikeout()) {
            StrikethroughSpan strikespan = new StrikethroughSpan();
            ss.setSpan(strikespan, indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Any non-zero underline value gets the same single underline; the kind of underline is
        // not distinguished.
        if (font.getUnderline() != 0) {
            UnderlineSpan underlinespan = new UnderlineSpan();
            ss.setSpan(underlinespan, indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Font height is converted from twips to pixels and scaled by the current zoom, then
        // truncated: for example 14.6 pixels at zoom 1.5 gives 21.9, which becomes size 21.
        int fontSize = (int) (FontHelper.getPixelsFromTwips(font.getFontHeight()) * getZoomScale());
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(fontSize);
        ss.setSpan(sizeSpan, indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        String fontName = font.getFontName();
        // The font name is passed as a typeface family name, so the font actually drawn depends on
        // what Android resolves that name to.
        TypefaceSpan typefaceSpan = new TypefaceSpan(fontName);
        ss.setSpan(typefaceSpan, indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    }

    @Override
    protected ICellStyle getCellStyle() {
        ICellStyle cellStyle = null;
        if (activeCellStyle != null) {
            cellStyle = activeCellStyle;
        }
        else {
            // The row is looked up on every call, so a row style changed in the sheet is picked up
            // without caching.
            IRow cellRow = activeSheet.getRow(row);
            if (cellRow != null) {
                cellStyle = cellRow.getRowStyle();
            }
        }

        return cellStyle;
    }

    /** @return array with cell value for each line . Usually includes only one value */
    @Override
    protected ArrayList<SpannableStringBuilder> getValue() {
        // Starts at 0, which means the font colour is used unchanged until the red negative-number
        // rule below sets an override.
        int textColorOverride = 0;
        ICell cell = getCell();
        ICellStyle cellStyle = getCellStyle();
        ArrayList<String> resSb;

        ArrayList<SpannableStringBuilder> sbList = new ArrayList<SpannableStringBuilder>();
        if (cell != null && cellStyle != null) {
            // The cell style's font is the default for every range; rich-text runs below override
            // it only over their own ranges.
            IFont hssfFont = cellStyle.getFont(mWorkbook);

            String dataFormat = cellStyle.getDataFormatString();
            // The formatted value is computed up front and used by the numeric, boolean and
            // formula fallback paths; the string and error paths replace it.
            String text = dataFormatter.formatCellValue(cell);
            int cellType = cell.getCellType();
            // A formula is shown as its cached result: a numeric result falls through to the
            // numeric branch, a string result to the string branch, and other results return at
            // once.
            if (cellType == 2) { // formula
                switch (cell.getCachedFormulaResultType()) {
                case 0: // numeric
                    cellType = 0;
                    break;
                case 1: // string
                    try {
                        text = cell.getStringCellValue();
                    } catch (InvalidFormatException e) {
                        text = "";
                        Log.error(e);
                    }
                    cellType = 1;
                    break;
                // Cached result types other than 0, 1 and 5, such as boolean, are shown as the
                // formatter's text in the cell font. Java matches case labels regardless of their
                // order, so the error case after default is still reached for type 5.
                default:
                    SpannableStringBuilder sb = new SpannableStringBuilder(text);
                    setFontParameters(sb, hssfFont, 0, sb.length(), textColorOverride);
                    sbList.add(sb);
                    return sbList;
                case 5: // error
                    sb = new SpannableStringBuilder("#ERROR"); //$NON-NLS-1$
                    setFontParameters(sb, hssfFont, 0, sb.length(), textColorOverride);
                    sbList.add(sb);
                    return sbList;
                }
            }
            if (cellType == 0) { // numeric
                // With the text format "@", a trailing decimal separator and any zeros after it
                // are removed: "12.00" and "12,0" become "12", while "12.50" is unchanged because
                // the pattern needs only zeros after the separator.
                if (dataFormat.equals("@")) { //$NON-NLS-1$
                    text = TextHelper.replaceInString(text, "[.,]0*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    SpannableStringBuilder sb = new SpannableStringBuilder(text);
                    setFontParameters(sb, hssfFont, 0, sb.length(), textColorOverride);
                    sbList.add(sb);
                } else {
                    textColorOverride = 0;
                    // Red is applied only when the value is negative and the format string
                    // contains "[Red]" somewhere; a positive value keeps its font colour even with
                    // that format.
                    if (cell.getNumericCellValue() < 0 && dataFormat.contains("[Red]")) { //$NON-NLS-1$
                        textColorOverride = 0xFFFF0000; //red color
                    }

                    // correctNumberFormats may split the text into several lines, and each line
                    // becomes its own builder with identical formatting.
                    resSb = correctNumberFormats(text);

                    for (int i = 0; i < resSb.size(); i++) {
                        SpannableStringBuilder sb = new SpannableStringBuilder(resSb.get(i));
                        setFontParameters(sb, hssfFont, 0, sb.length(), textColorOverride);
                        sbList.add(sb);
                    }
                }
            } else if (cellType == 1) { // string
                // check whether more then 1 font specified
                if (cell instanceof HSSFCell) {
                    HSSFRichTextString rstr = ((HSSFCell) cell).getRichStringCellValue();
                    SpannableStringBuilder sb = new SpannableStringBuilder(rstr.getString());
                    if (rstr.numFormattingRuns() > 0) {
                        // Text before the first run uses the cell style font. For example, length
                        // 10 with runs at 3 and 6 gives [0,3) in the cell font, [3,6) in the first
                        // run's font and [6,10) in the second run's font.
                        setFontParameters(sb, hssfFont, 0, rstr.getIndexOfFormattingRun(0), textColorOverride);
                        int numFormattingRuns = rstr.numFormattingRuns();
                        for (int i = 0; i < numFormattingRuns; i++) {
                            short indexFont = rstr.getFontOfFormattingRun(i);
                            int iRun = rstr.getIndexOfFormattingRun(i);
                            int i1 = i == numFormattingRuns - 1 ? rstr.length() : rstr.getIndexOfFormattingRun(i + 1);
                            IFont font = mWorkbook.getFontAt(indexFont);
                            setFontParameters(sb, font, iRun, i1, textColorOverride);
                        }
                    } else {
                        setFontParameters(sb, hssfFont, 0, rstr.length(), textColorOverride);
                    }
                    sbList.add(sb);
                } else {
                    // Any cell that is not an HSSFCell is cast to XPOICell here. Its text comes
                    // from a shared string item or an inline string, with the shared string
                    // checked first.
                    SpannableStringBuilder sb = new SpannableStringBuilder(text);
                    try {
                        XPOIStringItem si = ((XPOICell) cell).getXPOIStringItem();
                        XPOIInlineString is = ((XPOICell) cell).getXPOIInlineString();
                        if (si == null && is == null) {
                            setFontParameters(sb, hssfFont, 0, sb.length(), textColorOverride);
                        } else {
                            // Each run's length moves indexFrom forward, so the runs are laid end
                            // to end: runs "ab" and "cde" cover [0,2) and [2,5). This holds only
                            // while the runs' texts join to the displayed text.
                            List<XPOIRichTextRun> textRunArrayList = new ArrayList<XPOIRichTextRun>();
                            if (si != null) {
                                textRunArrayList = si.getRichTextRuns();
                            } else {
                                textRunArrayList = is.getRichTextRuns();
                            }

                            if (textRunArrayList.size() > 0) {
                                int length, indexFrom = 0;
                                for (XPOIRichTextRun richTextRun : textRunArrayList) {
                                    XPOIRunProperties runProperties = richTextRun.getRunProperties();
                                    length = richTextRun.getText().length();
                                    if (runProperties == null) {
                                        // A run without properties uses the font of the current
                                        // cell style, fetched again through getCellStyle.
                                        setFontParameters(sb, getCellStyle().getFont(null), indexFrom, indexFrom + length,
                                                textColorOverride);
                                    } else {
                                        // A temporary font is built from the run properties so
                                        // setFontParameters can handle runs and cell-style fonts
                                        // the same way.
                                        XPOIFont font = new XPOIFont();
                                        // set the font parameters
                                        font.setFontName(runProperties.getRFont());
                                        font.setFamily(runProperties.getFamily());
                                        font.setBold(runProperties.isBold());
                                        font.setItalic(runProperties.isItalic());
                                        font.setSize(runProperties.getSize());
                                        font.setStrike(runProperties.isStrike());
                                        font.setColor(runProperties.getColor());
                                        // Only "none" or an empty value means no underline; any
                                        // other underline kind counts as underlined.
                                        font.setUnderline(!(runProperties.getUnderline().equals("none") || runProperties.getUnderline().equals("")));
                                        setFontParameters(sb, font, indexFrom, indexFrom + length, textColorOverride);
                                    }
                                    indexFrom += length;
                                }
                            } else {
                                setFontParameters(sb, hssfFont, 0, sb.length(), textColorOverride);
                            }
                        }

                    } catch (InvalidFormatException e) {
                        e.printStackTrace();
                    }
                    sbList.add(sb);
                }
            } else if (cellType == 4) { // boolean
                SpannableStringBuilder sb = new SpannableStringBuilder(text);
                setFontParameters(sb, hssfFont, 0, sb.length(), textColorOverride);
                sbList.add(sb);
            } else if (cellType == 5) { // error
                SpannableStringBuilder sb = new SpannableStringBuilder("#ERROR"); //$NON-NLS-1$
                setFontParameters(sb, hssfFont, 0, sb.length(), textColorOverride);
                sbList.add(sb);
            } else if (cellType == 3) { // blank
                // Starts empty so the cell still renders with the cell font if reading its string
                // fails.
                String cellVal = ""; //$NON-NLS-1$
                try {
                    cellVal = cell.getStringCellValue();
                } catch (InvalidFormatException e) {
                    e.printStackTrace();
                }
                SpannableStringBuilder sb = new SpannableStringBuilder(cellVal);
                setFontParameters(sb, hssfFont, 0, sb.length(), textColorOverride);
                sbList.add(sb);
            } else {
                // Unrecognised cell types produce one empty builder with no spans.
                sbList.add(new SpannableStringBuilder("")); //$NON-NLS-1$
            }
        } else {
            // A missing cell or style also produces a single unstyled empty entry, so callers get
            // one line to draw.
            sbList.add(new SpannableStringBuilder("")); //$NON-NLS-1$

        }

        return sbList;
    }

    @Override
    /** @return string represent the value of cell */
    public String getText() {
        String text = ""; //$NON-NLS-1$
        ICell cell = getCell();
        ICellStyle cellStyle = getCellStyle();
        // Cells reported as not existing, or missing a cell or style, give the empty string.
        if (!isNotExist() && cell != null && cellStyle != null) {
            int cellType = cell.getCellType();
            String dataFormat = cellStyle.getDataFormatString();
            try {
                if (cellType == 0) { // numeric
                    // Dates and percentages keep their displayed form. Other numbers are written
                    // in full through BigDecimal, so 1.0E10 becomes "10000000000" instead of
                    // scientific notation, and 0.1 stays "0.1" rather than showing binary rounding
                    // digits.
                    if (HSSFDateUtil.isCellDateFormatted(cell)
                            || dataFormat.indexOf("%") != -1) { //$NON-NLS-1$
                        text = dataFormatter.formatCellText(cell);
                    } else {
                        BigDecimal bigDecimal = new BigDecimal(Double.toString(cell.getNumericCellValue()));
                        text = bigDecimal.toPlainString();
                    }

                } else if (cellType == 1) { // string
                    text = cell.getStringCellValue();
                } else if (cellType == 2) { // formula
                    // Formulas are returned as "=" plus the stored formula text, not their result.
                    text = "=" + cell.getCellFormula(); //$NON-NLS-1$
                } else if (cellType == 3) { // blank
                    text = cell.getStringCellValue();
                } else if (cellType == 4) { // boolean
                    // The result of this call is discarded and only the formatted value is kept.
                    cell.getStringCellValue();
                    text = dataFormatter.formatCellValue(cell);
                    // A boolean XPOI cell that carries a formula is shown as that formula,
                    // matching how formula cells are shown.
                    if (cell instanceof XPOICell) {
                        XPOICell xpoiCell = (XPOICell) cell;
                        if (xpoiCell.getXPOIFormula() != null) {
                            text = "=" + xpoiCell.getCellFormula();
                        }
                    }

                } else if (cellType == 5) { // error
                    text = "=" + cell.getCellFormula(); //$NON-NLS-1$
                } else {
                    text = "type=" + cellType; //$NON-NLS-1$
                }
            } catch (Exception ex) {
                Log.error(ex);
                text = ""; //$NON-NLS-1$
            }
        }
        return text;
    }

    @Override
    /** @return the colors of borders */
    public QSCell2003.BorderColors getBorderColors() {
        // The colours are computed once and reused until the calculated flag on borderColors is
        // reset. All four sides start at 0, meaning no border colour.
        if (!borderColors.isCalculated()) {
            borderColors.leftBorderColor = 0;
            borderColors.rightBorderColor = 0;
            borderColors.topBorderColor = 0;
            borderColors.bottomBorderColor = 0;

            // These casts require the XPOI cell and style classes; getCell and getCellStyle must
            // return those types or null for this method to work.
            XPOICell xpoiCell = (XPOICell) getCell();
            XPOICellStyle cellStyle = (XPOICellStyle) getCellStyle();

            if (isCellStyleDefine(xpoiCell, cellStyle)) {
                XPOIFill fillStyle = cellStyle.getFill();
                /** left */
                borderColors.leftBorderColor = processBorderColor(cellStyle.getLeftBorder(), fillStyle, colorLeft);
                /** right */
                borderColors.rightBorderColor = processBorderColor(cellStyle.getRightBorder(), fillStyle, 0);
                /** top */
                borderColors.topBorderColor = processBorderColor(cellStyle.getTopBorder(), fillStyle, colorTop);
                /** bottom */
                borderColors.bottomBorderColor = processBorderColor(cellStyle.getBottomBorder(), fillStyle, 0);
            } else {
                // Without a cell or style the row style decides. If the row does not exist, the
                // zeros set above remain.
                processBorderColorsFromRowStyle();
            }
            // A side still at 0 takes the neighbouring colour when one is known, so a border
            // painted by the cell to the left or above is not lost.
            if (borderColors.leftBorderColor == 0 && colorLeft != 0) {
                borderColors.leftBorderColor = colorLeft;
            }
            if (borderColors.topBorderColor == 0 && colorTop != 0) {
                borderColors.topBorderColor = colorTop;
            }
            // Set after any replacement of borderColors by the row-style path, so the flag lives
            // on the object that is returned.
            borderColors.setCalculated(true);
        }
        return borderColors;
    }

    /**
     * Both the cell and its style must exist before the cell's own border definitions are used.
     */
    private boolean isCellStyleDefine(XPOICell xpoiCell, XPOICellStyle cellStyle) {
        return xpoiCell != null && cellStyle != null;
    }

    private void processBorderColorsFromRowStyle() {
        // if style of cell not defined - take row style
        IRow cellRow = activeSheet.getRow(row);
        if (cellRow != null) {
            XPOICellStyle rowStyle = (XPOICellStyle) cellRow.getRowStyle();
            // Replaces the borderColors object with a fresh one, so later reads see the row-style
            // colours and not the zeroed sides set earlier.
            borderColors = getBordersFromRowStyle(rowStyle);
            if (colorLeft != 0) {
                borderColors.leftBorderColor = colorLeft;
            }
            if (colorTop != 0) {
                borderColors.topBorderColor = colorTop;
            }
        }
    }

    /**
     * Chooses one side's colour. An explicit border colour wins. A "none" border with no colour
     * uses prevCellColor when non-zero, then the fill's foreground unless the pattern type is
     * empty or "none". Any other style without a colour is opaque black. With no border, the
     * fill's foreground is used on the same pattern rule.
     */
    private int processBorderColor(IBorder border, XPOIFill fill, int prevCellColor) {
        int borderColor = 0;
        if (border != null) {
            XPOIColor poiBorderColor = border.getColor();
            if (poiBorderColor != null) {
                short[] rgb = poiBorderColor.getTriplet();
                borderColor = argb(0xff, rgb[0], rgb[1], rgb[2]);
            } else if (border.getStyle().equals("none")) {
                // use pattern color(maybe the color painted by another cells)
                if (fill != null) {
                    XPOIPatternFill patternFill = fill.getPatternFill();
                    if (patternFill != null) {
                        // pattern is empty then ignore all calculation else use
                        // previous color
                        if (prevCellColor != 0) {
                            borderColor = prevCellColor;
                        } else if (patternFill.getPatternType().equals("")
                                || fill.getPatternFill().getPatternType().equals("none")) {
                            borderColor = 0;
                        } else {
                            // The fill's foreground colour is read as a triplet, the same way
                            // getBackgroundColor reads the style's fill.
                            XPOIColor fillColor = fill.getPatternFill().getForegroundColor();
                            short[] rgb = fillColor.getTriplet();
                            borderColor = argb(0xff, rgb[0], rgb[1], rgb[2]);
                        }
                    }
                }
            } else {
                borderColor = argb(0xff, 0, 0, 0); // black color
            }
        } else {
            if (fill != null) {
                XPOIPatternFill patternFill = fill.getPatternFill();
                if (patternFill != null) {
                    if (patternFill.getPatternType().equals("")
                            || fill.getPatternFill().getPatternType().equals("none")) {
                        borderColor = 0;
                    } else {
                        XPOIColor fillColor = fill.getPatternFill().getForegroundColor();
                        short[] rgb = fillColor.getTriplet();
                        borderColor = argb(0xff, rgb[0], rgb[1], rgb[2]);
                    }
                }
            }
        }
        return borderColor;
    }

    /**
     * Builds a new BorderColors starting at 0 on every side, so a null row style gives no borders;
     * otherwise each side is computed from the row style.
     */
    private QSCell2003.BorderColors getBordersFromRowStyle(XPOICellStyle rowStyle) {
        QSCell2003.BorderColors borderColors = new BorderColors(0, 0, 0, 0);
        if (rowStyle != null) {
            XPOIFill rowStyleFill = rowStyle.getFill();
            /* left */
            borderColors.leftBorderColor = processBorderColorFromRowStyle(rowStyle.getLeftBorder(), rowStyleFill);
            /* right */
            borderColors.rightBorderColor = processBorderColorFromRowStyle(rowStyle.getRightBorder(), rowStyleFill);
            /* top */
            borderColors.topBorderColor = processBorderColorFromRowStyle(rowStyle.getTopBorder(), rowStyleFill);
            /* bottom */
            borderColors.bottomBorderColor = processBorderColorFromRowStyle(rowStyle.getBottomBorder(), rowStyleFill);
        }
        return borderColors;
    }

    /**
     * Works like processBorderColor but has no neighbouring colour and no black default: a border
     * without a colour, whatever its style, takes the fill's foreground colour when the pattern
     * type is neither empty nor "none", and 0 otherwise.
     */
    private int processBorderColorFromRowStyle(IBorder border, XPOIFill fill) {
        int borderColor = 0;
        if (border != null) {
            XPOIColor poiBorderColor = border.getColor();
            if (poiBorderColor != null) {
                short[] rgb = poiBorderColor.getTriplet();
                borderColor = argb(0xff, rgb[0], rgb[1], rgb[2]);
            } else {
                if (fill != null) {
                    XPOIPatternFill patternFill = fill.getPatternFill();
                    if (patternFill != null) {
                        if (patternFill.getPatternType().equals("")
                                || fill.getPatternFill().getPatternType().equals("none")) {
                            borderColor = 0;
                        } else {
                            XPOIColor fillColor = fill.getPatternFill().getForegroundColor();
                            short[] rgb = fillColor.getTriplet();
                            borderColor = argb(0xff, rgb[0], rgb[1], rgb[2]);
                        }
                    }
                }
            }
        } else {
            if (fill != null) {
                XPOIPatternFill patternFill = fill.getPatternFill();
                if (patternFill != null) {
                    if (patternFill.getPatternType().equals("")
                            || fill.getPatternFill().getPatternType().equals("none")) {
                        borderColor = 0;
                    } else {
                        XPOIColor fillColor = fill.getPatternFill().getForegroundColor();
                        short[] rgb = fillColor.getTriplet();
                        borderColor = argb(0xff, rgb[0], rgb[1], rgb[2]);
                    }
                }
            }
        }
        return borderColor;
    }
}
