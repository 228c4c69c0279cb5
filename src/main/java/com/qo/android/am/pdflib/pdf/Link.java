/*
 * Reads a link annotation's rectangle and its target into a LinkAction, with /Dest taking
 * precedence over /A. A missing rectangle or target makes the constructor throw, and inRect tests
 * a point against the stored corners.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * A link annotation: its rectangle (1/100 pt) and its destination or action.
 */
class Link {
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private LinkAction action;

    Link(PDFDict annot, String baseURI) throws SyntaxException {
        PDFRectangle rect = PDFRectangle.parse(annot.lookup("/Rect"));
        if (rect == null) {
            throw new SyntaxException("Bad annotation rectangle");
        }
        x1 = rect.x1;
        y1 = rect.y1;
        x2 = rect.x2;
        y2 = rect.y2;
        Object obj = annot.lookup("/Dest");
        if (obj != null) {
            action = LinkAction.parseDest(obj);
        } else if ((obj = annot.lookup("/A")) != null) {
            action = LinkAction.parseAction(obj, baseURI);
        } else {
            throw new SyntaxException("Missing annotation destination/action");
        }
    }

    /**
     * All four edges count as inside.
     */
    boolean inRect(int x, int y) {
        return x >= x1 && x <= x2 && y >= y1 && y <= y2;
    }

    LinkAction getAction() {
        return action;
    }
}
