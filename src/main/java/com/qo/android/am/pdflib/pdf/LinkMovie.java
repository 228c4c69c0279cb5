/*
 * Keeps a movie action's annotation reference and title, either of which may be absent.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * Play a movie, given by its annotation reference or its title.
 */
class LinkMovie extends LinkAction {
    private PDFRef annotRef;
    private String title;

    LinkMovie(Object annotObj, Object titleObj) throws SyntaxException {
        if (annotObj instanceof PDFRef) {
            annotRef = (PDFRef) annotObj;
        }
        if (titleObj instanceof PDFString) {
            title = ((PDFString) titleObj).getString();
        }
        // Values of the wrong type are dropped, and the action is rejected only when both end up
        // missing.
        if (annotRef == null && title == null) {
            throw new SyntaxException("Movie action has no annotation reference or title");
        }
    }

    public int getKind() {
        return actionMovie;
    }

    PDFRef getAnnotRef() {
        return annotRef;
    }

    String getTitle() {
        return title;
    }
}
