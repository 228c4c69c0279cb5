/*
 * Keeps parsed XPOICellBorders in one static list, addressed by insertion position. The single
 * instance from getInstance carries no state of its own. Adding goes through that instance, while
 * reads and clean() are static, so all callers see the same list until clean() empties it.
 */
package org.apache.poi.xssf.usermodel;

import java.util.ArrayList;

import org.apache.poi.commonxml.model.XPOIStubObject;

public class XPOIBordersContainer extends XPOIStubObject {
    private static int count = 0;
    private static XPOIBordersContainer instance = null;
    private static ArrayList<XPOICellBorders> cellBordersFormats = new ArrayList();

    private XPOIBordersContainer() {
    }

    public static XPOIBordersContainer getInstance() {
        if (instance == null) {
            instance = new XPOIBordersContainer();
        }
        return instance;
    }

    /**
     * Positions run from 0 to size minus 1; anything else throws IllegalArgumentException.
     */
    public static XPOICellBorders getByIndex(int index) {
        if (index < 0 || index >= cellBordersFormats.size()) {
            throw new IllegalArgumentException("wrong index!");
        }
        return cellBordersFormats.get(index);
    }

    public static int getBordersCount() {
        return cellBordersFormats.size();
    }

    public void addCellBorder(XPOICellBorders cellBorder) {
        cellBordersFormats.add(cellBorder);
    }

    public static void clean() {
        cellBordersFormats.clear();
    }

    public static int getCount() {
        return cellBordersFormats.size();
    }
}
