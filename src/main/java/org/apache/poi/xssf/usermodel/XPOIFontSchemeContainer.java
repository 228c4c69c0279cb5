/*
 * Process-wide holder of the theme's font scheme. getInstance lazily creates the single object,
 * and callers add the scheme name and each major and minor font in document order. clean must run
 * before another theme is read, or the lists keep the fonts of earlier themes.
 */
package org.apache.poi.xssf.usermodel;

import java.util.ArrayList;

/**
 * The theme's font scheme, shared by the process: its name and the fonts of its majorFont and
 * minorFont lists in document order.
 */
public class XPOIFontSchemeContainer {

    private static XPOIFontSchemeContainer instance;

    private String fontSchemeName;
    private ArrayList<XPOIFontSchemeItem> majorFonts = new ArrayList<XPOIFontSchemeItem>();
    private ArrayList<XPOIFontSchemeItem> minorFonts = new ArrayList<XPOIFontSchemeItem>();

    private XPOIFontSchemeContainer() {
    }

    /**
     * Lazy creation without locking; the one instance is shared by every workbook read in the
     * process.
     */
    public static XPOIFontSchemeContainer getInstance() {
        if (instance == null) {
            instance = new XPOIFontSchemeContainer();
        }
        return instance;
    }

    public void clean() {
        fontSchemeName = null;
        majorFonts.clear();
        minorFonts.clear();
    }

    public void addMajorFont(XPOIFontSchemeItem item) {
        majorFonts.add(item);
    }

    public void addMinorFont(XPOIFontSchemeItem item) {
        minorFonts.add(item);
    }

    public void setFontSchemeName(String fontSchemeName) {
        this.fontSchemeName = fontSchemeName;
    }

    public String getFontSchemeName() {
        return fontSchemeName;
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller alter the shared
     * scheme.
     */
    public ArrayList<XPOIFontSchemeItem> getMajorFonts() {
        return majorFonts;
    }

    public ArrayList<XPOIFontSchemeItem> getMinorFonts() {
        return minorFonts;
    }
}
