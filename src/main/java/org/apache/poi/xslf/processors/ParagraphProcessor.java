/*
 * Registers a processor for the DrawingML paragraph element: getFullName names the element by
 * namespace and local name, and parse wraps the parser, positioned on that element, in a new
 * Paragraph stub.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.usermodel.Paragraph;
import org.xmlpull.v1.XmlPullParser;

public class ParagraphProcessor extends XPOIProcessor {

    private XPOIBlockHelper m_blockHelper;

    public ParagraphProcessor(XPOIBlockHelper blockHelper) {
        m_blockHelper = blockHelper;
    }

    @Override
    public XPOIFullName getFullName() {
        return new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "p");
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        // A new Paragraph is created on every call, one per matching element.
        return new Paragraph(xpp);
    }

}
