/*
 * Writes a DrawingML theme part: theme and colour scheme names, the twelve scheme colours, the
 * major and minor fonts, and a fixed format scheme. The colour scheme comes from the argument, but
 * the font scheme is read from the XPOIFontSchemeContainer singleton, which must already be
 * loaded. Each colour slot is looked up by name and written as an sRGB value, falling back to a
 * default table, so every slot in SLOTS is always written. Null names become Office, and marshall
 * closes the stream when done.
 */
package org.apache.poi.xssf.marshall;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.utils.XMLSpecialCharsFilter;
import org.apache.poi.xssf.usermodel.XPOIColor;
import org.apache.poi.xssf.usermodel.XPOIColorScheme;
import org.apache.poi.xssf.usermodel.XPOIColorSchemeColor;
import org.apache.poi.xssf.usermodel.XPOIFontSchemeContainer;
import org.apache.poi.xssf.usermodel.XPOIFontSchemeItem;

/**
 * Writes the theme part. The model keeps the colour scheme and the font scheme; the format scheme,
 * which a theme must have, is written with plain default styles.
 */
public class XPOIThemesMarshaller extends XPOIBaseMarshaller<XPOIColorScheme> {

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
    private static final String A_NS = "http://schemas.openxmlformats.org/drawingml/2006/main";
    /**
     * SLOTS and DEFAULT_COLORS are parallel arrays read with the same index and in the order
     * clrScheme lists its colours; both must keep the same length and order.
     */
    private static final String[] SLOTS = { "dk1", "lt1", "dk2", "lt2", "accent1", "accent2", "accent3", "accent4",
            "accent5", "accent6", "hlink", "folHlink" };
    /** Used for a slot the theme did not have. */
    private static final String[] DEFAULT_COLORS = { "000000", "FFFFFF", "1F497D", "EEECE1", "4F81BD", "C0504D",
            "9BBB59", "8064A2", "4BACC6", "F79646", "0000FF", "800080" };
    /**
     * phClr is the placeholder colour that a style takes from the element using it.
     */
    private static final String SOLID_FILL = "<a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill>";

    @Override
    public void marshall(XPOIColorScheme scheme, OutputStream os) throws IOException, ClassNotFoundException,
            ForceCloseException {
        os.write(XML_HEAD.getBytes());
        os.write(("<a:theme xmlns:a=\"" + A_NS + "\" name=\"" + name(scheme.getThemeName()) + "\">").getBytes("UTF-8"));
        os.write("<a:themeElements>".getBytes());
        os.write(("<a:clrScheme name=\"" + name(scheme.getSchemeName()) + "\">").getBytes("UTF-8"));
        for (int i = 0; i < SLOTS.length; i++) {
            XPOIColorSchemeColor schemeColor = scheme.getSchemeColor(SLOTS[i]);
            XPOIColor color = schemeColor != null ? schemeColor.getColor() : null;
            String rgb = DEFAULT_COLORS[i];
            if (color != null) {
                short[] triplet = color.getTriplet();
                // Whatever form the colour was read in, only its RGB triplet is written: 31, 73,
                // 125 gives 1F497D.
                rgb = String.format("%02X%02X%02X", triplet[0], triplet[1], triplet[2]);
            }
            os.write(("<a:" + SLOTS[i] + "><a:srgbClr val=\"" + rgb + "\"/></a:" + SLOTS[i] + ">").getBytes());
        }
        os.write("</a:clrScheme>".getBytes());
        XPOIFontSchemeContainer fonts = XPOIFontSchemeContainer.getInstance();
        os.write(("<a:fontScheme name=\"" + name(fonts.getFontSchemeName()) + "\">").getBytes("UTF-8"));
        // Cambria and Calibri are the latin typefaces used when the scheme has none for the major
        // or minor font.
        writeFonts("majorFont", fonts.getMajorFonts(), "Cambria", os);
        writeFonts("minorFont", fonts.getMinorFonts(), "Calibri", os);
        os.write("</a:fontScheme>".getBytes());
        writeFormatScheme(os);
        os.write("</a:themeElements>".getBytes());
        os.write("<a:objectDefaults/><a:extraClrSchemeLst/>".getBytes());
        os.write("</a:theme>".getBytes());
        os.close();
    }

    /**
     * A null name becomes Office; any other name is escaped, and callers encode the result as
     * UTF-8.
     */
    private static String name(String name) {
        return name != null ? XMLSpecialCharsFilter.filter(name) : "Office";
    }

    /**
     * latin, ea and cs come first, as the schema orders them; a missing one is written empty.
     */
    private void writeFonts(String tagName, List<XPOIFontSchemeItem> items, String defaultLatin, OutputStream os)
            throws IOException {
        os.write(("<a:" + tagName + ">").getBytes());
        String[] kinds = { "latin", "ea", "cs" };
        for (String kind : kinds) {
            // Only latin has a default; a missing ea or cs gets an empty typeface, which keeps the
            // required element present.
            String typeface = "latin".equals(kind) ? defaultLatin : "";
            // The first item of this kind with a typeface wins; later ones of the same kind are
            // ignored.
            for (XPOIFontSchemeItem item : items) {
                if (kind.equals(item.getKind()) && item.getTypeface() != null) {
                    typeface = item.getTypeface();
                    break;
                }
            }
            os.write(("<a:" + kind + " typeface=\"" + XMLSpecialCharsFilter.filter(typeface) + "\"/>").getBytes("UTF-8"));
        }
        // Per-script font items follow the three, and any item without a script or typeface is
        // skipped.
        for (XPOIFontSchemeItem item : items) {
            if ("font".equals(item.getKind()) && item.getScript() != null && item.getTypeface() != null) {
                os.write(("<a:font script=\"" + item.getScript() + "\" typeface=\""
                        + XMLSpecialCharsFilter.filter(item.getTypeface()) + "\"/>").getBytes("UTF-8"));
            }
        }
        os.write(("</a:" + tagName + ">").getBytes());
    }

    private void writeFormatScheme(OutputStream os) throws IOException {
        // The fill, line, effect and background fill lists each get three entries, the fewest a
        // format scheme may have.
        StringBuilder sb = new StringBuilder("<a:fmtScheme name=\"Office\">");
        sb.append("<a:fillStyleLst>").append(SOLID_FILL).append(SOLID_FILL).append(SOLID_FILL).append("</a:fillStyleLst>");
        sb.append("<a:lnStyleLst>");
        // Line widths are in EMUs at 12700 per point: 9525 is 0.75 pt, 25400 is 2 pt and 38100 is
        // 3 pt.
        int[] widths = { 9525, 25400, 38100 };
        for (int width : widths) {
            sb.append("<a:ln w=\"").append(width).append("\" cap=\"flat\" cmpd=\"sng\" algn=\"ctr\">").append(SOLID_FILL)
                    .append("<a:prstDash val=\"solid\"/></a:ln>");
        }
        sb.append("</a:lnStyleLst>");
        sb.append("<a:effectStyleLst>");
        for (int i = 0; i < 3; i++) {
            sb.append("<a:effectStyle><a:effectLst/></a:effectStyle>");
        }
        sb.append("</a:effectStyleLst>");
        sb.append("<a:bgFillStyleLst>").append(SOLID_FILL).append(SOLID_FILL).append(SOLID_FILL).append("</a:bgFillStyleLst>");
        sb.append("</a:fmtScheme>");
        os.write(sb.toString().getBytes());
    }
}
