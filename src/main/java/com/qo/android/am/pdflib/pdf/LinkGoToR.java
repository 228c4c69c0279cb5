/*
 * Holds a remote GoTo target: the file name taken from the file specification by getFileSpecName,
 * and a destination read by the same rules as LinkGoTo.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * Go to a destination in another file.
 */
class LinkGoToR extends LinkAction {
    private String fileName;
    private LinkDest dest;
    private String namedDest;

    LinkGoToR(Object fileSpecObj, Object destObj) throws SyntaxException {
        fileName = getFileSpecName(fileSpecObj);
        // Exactly one of dest and namedDest ends up set; a missing or unsupported destination
        // throws even after the file name was read.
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
        return actionGoToR;
    }

    String getFileName() {
        return fileName;
    }

    LinkDest getDest() {
        return dest;
    }

    String getNamedDest() {
        return namedDest;
    }
}
