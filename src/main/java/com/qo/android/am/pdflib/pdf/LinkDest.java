/*
 * Parses a link destination array (a page given as a number or a reference, then a fit-type name
 * and up to four coordinates) into a kind code and integer values scaled by 100. All parsing
 * happens in the constructor, and the getters only read the fields it set, so an instance never
 * changes after construction. Structural problems throw SyntaxException: an array that is too
 * short, a bad page entry, an unknown name, or a non-numeric /XYZ coordinate. A non-numeric
 * coordinate in the other fit kinds is reported through PDFError instead, and the kind falls back
 * to destFit.
 */
package com.qo.android.am.pdflib.pdf;

public class LinkDest {

    /**
     * Kind codes held in kind and returned by getKind; the constructor picks one from the name in
     * the second array entry.
     */
    static final int destXYZ = 1;
    static final int destFit = 2;
    static final int destFitH = 3;
    static final int destFitV = 4;
    static final int destFitR = 5;
    static final int destFitB = 6;
    static final int destFitBH = 7;
    static final int destFitBV = 8;

    /**
     * pageRef stays null when the first entry was an Integer, and pageNum stays 0 when it was a
     * PDFRef; isPageRef tells the two cases apart.
     */
    private PDFRef pageRef = null;
    private int pageNum = 0;
    private int kind;
    private int zoom = 0;
    /**
     * Set only in the /XYZ branch, each true just when that coordinate entry exists, is not null
     * and is numeric; every other kind leaves all three false.
     */
    private boolean changeLeft;
    private boolean changeTop;
    private boolean changeZoom;
    /**
     * Coordinates and zoom hold the parsed number times 100, truncated toward zero, so 72.5
     * becomes 7250 and -1.239 becomes -123; entries a kind does not use stay 0.
     */
    private int top = 0;
    private int right = 0;
    private int bottom = 0;
    private int left = 0;

