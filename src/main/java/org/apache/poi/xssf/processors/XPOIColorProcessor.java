/*
 * Reads a color element into a color object and hands it to the parent when the parent accepts
 * colors.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.IColorable;
import org.apache.poi.xssf.usermodel.XPOIColor;
import org.xmlpull.v1.XmlPullParser;

public class XPOIColorProcessor extends XPOIProcessor {
    private static final XPOIFullName FULL_NAME =
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "color");

    @Override
    public XPOIFullName getFullName() {
        return FULL_NAME;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        XPOIStubObject stub = super.parse(xpp, parent);
        if (parent != null) {
            XPOIColor color = new XPOIColor(stub);
            // For a parent that is not IColorable, the parsed stub is returned as the element's
            // object instead, and the XPOIColor built above goes nowhere.
            if (!(parent instanceof IColorable)) {
                return stub;
            }
            ((IColorable)parent).setColor(color);
        }

        // Null is returned both after the parent receives the color and when there is no parent.
        return null;
    }
}
