package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The blipFill of a picture; holds the bytes of the image part its blip embeds.
 */
public class XPOIBlip extends XPOIStubObject {

    private byte[] data;

    /**
     * The parent argument is not stored.
     */
    public XPOIBlip(XmlPullParser xpp, XPOIStubObject parent) {
        super(xpp);
    }

    /**
     * Null until setData is called.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
