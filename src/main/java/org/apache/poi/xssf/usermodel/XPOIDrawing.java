package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * A twoCellAnchor of a drawing part: its from and to corners and the picture it holds.
 */
public class XPOIDrawing extends XPOIStubObject {

    private XPOIDrawingFromCoords from;
    private XPOIDrawingToCoords to;
    private XPOIPicture picture;

    public XPOIDrawing(XmlPullParser xpp) {
        super(xpp);
    }

    public XPOIDrawingFromCoords getFrom() {
        return from;
    }

    public void setFrom(XPOIDrawingFromCoords from) {
        this.from = from;
    }

    public XPOIDrawingToCoords getTo() {
        return to;
    }

    public void setTo(XPOIDrawingToCoords to) {
        this.to = to;
    }

    /**
     * Null for an anchor that holds no picture (a shape or a chart).
     */
    public XPOIPicture getPicture() {
        return picture;
    }

    public void setPicture(XPOIPicture picture) {
        this.picture = picture;
    }
}
