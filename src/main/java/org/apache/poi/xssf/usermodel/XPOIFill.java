package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * A fill of the styles part; only pattern fills are kept.
 */
public class XPOIFill extends XPOIStubObject {

    private XPOIPatternFill patternFill;

    public XPOIFill(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Null for a fill without a patternFill (a gradient fill).
     */
    public XPOIPatternFill getPatternFill() {
        return patternFill;
    }

    public void setPatternFill(XPOIPatternFill patternFill) {
        this.patternFill = patternFill;
    }
}
