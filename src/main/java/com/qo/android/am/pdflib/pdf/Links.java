/*
 * Builds a page's list of link annotations and answers hit tests against it. The constructor keeps
 * only dictionary entries whose /Subtype is /Link and wraps each in a Link. One that throws
 * SyntaxException is reported through PDFError and skipped, so the rest still load. find and
 * onLink scan in array order and stop at the first rectangle containing the point.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Vector;

class Links {
    private Vector links = new Vector();

    /**
     * A non-array annotsObj, such as null, leaves the list empty.
     */
    Links(Object annotsObj, String baseURI) {
        if (annotsObj instanceof PDFArray) {
            PDFArray annots = (PDFArray) annotsObj;
            for (int i = 0; i < annots.getLength(); i++) {
                Object annotObj = annots.get(i);
                if (annotObj instanceof PDFDict) {
                    PDFDict annot = (PDFDict) annotObj;
                    if (annot.lookup("/Subtype") == "/Link") {
                        try {
                            this.links.addElement(new Link(annot, baseURI));
                        } catch (SyntaxException e) {
                            PDFError.error(-1, e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when no link contains the point; when rectangles overlap, the earliest
     * annotation wins.
     */
    LinkAction find(int x, int y) {
        LinkAction actualLink = null;
        int i = 0;
        while (true) {
            if (i >= this.links.size()) {
                break;
            }
            Link link = (Link) this.links.elementAt(i);
            if (link.inRect(x, y)) {
                actualLink = link.getAction();
                break;
            }
            i++;
        }
        return actualLink;
    }

    Link getLink(int i) {
        return (Link) this.links.elementAt(i);
    }

    int getNumLinks() {
        return this.links.size();
    }

    boolean onLink(int x, int y) {
        boolean actualReturn;
        for (int i = 0; i < this.links.size(); i++) {
            if (((Link) this.links.elementAt(i)).inRect(x, y)) {
                actualReturn = true;
                return actualReturn;
            }
        }
        actualReturn = false;
        return actualReturn;
    }
}
