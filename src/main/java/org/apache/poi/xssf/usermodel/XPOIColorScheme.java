package org.apache.poi.xssf.usermodel;

import java.util.LinkedHashMap;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;

/**
 * The theme's colour scheme (a:clrScheme), shared by the whole process: its name, the theme's
 * name, and one colour per slot (dk1, lt1, dk2, lt2, accent1..accent6, hlink, folHlink).
 */
public class XPOIColorScheme extends XPOIStubObject {

    /**
     * Slots in the order of the "theme" index of a SpreadsheetML color: light 1 and dark 1 come
     * first, swapped against their order in the scheme.
     */
    private static final String[] THEME_INDEX_SLOTS = { "lt1", "dk1", "lt2", "dk2", "accent1", "accent2",
            "accent3", "accent4", "accent5", "accent6", "hlink", "folHlink" };

    private static XPOIColorScheme instance;

    private String schemeName;
    private String themeName;
    private LinkedHashMap<String, XPOIColorSchemeColor> colors = new LinkedHashMap<String, XPOIColorSchemeColor>();

    private XPOIColorScheme() {
        super(new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "clrScheme"));
    }

    public static XPOIColorScheme getInstance() {
        if (instance == null) {
            instance = new XPOIColorScheme();
        }
        return instance;
    }

    /**
     * Forgets the names and colours of the last theme read.
     */
    public void clean() {
        clear();
        colors.clear();
        schemeName = null;
        themeName = null;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * Stores the colour of a slot; a later colour for the same slot replaces it.
     */
    public void addSystemColor(String slotName, XPOIColorSchemeColor color) {
        colors.put(slotName, color);
    }

    /**
     * @param name a slot name, or one of the aliases tx1, bg1, tx2, bg2 used by scheme colours
     * @return the slot's colour, or null when the theme has none
     */
    public XPOIColorSchemeColor getSchemeColor(String name) {
        if ("tx1".equals(name)) {
            name = "dk1";
        } else if ("bg1".equals(name)) {
            name = "lt1";
        } else if ("tx2".equals(name)) {
            name = "dk2";
        } else if ("bg2".equals(name)) {
            name = "lt2";
        }
        return colors.get(name);
    }

    /**
     * @param index the "theme" attribute of a SpreadsheetML color
     * @return the slot's colour, or null for an unknown index or slot
     */
    public XPOIColorSchemeColor getThemeColor(int index) {
        return index >= 0 && index < THEME_INDEX_SLOTS.length ? colors.get(THEME_INDEX_SLOTS[index]) : null;
    }
}