    LinkDest(PDFArray array) throws SyntaxException {
        if (array.getLength() < 2) {
            throw new SyntaxException("Annotation destination array is too short");
        }
        // getNF is used so that a PDFRef page entry is kept as a reference instead of being
        // fetched.
        Object pageObj = array.getNF(0);
        if (pageObj instanceof Integer) {
            // An Integer page is stored one higher, so 0 becomes 1.
            pageNum = ((Integer) pageObj).intValue() + 1;
        } else if (pageObj instanceof PDFRef) {
            pageRef = (PDFRef) pageObj;
        } else {
            throw new SyntaxException("Bad annotation destination");
        }
        // The name is compared with == against each literal, so a branch matches only when get
        // returns the very same String instance as that literal.
        Object kindObj = array.get(1);
        if (kindObj == "/XYZ") {
            kind = destXYZ;
            // Missing trailing entries are allowed for /XYZ: [page /XYZ 10] sets changeLeft and
            // left 1000, while changeTop and changeZoom stay false.
            if (array.getLength() < 3) {
                changeLeft = false;
            } else {
                Object leftObj = array.get(2);
                if (leftObj == null) {
                    changeLeft = false;
                } else {
                    // Unlike the other kinds, a non-numeric /XYZ entry throws instead of falling
                    // back.
                    if (!(leftObj instanceof Number)) {
                        throw new SyntaxException("Bad annotation destination position");
                    }
                    changeLeft = true;
                    left = (int) (((Number) leftObj).doubleValue() * 100);
                }
            }
            if (array.getLength() < 4) {
                changeTop = false;
            } else {
                Object topObj = array.get(3);
                if (topObj == null) {
                    changeTop = false;
                } else {
                    if (!(topObj instanceof Number)) {
                        throw new SyntaxException("Bad annotation destination position");
                    }
                    changeTop = true;
                    top = (int) (((Number) topObj).doubleValue() * 100);
                }
            }
            if (array.getLength() < 5) {
                changeZoom = false;
            } else {
                Object zoomObj = array.get(4);
                if (zoomObj == null) {
                    changeZoom = false;
                } else {
                    if (!(zoomObj instanceof Number)) {
                        throw new SyntaxException("Bad annotation destination position");
                    }
                    changeZoom = true;
                    zoom = (int) (((Number) zoomObj).doubleValue() * 100);
                }
            }
        } else if (kindObj == "/Fit") {
            if (array.getLength() < 2) {
                throw new SyntaxException("Annotation destination array is too short");
            }
            kind = destFit;
        } else if (kindObj == "/FitH") {
            if (array.getLength() < 3) {
                throw new SyntaxException("Annotation destination array is too short");
            }
            kind = destFitH;
            // A bad coordinate here is logged and the kind drops to destFit rather than failing
            // the whole link; top stays 0.
            Object topObj = array.get(2);
            if (!(topObj instanceof Number)) {
                PDFError.error(-1, "Bad annotation destination position");
                kind = destFit;
            } else {
                top = (int) (((Number) topObj).doubleValue() * 100);
            }
        } else if (kindObj == "/FitV") {
            if (array.getLength() < 3) {
                throw new SyntaxException("Annotation destination array is too short");
            }
            kind = destFitV;
            Object leftObj = array.get(2);
            if (!(leftObj instanceof Number)) {
                PDFError.error(-1, "Bad annotation destination position");
                kind = destFit;
            } else {
                left = (int) (((Number) leftObj).doubleValue() * 100);
            }
        } else if (kindObj == "/FitR") {
            // /FitR needs left, bottom, right and top at indexes 2 to 5; each bad one downgrades
            // kind to destFit, but the numeric ones are still stored.
            if (array.getLength() < 6) {
                throw new SyntaxException("Annotation destination array is too short");
            }
            kind = destFitR;
            Object leftObj = array.get(2);
            if (!(leftObj instanceof Number)) {
                PDFError.error(-1, "Bad annotation destination position");
                kind = destFit;
            } else {
                left = (int) (((Number) leftObj).doubleValue() * 100);
            }
            Object bottomObj = array.get(3);
            if (!(bottomObj instanceof Number)) {
                PDFError.error(-1, "Bad annotation destination position");
                kind = destFit;
            } else {
                bottom = (int) (((Number) bottomObj).doubleValue() * 100);
            }
            Object rightObj = array.get(4);
            if (!(rightObj instanceof Number)) {
                PDFError.error(-1, "Bad annotation destination position");
                kind = destFit;
            } else {
                right = (int) (((Number) rightObj).doubleValue() * 100);
            }
            Object topObj = array.get(5);
            if (!(topObj instanceof Number)) {
                PDFError.error(-1, "Bad annotation destination position");
                kind = destFit;
            } else {
                top = (int) (((Number) topObj).doubleValue() * 100);
            }
        } else if (kindObj == "/FitB") {
            if (array.getLength() < 2) {
                throw new SyntaxException("Annotation destination array is too short");
            }
            kind = destFitB;
        } else if (kindObj == "/FitBH") {
            if (array.getLength() < 3) {
                throw new SyntaxException("Annotation destination array is too short");
            }
            kind = destFitBH;
            Object topObj = array.get(2);
            if (!(topObj instanceof Number)) {
                PDFError.error(-1, "Bad annotation destination position");
                kind = destFit;
            } else {
                top = (int) (((Number) topObj).doubleValue() * 100);
            }
        } else if (kindObj == "/FitBV") {
            if (array.getLength() < 3) {
                throw new SyntaxException("Annotation destination array is too short");
            }
            kind = destFitBV;
            Object leftObj = array.get(2);
            if (!(leftObj instanceof Number)) {
                PDFError.error(-1, "Bad annotation destination position");
                kind = destFit;
            } else {
                left = (int) (((Number) leftObj).doubleValue() * 100);
            }
        } else {
            // Any second entry matching none of the literals is rejected.
            throw new SyntaxException("Unknown annotation destination type");
        }
    }

    int getBottom() {
        return bottom;
    }

    boolean getChangeLeft() {
        return changeLeft;
    }

    boolean getChangeTop() {
        return changeTop;
    }

    boolean getChangeZoom() {
        return changeZoom;
    }

    int getKind() {
        return kind;
    }

    int getLeft() {
        return left;
    }

    public int getPageNum() {
        return pageNum;
    }

    public PDFRef getPageRef() {
        return pageRef;
    }

    int getRight() {
        return right;
    }

    int getTop() {
        return top;
    }

    int getZoom() {
        return zoom;
    }

    /**
     * True when the destination page is a reference still to be resolved; otherwise getPageNum
     * holds the page number.
     */
    public boolean isPageRef() {
        return (pageRef != null);
    }

}
