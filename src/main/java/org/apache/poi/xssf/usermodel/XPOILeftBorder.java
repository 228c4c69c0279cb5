package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.ssf.IBorder;
import org.xmlpull.v1.XmlPullParser;

/**
 * Left edge of a cell border. It attaches itself to its XPOICellBorders when constructed.
 */
public class XPOILeftBorder extends XPOIStubObject implements IColorable, IBorder {

    /**
     * Used when the element has no "style" attribute.
     */
    private String borderStyle  = "none";
    private boolean isBorderColorFound = false;
    private XPOIColor borderColor;

    public XPOILeftBorder(XmlPullParser xpp, XPOICellBorders cellB) {
        super(xpp);
        String borderSt = getAttribute("style");
        if (borderSt != null) {
            this.borderStyle = borderSt;
        }
        // cellB must not be null. Registration happens before the color is set, so the border can
        // be reached while its color is still null.
        cellB.setLeftBorder(this);
    }

    @Override
    public String getStyle() {
        return borderStyle;
    }

    /**
     * Null until setColor is called.
     */
    @Override
    public XPOIColor getColor() {
        return this.borderColor;
    }

    @Override
    public void setColor(XPOIColor newColor) {
        this.borderColor = newColor;
    }
}
