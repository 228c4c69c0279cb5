/*
 * Holds one token or object as Parser.getObj(PDFObject) hands it over, tagged with a type code
 * that set derives from the value's Java class. EOF and ERROR are stored by the parser directly;
 * set reaches ERROR only for a class it does not list.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * A reusable holder for one content-stream token (Parser.getObj(PDFObject)). Numbers keep both forms:
 * an int sets intNum and floatNum, a real sets floatNum.
 */
class PDFObject {
    static final int BOOL = 0;
    static final int INT = 1;
    static final int REAL = 2;
    static final int NULL = 3;
    static final int NAME = 4;
    static final int CMD = 5;
    static final int STRING = 6;
    static final int ARRAY = 7;
    static final int DICT = 8;
    static final int STREAM = 9;
    static final int REF = 10;
    static final int EOF = 12;
    static final int ERROR = 13;
    static final int NONE = 14;

    /**
     * Stays NONE until set runs or the parser writes a type.
     */
    int type = NONE;
    /**
     * Keeps the raw value for every type, numbers included.
     */
    Object obj;
    int intNum;
    float floatNum;

    PDFObject() {
    }

    /**
     * Takes a value as Parser.getObj() returns it.
     */
    void set(Object o) {
        obj = o;
        if (o instanceof Integer) {
            type = INT;
            intNum = ((Integer) o).intValue();
            floatNum = intNum;
        } else if (o instanceof Float) {
            type = REAL;
            floatNum = ((Float) o).floatValue();
            // The cast truncates toward zero: 2.7 gives 2, -2.7 gives -2.
            intNum = (int) floatNum;
        } else if (o instanceof Boolean) {
            type = BOOL;
        } else if (o == null) {
            type = NULL;
        } else if (o instanceof String) {
            // Names keep their leading slash, so "/Type" becomes NAME while a bare operator word
            // such as "BT" becomes CMD.
            type = ((String) o).startsWith("/") ? NAME : CMD;
        } else if (o instanceof PDFString) {
            type = STRING;
        } else if (o instanceof PDFArray) {
            type = ARRAY;
        } else if (o instanceof PDFStream) {
            type = STREAM;
        } else if (o instanceof PDFDict) {
            type = DICT;
        } else if (o instanceof PDFRef) {
            type = REF;
        } else {
            type = ERROR;
        }
    }

    boolean isNumber() {
        return type == INT || type == REAL;
    }

    double doubleValue() {
        // For a non-number, intNum and floatNum keep whatever an earlier set left, because set
        // does not clear them, so check isNumber first.
        return type == INT ? intNum : floatNum;
    }

    int intValue() {
        return type == INT ? intNum : (int) floatNum;
    }

    public String toString() {
        // A REAL prints its float value, so an integer-valued real such as 3.0 prints as "3.0",
        // not "3".
        return type == INT ? String.valueOf(intNum) : type == REAL ? String.valueOf(floatNum) : String.valueOf(obj);
    }
}
