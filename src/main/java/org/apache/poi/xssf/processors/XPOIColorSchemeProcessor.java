/*
 * Applies a clrScheme element's name to the color scheme from XPOIColorScheme.getInstance() and
 * returns that scheme as the parsed object.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIColorScheme;
import org.xmlpull.v1.XmlPullParser;

public class XPOIColorSchemeProcessor extends XPOIProcessor {
    private static final XPOIFullName FULL_NAME = new XPOIFullName(
            "http://schemas.openxmlformats.org/drawingml/2006/main", "clrScheme");

    @Override
    public XPOIFullName getFullName() {
        return FULL_NAME;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        // The scheme is fetched rather than built here, and only its name is set by this element.
        XPOIColorScheme colorScheme = XPOIColorScheme.getInstance();
        XPOIStubObject stub = super.parse(xpp, parent);
        String nameAttr = stub.getAttribute("name");
        // Without a name attribute, the scheme keeps whatever name it already has.
        if (nameAttr != null) {
            colorScheme.setSchemeName(nameAttr);
        }
        return colorScheme;
    }
}
