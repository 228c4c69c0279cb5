/*
 * Builds one item per entry as readItemList walks the /Next chain, and each item keeps its /First
 * reference unresolved. Calling open reads the kids with the same walk and caches them until close
 * drops them.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Vector;

/**
 * One outline entry: its title, action and kids; the kids are read when the item is opened.
 */
public class OutlineItem {
    private XRef xref;
    private String title;
    private LinkAction action;
    private Object firstRef;
    private Vector kids;

    OutlineItem(PDFDict dict, XRef xref) {
        this.xref = xref;
        Object obj = dict.lookup("/Title");
        // A missing title becomes an empty string; a present one is decoded by
        // CpdfInfo.decodeText.
        title = obj instanceof PDFString ? CpdfInfo.decodeText(((PDFString) obj).getString()) : "";
        try {
            obj = dict.lookup("/Dest");
            if (obj != null) {
                action = LinkAction.parseDest(obj);
            } else if ((obj = dict.lookup("/A")) != null) {
                action = LinkAction.parseAction(obj, null);
            }
        } catch (SyntaxException e) {
            PDFError.error(-1, e.getMessage());
        }
        // Kept unresolved, so nothing below this item is fetched until open.
        firstRef = dict.lookupNF("/First");
    }

    /**
     * The items chained by /Next from the first one; a loop ends the list.
     */
    static Vector readItemList(Object firstRef, XRef xref) {
        Vector items = new Vector();
        Vector seen = new Vector();
        Object ref = firstRef;
        // The seen list stops a /Next chain that loops back, and the 10000 cap bounds the walk; a
        // non-reference or non-dictionary entry ends the list early.
        while (ref instanceof PDFRef && !seen.contains(ref) && seen.size() < 10000) {
            seen.addElement(ref);
            Object obj = xref.fetch((PDFRef) ref);
            if (!(obj instanceof PDFDict)) {
                break;
            }
            items.addElement(new OutlineItem((PDFDict) obj, xref));
            ref = ((PDFDict) obj).lookupNF("/Next");
        }
        return items;
    }

    public String getTitle() {
        return title;
    }

    public LinkAction getAction() {
        return action;
    }

    public boolean hasKids() {
        return firstRef instanceof PDFRef;
    }

    /**
     * Reads the kids once; getKids is null before the first open and after close, and a later open
     * reads them again.
     */
    public void open() {
        if (kids == null) {
            kids = readItemList(firstRef, xref);
        }
    }

    public void close() {
        kids = null;
    }

    public Vector getKids() {
        return kids;
    }
}
