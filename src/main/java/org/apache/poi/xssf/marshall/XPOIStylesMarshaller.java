/*
 * Writes the styles part as XML straight to the stream, in the element order the styles schema
 * uses: number formats, fonts, fills, borders, one fixed master cell style, the cell formats, then
 * one Normal cell style. Only the cell format count comes from the argument; the entries and every
 * other section are read from static containers, which must hold the workbook's styles before
 * marshall is called. The position of each font, fill, border and cell format in its list is the
 * index other records point to, so every section writes its container in order and skips none.
 * writeColor is shared by fonts, fills and borders. marshall closes the stream when it is done.
 */
package org.apache.poi.xssf.marshall;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.utils.XMLSpecialCharsFilter;
import org.apache.poi.ssf.IBorder;
import org.apache.poi.ssf.IFont;
import org.apache.poi.xssf.usermodel.XPOIBordersContainer;
import org.apache.poi.xssf.usermodel.XPOICellAlignment;
import org.apache.poi.xssf.usermodel.XPOICellBorders;
import org.apache.poi.xssf.usermodel.XPOICellFormatsContainer;
import org.apache.poi.xssf.usermodel.XPOICellStyle;
import org.apache.poi.xssf.usermodel.XPOIColor;
import org.apache.poi.xssf.usermodel.XPOIFill;
import org.apache.poi.xssf.usermodel.XPOIFillsContainer;
import org.apache.poi.xssf.usermodel.XPOIFont;
import org.apache.poi.xssf.usermodel.XPOIFontsContainer;
import org.apache.poi.xssf.usermodel.XPOINumberFormatsContainer;
import org.apache.poi.xssf.usermodel.XPOIPatternFill;

/**
 * Writes the styles part from the style containers: number formats, fonts, fills, borders and
 * the cell formats, whose positions are the style indices the cells hold.
 */
public class XPOIStylesMarshaller extends XPOIBaseMarshaller<XPOICellFormatsContainer> {

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
    private static final String MAIN_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

    @Override
    public void marshall(XPOICellFormatsContainer formats, OutputStream os) throws IOException,
            ClassNotFoundException, ForceCloseException {
        os.write(XML_HEAD.getBytes());
        os.write(("<styleSheet xmlns=\"" + MAIN_NS + "\">").getBytes());
        writeNumberFormats(os);
        writeFonts(os);
        writeFills(os);
        writeBorders(os);
        // One master record with all indices 0 is written; every cell format below points at it
        // through xfId 0, and the Normal style names it as xfId 0 too.
        os.write(("<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>").getBytes());
        // The count attribute and the loop both use formats.getCount(), so the declared count
        // always matches the number of xf elements written.
        os.write(("<cellXfs count=\"" + formats.getCount() + "\">").getBytes());
        for (int i = 0; i < formats.getCount(); i++) {
            // Entries are fetched through the static getByIndex of the container class; position i
            // becomes the style index that cells hold.
            writeCellFormat(XPOICellFormatsContainer.getByIndex(i), os);
        }
        os.write("</cellXfs>".getBytes());
        os.write("<cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles>".getBytes());
        os.write("</styleSheet>".getBytes());
        // Closing here ends the caller's stream, so nothing can be written to os after marshall
        // returns.
        os.close();
    }

    /**
     * Copies the formats into a TreeMap so they come out sorted by id, e.g. ids 165 and 164 are
     * written as 164 then 165; an empty map leaves out the numFmts element instead of writing it
     * with count 0.
     */
    private void writeNumberFormats(OutputStream os) throws IOException {
        TreeMap<Integer, String> custom = new TreeMap<Integer, String>(XPOINumberFormatsContainer.getNumberFormats());
        if (custom.isEmpty()) {
            return;
        }
        os.write(("<numFmts count=\"" + custom.size() + "\">").getBytes());
        for (Map.Entry<Integer, String> format : custom.entrySet()) {
            // Format codes, like font names below, are escaped for XML and encoded as UTF-8
            // because they can hold quotes, ampersands or non-ASCII text; the fixed markup around
            // them is ASCII.
            os.write(("<numFmt numFmtId=\"" + format.getKey() + "\" formatCode=\""
                    + XMLSpecialCharsFilter.filter(format.getValue()) + "\"/>").getBytes("UTF-8"));
        }
        os.write("</numFmts>".getBytes());
    }

