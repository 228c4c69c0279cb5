/*
 * Handles the DrawingML paragraph-properties element, pPr, by building a ParagraphProperties stub
 * from the parser at its current element each time parse is called.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.usermodel.ParagraphProperties;
import org.xmlpull.v1.XmlPullParser;

public class ParagraphPropertiesProcessor extends XPOIProcessor {

    @Override
    public XPOIFullName getFullName() {
        return new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "pPr");
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        return new ParagraphProperties(xpp);
    }

}
