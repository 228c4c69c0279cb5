/*
 * Translates one run's DOCX character properties into a fresh HWPF CharacterProperties and keeps a
 * few derived values for the caller. convert copies only the settings the source actually holds,
 * maps underline names and vertical alignment to HWPF codes, looks the font name up in the HWPF
 * font table and packs the color. A missing font size falls back to the run's properties merged
 * with its style. POICharacterRunConverter creates one instance per run and reads
 * getCharacterProperties after convert.
 */
package org.apache.poi.xwpf.marshall2003;

import com.qo.android.utils.ColorParser;
import com.qo.android.utils.FontHelper;
import com.qo.logger.Log;

import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.FontTable;
import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.commonconverter.HWPFBaseConverter;
import org.apache.poi.xwpf.model.StyleManager;
import org.apache.poi.xwpf.usermodel.Shading;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class POICharacterRunPropertiesConverter extends HWPFBaseConverter<XCharacterProperties> {

    /**
     * Rebuilt on every non-null convert call; stays null if convert was never called or only got
     * null, and getCharacterProperties then returns null.
     */
    private CharacterProperties properties;

    private String fontName = null;

    /**
     * 0 for none, 1 for superscript, 2 for subscript, matching the HWPF index written in convert.
     */
    private short superSubScript = 0;

    private IParagraph paragraphX;

    ICharacterRun characterRunX;

    public POICharacterRunPropertiesConverter(IWPFDocument xdocument, HWPFDocument hdocument,
            IParagraph paragraph, ICharacterRun cRun) {
        super(xdocument, hdocument);
        this.characterRunX = cRun;
    }

    /**
     * ================================== Insert properties to an existing Run ===================
     */
    @Override
    public void convert(XCharacterProperties object) throws IOException, ClassNotFoundException {

        // A null source leaves every field as the previous call left it.
        if (object == null) {
            return;
        }
        properties = new CharacterProperties();
        // Each Boolean getter gives null when the source does not set the attribute; null leaves
        // the HWPF default, while an explicit false is copied.
        Boolean bold = object.getBooleanBold();
        if (bold != null) {
            properties.setBold(bold.booleanValue());
        }
        Boolean italic = object.getBooleanItalic();
        if (italic != null) {
            properties.setItalic(italic.booleanValue());
        }
        Boolean caps = object.getBooleanCaps();
        if (caps != null) {
            properties.setFCaps(caps.booleanValue());
        }
        Boolean smallCaps = object.getBooleanSmallCaps();
        if (smallCaps != null) {
            properties.setSmallCaps(smallCaps.booleanValue());
        }
        String underlineStr = object.getStringUnderline();
        // Names not listed below leave the underline code at its default.
        if (underlineStr != null) {
            if (underlineStr.equals("single")) {
                properties.setUnderlineCode(1);
            }
            else if (underlineStr.equals("double")) {
                properties.setUnderlineCode(3);
            }
            else if (underlineStr.equals("dotted")) {
                properties.setUnderlineCode(4);
            }
            else if (underlineStr.equals("thick")) {
                properties.setUnderlineCode(6);
            }
            else if (underlineStr.equals("dash")) {
                properties.setUnderlineCode(7);
            }
            else if (underlineStr.equals("dotDash")) {
                properties.setUnderlineCode(9);
            }
            else if (underlineStr.equals("dotDotDash")) {
                properties.setUnderlineCode(10);
            }
            else if (underlineStr.equals("wave")) {
                properties.setUnderlineCode(11);
            }
        }
        Boolean strike = object.getBooleanStrike();
        if (strike != null) {
            properties.setFStrike(strike.booleanValue());
        }
        Boolean doubleStrike = object.getBooleanDoubleStrike();
        if (doubleStrike != null) {
            properties.setDoubleStrikeThrough(doubleStrike.booleanValue());
        }
        Boolean emboss = object.getBooleanEmboss();
        if (emboss != null) {
            properties.setEmbossed(emboss.booleanValue());
        }
        Boolean engrave = object.getBooleanEngrave();
        if (engrave != null) {
            properties.setImprinted(engrave.booleanValue());
        }
        Boolean outline = object.getBooleanOutline();
        if (outline != null) {
            properties.setFOutline(outline.booleanValue());
        }
        Boolean shadow = object.getBooleanShadow();
        if (shadow != null) {
            properties.setShadow(shadow.booleanValue());
        }
        Boolean vanish = object.getBooleanVanish();
        if (vanish != null) {
            properties.setVanished(vanish.booleanValue());
        }

        // =================  Sub/super script
        superSubScript = 0;
        // Only the exact values superscript and subscript set an index; any other non-empty value
        // leaves superSubScript at 0 and the HWPF index unset.
        String verticalAlign = object.getStringVerticalAlign();
        if (verticalAlign != null && verticalAlign.length() > 0) {
            Log.log(" SubSuperScript = " + verticalAlign);
            if (verticalAlign.equals("superscript")) {
                this.properties.setSubSuperScriptIndex((short) 1);
                superSubScript = 1;
            }
            if (verticalAlign.equals("subscript")) {
                this.properties.setSubSuperScriptIndex((short) 2);
                superSubScript = 2;
            }
        }

        // May be null; the lookup below then finds no match because equals with null is false.
        fontName = object.getStringFontName();

        FontTable fontTable = m_hdocument.getFontTable();
        int stringCount = fontTable.getStringCount();
        int indexInTable = -1;
        // Linear search from index 1, so entry 0 is never chosen. The first matching name wins,
        // and an entry whose read throws is skipped rather than ending the search.
        for (int idx = 1; idx < stringCount; idx++) {
            try {
                String fn = fontTable.getMainFont(idx);
                if (fn.equals(fontName)) {
                    indexInTable = idx;
                    break;
                }
            }
            catch (Exception e) {
                // entry could not be read - try the next one
            }
        }
        // With no match the ASCII font index is left unset on the properties.
        if (indexInTable >= 0) {
            this.properties.setFtcAscii(indexInTable);
        }

        String fontColorStr = object.getStringFontColor();

        // DOCX stores the color as RRGGBB, HWPF expects it packed as BGR

        if (fontColorStr != null && fontColorStr.length() > 0) {
            // Worked case: "FF8000" gives red 0xFF, green 0x80 and blue 0x00, packed as 0x0080FF.
            // A non-empty value shorter than six characters is written as black.
            int bgr = 0;// default is black
            if (fontColorStr != null && fontColorStr.length() >= 6) {
                String blueStr = fontColorStr.substring(4);
                // A non-hex digit makes Integer.decode throw NumberFormatException, which leaves
                // convert partway through.
                int blue = Integer.decode("0x" + blueStr);
                String greenStr = fontColorStr.substring(2, 4);
                int green = Integer.decode("0x" + greenStr);
                String redStr = fontColorStr.substring(0, 2);
                int red = Integer.decode("0x" + redStr);
                bgr = ((blue << 16) | (green << 8) | red);
            }
            properties.setIco24(bgr);
        }

        float floatFontSize = object.getFloatFontSize();
        if (floatFontSize > 0) {
            // The cast drops any fraction, so 10.5 becomes 10.
            this.properties.setFontSize((int) floatFontSize);
        }
        else {
            // A zero or negative size falls back to the run's properties combined with its
            // character style.
            ICharacterProperties iCharacterProperties = getCombinedCRProperties(paragraphX,
                    characterRunX);
            float floatFontSize1 = iCharacterProperties.getFloatFontSize();
            if (floatFontSize1 > 0) {
                this.properties.setFontSize((int) floatFontSize1);
            }
        }

        float floatSpacing = object.getFloatSpacing();
        // Only positive spacing is written. Zero or negative values leave the HWPF spacing unset,
        // and the cast truncates toward zero.
        if (floatSpacing > 0) {
            int twips = (int) floatSpacing;
            Log.log(" floatSpacing = " + floatSpacing + "   twips = " + twips);
            properties.setCharacterSpacing(twips);
        }

        Shading shading = object.getShading();
        if (shading != null) {
            String shadingColorStr = shading.getColor();
            ColorParser.parse(shadingColorStr.toLowerCase());
            Log.log(" shadingColorStr = " + shadingColorStr);
            String shadingFillStr = shading.getFill();
            Log.log(" shadingFillStr = " + shadingFillStr);
            ColorParser.parse(shadingFillStr.toLowerCase());
        }
    }

    public CharacterProperties getCharacterProperties() {
        return properties;
    }

    public String getFontName() {
        return fontName;
    }

    public short getSuperSubScript() {
        return superSubScript;
    }

    /**
     * Merges the run's own properties with its character style through the document's
     * StyleManager; a run with a null or empty style id uses the default character style. Returns
     * null for a null run or a run without properties.
     */
    private ICharacterProperties getCombinedCRProperties(IParagraph p, ICharacterRun cr) {
        int i = 0;
        ICharacterProperties result = null;
        if (cr != null) {
            ICharacterProperties crProps = cr.getProps();
            if (crProps != null) {
                StyleManager sm = ((XWPFDocument) m_xdocument).getStyleManager();
                String crStyleName = crProps.getStyleId();

                if (crStyleName == null || crStyleName.equals("")) {
                    crStyleName = sm.getDefaultCharacterStyle();
                }
                result = sm.getCharacterProperties(i == 0 ? crProps : result, crStyleName);
            }
        }
        return result;
    }
}
