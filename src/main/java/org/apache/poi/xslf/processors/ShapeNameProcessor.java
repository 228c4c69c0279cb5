/*
 * Matches the cNvPr element in the PresentationML namespace rather than DrawingML, and wraps each
 * occurrence in a ShapeNames stub built from the current parser position.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.model.ShapeNames;
import org.xmlpull.v1.XmlPullParser;

public class ShapeNameProcessor extends XPOIProcessor {

    @Override
    public XPOIFullName getFullName() {
        return new XPOIFullName("http://schemas.openxmlformats.org/presentationml/2006/main", "cNvPr");
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        return new ShapeNames(xpp);
    }

}
