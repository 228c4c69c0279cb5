/*
 * Sets the bold flag on the enclosing font properties from the val attribute of a b element.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.IFontProperties;
import org.xmlpull.v1.XmlPullParser;

public class XPOIBoldFontStyleProcessor extends XPOIProcessor {
    private static final XPOIFullName FULL_NAME =
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "b");

    @Override
    public XPOIFullName getFullName() {
        return FULL_NAME;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        XPOIStubObject stub = super.parse(xpp, parent);

        // Without a parent, the element is parsed but changes nothing.
        if (parent != null) {
            String boldVal = stub.getAttribute("val");
            ((IFontProperties)parent).setBold(isTrueValue(boldVal));
        }
        return null;
    }
    
    /**
     * An absent val counts as true, so a bare element means bold. "true", "on" and "1" are also
     * true. Any other value, such as "0", "false" or "TRUE", gives false because each comparison
     * is exact.
     */
    protected static boolean isTrueValue(String value) {
        return value == null ||
                value.equals("true") ||
                value.equals("on") ||
                value.equals("1");
    }
}
