/*
 * Ordered list of PDF values backed by a Vector. get resolves a PDFRef through the XRef given at
 * construction, while getNF and getFast return what was stored.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Enumeration;
import java.util.Vector;

class PDFArray {
    private Vector v;
    private XRef xref;

    PDFArray(XRef xrefA) {
        this.xref = xrefA;
        this.v = new Vector(4);
    }

    void add(Object elem) {
        this.v.addElement(elem);
    }

    /**
     * Returns null for an index out of range, as getNF does.
     */
    Object get(int i) {
        if (i < 0 || i >= this.v.size()) {
            return null;
        }
        Object obj = this.v.elementAt(i);
        return obj instanceof PDFRef ? this.xref.fetch((PDFRef) obj) : obj;
    }

    /**
     * There is no range check, so a bad index makes the Vector throw.
     */
    Object getFast(int i) {
        return this.v.elementAt(i);
    }

    int getLength() {
        return this.v.size();
    }

    Object getNF(int i) {
        if (i < 0 || i >= this.v.size()) {
            return null;
        }
        return this.v.elementAt(i);
    }

    public String toString() {
        String str = "[";
        Enumeration elements = this.v.elements();
        while (elements.hasMoreElements()) {
            str = (str + " ") + elements.nextElement();
        }
        return str + " ]";
    }
}
