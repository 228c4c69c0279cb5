/*
 * Reads the top-level outline items through OutlineItem.readItemList, starting from the outline
 * dictionary's /First.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Vector;

/**
 * The document outline (bookmarks): its top-level items.
 */
public class Outline {
    private Vector items;

    Outline(Object outlineObj, XRef xref) {
        // A missing or non-dictionary outline leaves an empty list, so getItems never returns
        // null.
        items = new Vector();
        if (outlineObj instanceof PDFDict) {
            items = OutlineItem.readItemList(((PDFDict) outlineObj).lookupNF("/First"), xref);
        }
    }

    public Vector getItems() {
        return items;
    }
}
