package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.ssf.IBorder;
import org.xmlpull.v1.XmlPullParser;

/**
 * The XPOITopBorder class represents topBorder in XPOICellBorder.
 * topBorder specifies a border style and color for the top border of a cell.
 */
public class XPOITopBorder extends XPOIStubObject implements IColorable, IBorder {

    private XPOIColor borderColor;
    /**
     * The style stays "none" when the style attribute is absent.
     */
    private String borderStyle = "none";
    private boolean isBorderColorFound = false;

    public XPOITopBorder(XmlPullParser xpp, XPOICellBorders cellB) {
        super(xpp);


        String borderStAttrib = this.getAttribute("style");
        if (borderStAttrib != null) borderStyle = borderStAttrib;


        // The border registers itself with its parent during construction, so cellB must be
        // non-null.
        cellB.setTopBorder(this);
    }

    public String getStyle() {
        return borderStyle;
    }

    public XPOIColor getColor() {
        // The result is null until setColor is called.
        return this.borderColor;
    }

    public void setColor(XPOIColor newColor) {
        this.borderColor = newColor;

    }

}
