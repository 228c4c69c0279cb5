/*
 * Holds a picture element read from the pull parser, and the blip attached to it through setBlip
 * after construction; the blip is null until then.
 */
package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public class XPOIPicture extends XPOIStubObject {

    private XPOIBlip blip;

    public XPOIPicture(XmlPullParser xpp, XPOIStubObject parent) {
        super(xpp);

    }

    public XPOIBlip getBlip() {
        return this.blip;
    }

    public void setBlip(XPOIBlip blip) {
        this.blip = blip;
    }
}