    private void writeFonts(OutputStream os) throws IOException {
        os.write(("<fonts count=\"" + XPOIFontsContainer.getCount() + "\">").getBytes());
        // Each font is written in container order, so its position stays equal to the fontId that
        // cell formats use.
        for (short i = 0; i < XPOIFontsContainer.getCount(); i++) {
            XPOIFont font = (XPOIFont) XPOIFontsContainer.getByIndex(i);
            os.write("<font>".getBytes());
            if (font.getBoldweight() == IFont.BOLDWEIGHT_BOLD) {
                os.write("<b/>".getBytes());
            }
            if (font.getItalic()) {
                os.write("<i/>".getBytes());
            }
            if (font.getStrikeout()) {
                os.write("<strike/>".getBytes());
            }
            String underline = font.getUnderlineStyle();
            // A bare u element means single underline, so single is written without val; null or
            // none writes no u at all, and any other style, such as double, goes into val.
            if ("single".equals(underline)) {
                os.write("<u/>".getBytes());
            } else if (underline != null && !"none".equals(underline)) {
                os.write(("<u val=\"" + underline + "\"/>").getBytes());
            }
            // The size goes through formatNumber, so 11.0 is written as 11 and 10.5 as 10.5.
            os.write(("<sz val=\"" + formatNumber(font.getSize()) + "\"/>").getBytes());
            writeColor("color", font.getXPOIColor(), os);
            if (font.getFontName() != null) {
                os.write(("<name val=\"" + XMLSpecialCharsFilter.filter(font.getFontName()) + "\"/>").getBytes("UTF-8"));
            }
            // Family 0 and charset 0 are treated as unset and left out.
            if (font.getFamily() != 0) {
                os.write(("<family val=\"" + font.getFamily() + "\"/>").getBytes());
            }
            if (font.getCharSet() != 0) {
                // Masking keeps the low 8 bits, so a charset held as -128 is written as 128.
                os.write(("<charset val=\"" + (font.getCharSet() & 0xFF) + "\"/>").getBytes());
            }
            if (font.getFontScheme() != null) {
                os.write(("<scheme val=\"" + font.getFontScheme() + "\"/>").getBytes());
            }
            os.write("</font>".getBytes());
        }
        os.write("</fonts>".getBytes());
    }

    private void writeFills(OutputStream os) throws IOException {
        os.write(("<fills count=\"" + XPOIFillsContainer.getCount() + "\">").getBytes());
        for (int i = 0; i < XPOIFillsContainer.getCount(); i++) {
            XPOIFill fill = XPOIFillsContainer.getByIndex(i);
            // A null fill, or one without a pattern fill, is still written as patternType none, so
            // later fills keep the positions that fillId values refer to.
            XPOIPatternFill patternFill = fill != null ? fill.getPatternFill() : null;
            os.write("<fill>".getBytes());
            if (patternFill == null) {
                os.write("<patternFill patternType=\"none\"/>".getBytes());
            } else {
                os.write("<patternFill".getBytes());
                // patternType is optional; without it the element carries only its colours.
                if (patternFill.getPatternType() != null) {
                    os.write((" patternType=\"" + patternFill.getPatternType() + "\"").getBytes());
                }
                os.write(">".getBytes());
                // fgColor comes before bgColor as the schema orders them; a null colour writes
                // nothing.
                writeColor("fgColor", patternFill.getRawForegroundColor(), os);
                writeColor("bgColor", patternFill.getRawBackgroundColor(), os);
                os.write("</patternFill>".getBytes());
            }
            os.write("</fill>".getBytes());
        }
        os.write("</fills>".getBytes());
    }

    private void writeBorders(OutputStream os) throws IOException {
        os.write(("<borders count=\"" + XPOIBordersContainer.getCount() + "\">").getBytes());
        for (int i = 0; i < XPOIBordersContainer.getCount(); i++) {
            // Unlike fills, borders are not null-checked, so every slot below getCount must hold
            // an entry.
            XPOICellBorders borders = XPOIBordersContainer.getByIndex(i);
            os.write("<border".getBytes());
            if (borders.isDiagonalUp()) {
                os.write(" diagonalUp=\"1\"".getBytes());
            }
            if (borders.isDiagonalDown()) {
                os.write(" diagonalDown=\"1\"".getBytes());
            }
            if (borders.isOutline()) {
                os.write(" outline=\"1\"".getBytes());
            }
            os.write(">".getBytes());
            // Sides go left, right, top, bottom, then the diagonal, which is always written empty,
            // so only the diagonalUp and diagonalDown flags of a diagonal are kept.
            writeBorder("left", borders.getLeftBorder(), os);
            writeBorder("right", borders.getRightBorder(), os);
            writeBorder("top", borders.getTopBorder(), os);
            writeBorder("bottom", borders.getBottomBorder(), os);
            os.write("<diagonal/>".getBytes());
            os.write("</border>".getBytes());
        }
        os.write("</borders>".getBytes());
    }

