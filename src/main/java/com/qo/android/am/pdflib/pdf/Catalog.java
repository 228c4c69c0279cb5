/*
 * Reads the document catalog once, in the constructor, from xref. It walks the page tree depth
 * first into pages, and pageRefs keeps at the same index each page's indirect reference, or null
 * for a direct object. It also keeps the /Dests dictionary, the /Names /Dests tree and /Outlines
 * for later lookups. Inherited page attributes flow down by handing each node's Page.Attrs to its
 * children. Page numbers are 1-based, and getPage and findPage both use index plus one.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Vector;

/**
 * The document catalog: the page tree flattened into pages (with their references), the named
 * destinations and the outline.
 */
class Catalog {
    private XRef xref;
    /**
     * Parallel to pageRefs: entry i of both describes page i+1.
     */
    private Vector pages = new Vector();
    private Vector pageRefs = new Vector();
    /**
     * Kept as whatever /Dests holds; its type is checked only in findDest.
     */
    private Object dests;
    private Object nameTree;
    private Object outline;
    /**
     * False when the catalog or its /Pages is the wrong type, or when the tree gave no pages.
     */
    private boolean ok;

    Catalog(XRef xref) {
        this.xref = xref;
        Object obj = xref.getCatalog();
        if (!(obj instanceof PDFDict)) {
            PDFError.error(-1, "Catalog object is wrong type");
            return;
        }
        PDFDict catDict = (PDFDict) obj;
        obj = catDict.lookup("/Pages");
        if (!(obj instanceof PDFDict)) {
            PDFError.error(-1, "Top-level pages object is wrong type");
            return;
        }
        // One seen list serves the whole walk, so a reference met twice anywhere in the tree is
        // read only the first time.
        readPageTree((PDFDict) obj, null, new Vector());
        ok = pages.size() > 0;
        dests = catDict.lookup("/Dests");
        obj = catDict.lookup("/Names");
        if (obj instanceof PDFDict) {
            nameTree = ((PDFDict) obj).lookup("/Dests");
        }
        outline = catDict.lookup("/Outlines");
    }

    private void readPageTree(PDFDict node, Page.Attrs parentAttrs, Vector seen) {
        Page.Attrs attrs = new Page.Attrs(parentAttrs, node);
        Object kids = node.lookup("/Kids");
        if (!(kids instanceof PDFArray)) {
            PDFError.error(-1, "Kids object is wrong type");
            return;
        }
        PDFArray kidsArray = (PDFArray) kids;
        for (int i = 0; i < kidsArray.getLength(); i++) {
            // getNF gives the entry as stored, so an indirect reference can be compared and
            // recorded; get(i) below is used for the object itself.
            Object ref = kidsArray.getNF(i);
            if (ref instanceof PDFRef) {
                // a loop in the page tree is read only once
                for (int j = 0; j < seen.size(); j++) {
                    if (((PDFRef) seen.elementAt(j)).equals((PDFRef) ref)) {
                        ref = null;
                        break;
                    }
                }
                if (ref == null) {
                    continue;
                }
                // Besides loops, this also skips a kid listed again under a second parent.
                seen.addElement(ref);
            }
            Object kid = kidsArray.get(i);
            if (!(kid instanceof PDFDict)) {
                PDFError.error(-1, "Kid object is wrong type");
                continue;
            }
            PDFDict kidDict = (PDFDict) kid;
            // A kid with no /Kids counts as a page even without is("/Page"); its number is its
            // place in reading order.
            if (kidDict.is("/Page") || kidDict.lookup("/Kids") == null) {
                pages.addElement(new Page(xref, pages.size() + 1, kidDict, new Page.Attrs(attrs, kidDict)));
                pageRefs.addElement(ref instanceof PDFRef ? ref : null);
            } else {
                readPageTree(kidDict, attrs, seen);
            }
        }
    }

    boolean isOk() {
        return ok;
    }

    int getNumPages() {
        return pages.size();
    }

    /**
     * Page 1..getNumPages(); null for another number.
     */
    Page getPage(int num) {
        return num >= 1 && num <= pages.size() ? (Page) pages.elementAt(num - 1) : null;
    }

    /**
     * The number (1-based) of the page with this reference; 0 when none has it.
     */
    int findPage(PDFRef ref) {
        for (int i = 0; i < pageRefs.size(); i++) {
            // A null ref never matches, and direct pages, stored as null, are reached only through
            // getPage.
            if (ref != null && ref.equals((PDFRef) pageRefs.elementAt(i))) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * A named destination from /Dests or the /Names tree; null when it is missing or bad.
     */
    LinkDest findDest(String name) {
        Object obj = null;
        if (dests instanceof PDFDict) {
            // The name is looked up in /Dests as a name key, with a leading slash.
            obj = ((PDFDict) dests).lookup(("/" + name).intern());
        }
        if (obj == null && nameTree instanceof PDFDict) {
            obj = findInNameTree((PDFDict) nameTree, name, 0);
        }
        // A destination given as a dictionary holds its array under /D.
        if (obj instanceof PDFDict) {
            obj = ((PDFDict) obj).lookup("/D");
        }
        if (!(obj instanceof PDFArray)) {
            return null;
        }
        try {
            return new LinkDest((PDFArray) obj);
        } catch (SyntaxException e) {
            PDFError.error(-1, e.getMessage());
            return null;
        }
    }

    /**
     * Searches this node's /Names pairs, then each kid depth first without using /Limits; below
     * depth 32 it stops descending, which also ends a cyclic tree.
     */
    private Object findInNameTree(PDFDict node, String name, int depth) {
        Object obj = node.lookup("/Names");
        if (obj instanceof PDFArray) {
            PDFArray names = (PDFArray) obj;
            // Entries come as key-value pairs; an odd last entry is ignored.
            for (int i = 0; i + 1 < names.getLength(); i += 2) {
                Object key = names.get(i);
                if (key instanceof PDFString && ((PDFString) key).getString().equals(name)) {
                    return names.get(i + 1);
                }
            }
        }
        obj = node.lookup("/Kids");
        if (obj instanceof PDFArray && depth < 32) {
            PDFArray kids = (PDFArray) obj;
            for (int i = 0; i < kids.getLength(); i++) {
                Object kid = kids.get(i);
                if (kid instanceof PDFDict) {
                    Object found = findInNameTree((PDFDict) kid, name, depth + 1);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    Object getOutline() {
        return outline;
    }
}
