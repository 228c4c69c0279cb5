package org.apache.poi.xssf.usermodel;

import java.util.ArrayList;

import org.apache.poi.ssf.IFont;

/**
 * The fonts of the styles part in document order; a cell format's fontId is an index here. The
 * list is static and shared by the process; the styles walker cleans it before each workbook.
 */
public class XPOIFontsContainer {

    private static XPOIFontsContainer instance;
    private static ArrayList<XPOIFont> fonts = new ArrayList<XPOIFont>();

    private XPOIFontsContainer() {
    }

    public static XPOIFontsContainer getInstance() {
        if (instance == null) {
            instance = new XPOIFontsContainer();
        }
        return instance;
    }

    public void addFont(XPOIFont font) {
        fonts.add(font);
    }

    public static void clean() {
        fonts.clear();
    }

    /**
     * @return the font, or null for an index outside the list
     */
    public static IFont getByIndex(short index) {
        return index >= 0 && index < fonts.size() ? fonts.get(index) : null;
    }

    public static int getCount() {
        return fonts.size();
    }
}
