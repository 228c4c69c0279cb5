package org.apache.poi.xssf.usermodel;

import java.util.ArrayList;

/**
 * The fills of the styles part in document order; a cell format's fillId is an index here. The
 * list is static and shared by the process; the styles walker cleans it before each workbook.
 */
public class XPOIFillsContainer {

    private static XPOIFillsContainer instance;
    private static ArrayList<XPOIFill> fills = new ArrayList<XPOIFill>();

    private XPOIFillsContainer() {
    }

    public static XPOIFillsContainer getInstance() {
        if (instance == null) {
            instance = new XPOIFillsContainer();
        }
        return instance;
    }

    public void addFill(XPOIFill fill) {
        fills.add(fill);
    }

    public static void clean() {
        fills.clear();
    }

    /**
     * @return the fill, or null for an index outside the list
     */
    public static XPOIFill getByIndex(int index) {
        return index >= 0 && index < fills.size() ? fills.get(index) : null;
    }

    public static int getCount() {
        return fills.size();
    }
}