    private void writeBorder(String tagName, IBorder border, OutputStream os) throws IOException {
        // A side that is null, has no style or has style none becomes an empty element, which
        // keeps the element present; a styled side gets its colour as a child, or no child when
        // the colour is null.
        if (border == null || border.getStyle() == null || "none".equals(border.getStyle())) {
            os.write(("<" + tagName + "/>").getBytes());
            return;
        }
        os.write(("<" + tagName + " style=\"" + border.getStyle() + "\">").getBytes());
        writeColor("color", border.getColor(), os);
        os.write(("</" + tagName + ">").getBytes());
    }

    private void writeCellFormat(XPOICellStyle style, OutputStream os) throws IOException {
        os.write(("<xf numFmtId=\"" + style.getNumFmtId() + "\" fontId=\"" + style.getFontId() + "\" fillId=\""
                + style.getFillId() + "\" borderId=\"" + style.getBorderId() + "\" xfId=\"0\"").getBytes());
        // An apply flag is set only for a non-zero index, so index 0 counts as the default: fontId
        // 2 with numFmtId 0 gets applyFont but no applyNumberFormat.
        if (style.getNumFmtId() != 0) {
            os.write(" applyNumberFormat=\"1\"".getBytes());
        }
        if (style.getFontId() != 0) {
            os.write(" applyFont=\"1\"".getBytes());
        }
        if (style.getFillId() != 0) {
            os.write(" applyFill=\"1\"".getBytes());
        }
        if (style.getBorderId() != 0) {
            os.write(" applyBorder=\"1\"".getBytes());
        }
        XPOICellAlignment alignment = style.getCellAlignment();
        // Without alignment the xf closes itself; with one, the start tag is left open so the
        // alignment child can follow.
        if (alignment == null) {
            os.write("/>".getBytes());
            return;
        }
        os.write(" applyAlignment=\"1\"><alignment".getBytes());
        if (alignment.isHorizontalAlignmentAttrFound()) {
            // The horizontal code is used as an array index, so it must be 0 to 3, selecting the
            // general, left, center and right strings in that order.
            String[] horizontal = { XPOICellAlignment.ALIGN_GENERAL_STRING, XPOICellAlignment.ALIGN_LEFT_STRING,
                    XPOICellAlignment.ALIGN_CENTER_STRING, XPOICellAlignment.ALIGN_RIGHT_STRING };
            os.write((" horizontal=\"" + horizontal[alignment.getHorizontalAlign()] + "\"").getBytes());
        }
        if (alignment.isVerticalAlignmentAttrFound()) {
            // The vertical code must be 0 to 2: 0 takes the top constant, 1 the literal center and
            // 2 the bottom constant.
            String[] vertical = { XPOICellAlignment.ALIGN_TOP_STRING, "center", XPOICellAlignment.ALIGN_BOTTOM_STRING };
            os.write((" vertical=\"" + vertical[alignment.getVerticalAlign()] + "\"").getBytes());
        }
        if (alignment.getWrapText()) {
            os.write(" wrapText=\"1\"".getBytes());
        }
        os.write("/></xf>".getBytes());
    }

    /**
     * Whole values lose the fraction through an int cast, e.g. 12.0 gives 12, while 12.5 keeps
     * Double.toString's form 12.5.
     */
    private static String formatNumber(double value) {
        return value == Math.floor(value) ? Integer.toString((int) value) : Double.toString(value);
    }

    /**
     * Writes a colour element with the attributes it was read with; a colour known only by its
     * components is written as rgb.
     */
    public static void writeColor(String tagName, XPOIColor color, OutputStream os) throws IOException {
        // A null colour writes nothing, so callers can pass optional colours straight in.
        if (color == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("<").append(tagName);
        boolean described = false;
        if (color.isAutoColor()) {
            sb.append(" auto=\"1\"");
            described = true;
        }
        // Negative indexed and theme values mean unset; each attribute that is set is written, so
        // one colour can carry theme and tint, for example.
        if (color.getIndexed() >= 0) {
            sb.append(" indexed=\"").append(color.getIndexed()).append("\"");
            described = true;
        }
        if (color.getRGB() != null) {
            sb.append(" rgb=\"").append(color.getRGB()).append("\"");
            described = true;
        }
        if (color.getTheme() >= 0) {
            sb.append(" theme=\"").append(color.getTheme()).append("\"");
            described = true;
        }
        // Only when auto, indexed, rgb and theme are all unset is the colour rebuilt from its
        // triplet as opaque ARGB: 255, 0, 128 gives FFFF0080.
        if (!described) {
            short[] rgb = color.getTriplet();
            sb.append(String.format(" rgb=\"FF%02X%02X%02X\"", rgb[0], rgb[1], rgb[2]));
        }
        // A tint of 0 means no tint and is left out.
        if (color.getTint() != 0) {
            sb.append(" tint=\"").append(color.getTint()).append("\"");
        }
        sb.append("/>");
        os.write(sb.toString().getBytes());
    }
}
