/*
 * Holds one border definition: the diagonal and outline flags read from its element, plus the four
 * side borders. The sides start null and are filled in by the side objects themselves; for
 * example, XPOIBottomBorder's constructor calls setBottomBorder on the container it is given.
 * XPOIBordersContainer can hold these definitions by position.
 */
package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public class XPOICellBorders extends XPOIStubObject {
    /**
     * Each side stays null until its border object attaches itself, so callers must allow for a
     * missing side.
     */
    private XPOILeftBorder leftBorder = null;
    private XPOIRightBorder rightBorder = null;
    private XPOITopBorder topBorder = null;
    private XPOIBottomBorder bottomBorder = null;
    private boolean diagonalDown = false;
    private boolean diagonalUp = false;
    private boolean outline = false;

    public XPOICellBorders(XmlPullParser xpp) {
        super(xpp);
        // The diagonal and outline flags are true for "true" or a nonzero number.
        String diagDownAttr = getAttribute("diagonalDown");
        if (diagDownAttr != null) {
            // "true" counts as 1 and "false" as 0, and any other text is parsed as a number. So
            // "2" gives true, "0" gives false, and a non-numeric value such as "yes" throws
            // NumberFormatException; the same rule applies to diagonalUp and outline.
            int diagonalDownIntVal = diagDownAttr.equals("true") ? 1 : diagDownAttr.equals("false") ? 0 : Integer.parseInt(diagDownAttr);
            this.diagonalDown = (diagonalDownIntVal != 0);
        }

        String diagUpAttr = getAttribute("diagonalUp");
        if (diagUpAttr != null) {
            int diagonalUpIntVal = diagUpAttr.equals("true") ? 1 : diagUpAttr.equals("false") ? 0 : Integer.parseInt(diagUpAttr);
            this.diagonalUp = (diagonalUpIntVal != 0);
        }

        String outlineAttr = getAttribute("outline");
        if (outlineAttr != null) {
            int outlineIntVal = outlineAttr.equals("true") ? 1 : outlineAttr.equals("false") ? 0 : Integer.parseInt(outlineAttr);
            this.outline = (outlineIntVal != 0);
        }
    }

    public boolean isDiagonalDown() {
        return this.diagonalDown;
    }

    public boolean isDiagonalUp() {
        return this.diagonalUp;
    }

    public boolean isOutline() {
        return this.outline;
    }

    public XPOILeftBorder getLeftBorder() {
        return this.leftBorder;
    }

    public XPOIRightBorder getRightBorder() {
        return this.rightBorder;
    }

    public XPOITopBorder getTopBorder() {
        return this.topBorder;
    }

    public XPOIBottomBorder getBottomBorder() {
        return this.bottomBorder;
    }

    public void setLeftBorder(XPOILeftBorder leftB) {
        this.leftBorder = leftB;
    }

    public void setRightBorder(XPOIRightBorder border) {
        this.rightBorder = border;
    }

    public void setTopBorder(XPOITopBorder border) {
        this.topBorder = border;
    }

    public void setBottomBorder(XPOIBottomBorder border) {
        this.bottomBorder = border;
    }
}
