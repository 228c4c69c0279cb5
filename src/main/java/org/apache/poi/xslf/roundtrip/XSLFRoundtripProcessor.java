package org.apache.poi.xslf.roundtrip;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.xmlpull.v1.XmlPullParser;

/**
 * Creates roundtrip stubs for elements that have no dedicated processor.
 */
public class XSLFRoundtripProcessor extends XPOIProcessor {

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        // No element name is matched here; the walker uses this processor only as a fallback.
        return new XSLFRoundtripObject(xpp);
    }

}
