package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * One anchor value (col, row, colOff or rowOff). The walker stores the element's text in the
 * "text" attribute.
 */
public class XPOICoord extends XPOIStubObject {

    /**
     * The parent argument is not stored.
     */
    public XPOICoord(XmlPullParser xpp, XPOIStubObject parent) {
        super(xpp);
    }
}
