/*
 * Marks the enclosing sheet as a chart sheet when a chartsheet element is met, and returns no
 * object.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOISheet;
import org.apache.poi.xssf.usermodel.XSSFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOIChartSheetProcessor extends XPOIProcessor {
    private static final XPOIFullName FULL_NAME =
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "chartsheet");


    public XPOIChartSheetProcessor(XSSFDocument m_doc) {
    }

    @Override
    public XPOIFullName getFullName() {
        return FULL_NAME;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        // Any other parent, null included, leaves everything unchanged. The element's attributes
        // are never read.
        if (parent instanceof XPOISheet) {
            ((XPOISheet)parent).setChartSheet(true);
        }
        return null;
    }
}
