/*
 * Wraps a GoTo target as either an explicit destination or a destination name; getKind reports
 * actionGoTo.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * Go to a destination in this document: an explicit one (an array) or a named one.
 */
public class LinkGoTo extends LinkAction {
    private LinkDest dest;
    private String namedDest;

    LinkGoTo(Object destObj) throws SyntaxException {
        // A name token loses its slash ("/Chap1" gives "Chap1"), a string is used as is, and
        // anything other than an array throws, null included; exactly one of dest and namedDest is
        // set.
        if (destObj instanceof String && ((String) destObj).startsWith("/")) {
            namedDest = ((String) destObj).substring(1);
        } else if (destObj instanceof PDFString) {
            namedDest = ((PDFString) destObj).getString();
        } else if (destObj instanceof PDFArray) {
            dest = new LinkDest((PDFArray) destObj);
        } else {
            throw new SyntaxException("Illegal annotation destination");
        }
    }

    public int getKind() {
        return actionGoTo;
    }

    public LinkDest getDest() {
        return dest;
    }

    public String getNamedDest() {
        return namedDest;
    }
}
