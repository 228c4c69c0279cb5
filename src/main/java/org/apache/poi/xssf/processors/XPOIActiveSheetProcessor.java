/*
 * Passes the activeTab attribute of a workbookView element to the document given at construction
 * as its active sheet index, using 0 when the attribute is absent, and returns no object.
 */
package org.apache.poi.xssf.processors;

import java.io.IOException;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XSSFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOIActiveSheetProcessor extends XPOIProcessor {
    private static final XPOIFullName FULL_NAME =
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "workbookView");

    private transient XSSFDocument document;

    public XPOIActiveSheetProcessor(XSSFDocument doc) {
        document = doc;
    }

    @Override
    public XPOIFullName getFullName() {
        return FULL_NAME;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        XPOIStubObject stub = super.parse(xpp, parent);

        int activeSheetIndex = 0;
        String activeTabAttr = stub.getAttribute("activeTab");
        if (activeTabAttr != null) {
            // A non-numeric activeTab throws NumberFormatException out of parse.
            activeSheetIndex = Integer.parseInt(activeTabAttr);
        }
        try {
            document.setActiveSheet(activeSheetIndex);
        } catch (IOException e) {
            // parse cannot declare IOException, so a failure in setActiveSheet is rethrown
            // unchecked and reaches the caller.
            throw new RuntimeException(e);
        }

        return null;
    }
}
