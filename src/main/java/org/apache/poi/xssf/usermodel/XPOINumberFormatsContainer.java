package org.apache.poi.xssf.usermodel;

import java.util.HashMap;

import org.apache.poi.ss.usermodel.BuiltinFormats;

/**
 * Number format codes by id: the workbook's own (numFmt elements of the styles part) and the
 * built-in ones (ids 0 to 49) that a workbook uses without writing them down. Static and shared by
 * the process; the styles walker cleans it before each workbook.
 */
public class XPOINumberFormatsContainer {

    private static HashMap<Integer, String> numberFormats = new HashMap<Integer, String>();

    private XPOINumberFormatsContainer() {
    }

    public static void addNumberFormat(int id, String formatCode) {
        numberFormats.put(id, formatCode);
    }

    public static void clean() {
        numberFormats.clear();
    }

    /**
     * @return the workbook's code for the id, else the built-in one, else "General"
     */
    public static String getNumberFormat(int id) {
        String format = numberFormats.get(id);
        if (format == null && id >= 0 && id < BuiltinFormats.getAll().length) {
            format = BuiltinFormats.getBuiltinFormat(id);
        }
        return format != null ? format : "General";
    }

    /**
     * The workbook's own formats by id, as read.
     */
    public static HashMap<Integer, String> getNumberFormats() {
        return numberFormats;
    }
}
