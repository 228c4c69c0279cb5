/*
 * Reads the horizontal, vertical and wrapText attributes of an alignment element from an already
 * parsed stub object into short codes and a flag. When an attribute is missing, horizontal
 * defaults to 0 (general) and vertical to 2 (bottom). The found flags tell callers whether each
 * attribute was actually present rather than defaulted.
 */
package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;

public class XPOICellAlignment extends XPOIStubObject {
    public static final short ALIGN_GENERAL = 0;
    public static final short ALIGN_LEFT = 1;
    public static final short ALIGN_CENTER = 2;
    public static final short ALIGN_RIGHT = 3;
    public static final String ALIGN_GENERAL_STRING = "general";
    public static final String ALIGN_LEFT_STRING = "left";
    public static final String ALIGN_CENTER_STRING = "center";
    public static final String ALIGN_RIGHT_STRING = "right";
    public static final short VERTICAL_BOTTOM = 2;
    public static final short VERTICAL_CENTER = 1;
    public static final short VERTICAL_TOP = 0;
    public static final String ALIGN_BOTTOM_STRING = "bottom";
    public static final String ALIGN_TOP_STRING = "top";
    /**
     * Stays 0, ALIGN_GENERAL, for a missing attribute or any value other than left, center or
     * right.
     */
    private short align = 0;
    private boolean horizontalAlignmentAttrFound = false;
    private boolean verticalAlignmentAttrFound = false;
    /**
     * Set to VERTICAL_BOTTOM when the attribute is missing. A present value other than top, center
     * or bottom keeps the field's initial 0, which equals VERTICAL_TOP.
     */
    private short alignVertical;
    private boolean wrapText;

    /**
     * Takes its attributes from another stub object; no parser is read here.
     */
    public XPOICellAlignment(XPOIStubObject stubObject) {
        String horizontal_align = stubObject.getAttribute("horizontal");
        if (horizontal_align != null) {
            this.horizontalAlignmentAttrFound = true;
            if (horizontal_align.equals("left")) {
                this.align = 1;
            } else if (horizontal_align.equals("center")) {
                this.align = 2;
            } else if (horizontal_align.equals("right")) {
                this.align = 3;
            }
        }
        String vertical_align = stubObject.getAttribute("vertical");
        if (vertical_align != null) {
            this.verticalAlignmentAttrFound = true;
            if (vertical_align.equals("top")) {
                this.alignVertical = 0;
            } else if (vertical_align.equals("center")) {
                this.alignVertical = 1;
            } else if (vertical_align.equals("bottom")) {
                this.alignVertical = 2;
            }
        } else {
            this.alignVertical = 2;
        }

        // A missing attribute leaves wrapping off; for example "0" or "false" also gives false.
        String wrap = stubObject.getAttribute("wrapText");

        setWrapText(wrap);
    }

    public short getHorizontalAlign() {
        return this.align;
    }

    public short getVerticalAlign() {
        return this.alignVertical;
    }

    /**
     * "1" or "true" turns wrapping on; any other value leaves it off.
     */
    private void setWrapText(String wrap) {
        boolean defaultWrap = false;
        if (wrap == null) {
            this.wrapText = defaultWrap;
        } else {
            defaultWrap = wrap.equals("1") || wrap.equals("true");
            this.wrapText = defaultWrap;
        }
    }

    public boolean getWrapText() {
        return this.wrapText;
    }

    public boolean isHorizontalAlignmentAttrFound() {
        return this.horizontalAlignmentAttrFound;
    }

    public boolean isVerticalAlignmentAttrFound() {
        return this.verticalAlignmentAttrFound;
    }
}
