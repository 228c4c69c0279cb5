/*
 * Creates a fill object for each fill element, adds it to the shared fills container, and returns
 * it as the element's parsed object.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIFill;
import org.apache.poi.xssf.usermodel.XPOIFillsContainer;
import org.xmlpull.v1.XmlPullParser;

/**
 * <code>XPOIFillProcessor</code> Processor for the 'fill' element handling
 */
public class XPOIFillProcessor extends XPOIProcessor {
    private static final XPOIFullName FULL_NAME =
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "fill");

    @Override
    public XPOIFullName getFullName() {
        return FULL_NAME;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        XPOIFill fill = new XPOIFill(xpp);
        // Exactly one fill is added per element, in the order the elements are parsed.
        XPOIFillsContainer.getInstance().addFill(fill);

        return fill;
    }
}
