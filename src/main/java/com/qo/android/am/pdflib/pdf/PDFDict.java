/*
 * Hashtable from name keys to PDF values. lookup resolves a PDFRef through the XRef, while get,
 * lookupNF and toString use the stored value as it is.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Enumeration;
import java.util.Hashtable;

class PDFDict extends Hashtable {
    private XRef xref;

    PDFDict(XRef xrefA) {
        super(8);
        this.xref = xrefA;
    }

    /**
     * Type 2 is boxed as a Float from floatNum and type 1 as an Integer from intNum; other types
     * store obj, and a null key or type 14 adds nothing.
     */
    void add(String key, PDFObject valObj) {
        if (key != null && valObj.type != 14) {
            if (valObj.type == 2) {
                put(key, new Float(valObj.floatNum));
            } else if (valObj.type == 1) {
                put(key, new Integer(valObj.intNum));
            } else {
                put(key, valObj.obj);
            }
        }
    }

    /**
     * Null keys and values are skipped, since Hashtable rejects both.
     */
    void add(String key, Object val) {
        if (key != null && val != null) {
            put(key, val);
        }
    }

    XRef getXRef() {
        return this.xref;
    }

    /**
     * Compares the unresolved /Type value with type by reference.
     */
    boolean is(String type) {
        return get("/Type") == type;
    }

    public Object lookup(String key) {
        Object obj = get(key);
        return obj instanceof PDFRef ? this.xref.fetch((PDFRef) obj) : obj;
    }

    Object lookupNF(String key) {
        return get(key);
    }

    void setXRef(XRef xrefA) {
        this.xref = xrefA;
    }

    public String toString() {
        Enumeration keys = keys();
        String str = "<<";
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            str = ((str + " ") + key + " ") + lookupNF(key);
        }
        return str + " >>";
    }
}
