/*
 * Parses a dimension element into the corners of its sheet's used range. The ref attribute goes
 * through two helpers, one for the top-left reference and one for the bottom-right. Both are
 * stored on a new dimension object, which is then set on the parent sheet. A parent that is not a
 * sheet only logs an error, and a missing ref throws.
 */
package org.apache.poi.xssf.processors;

import com.qo.logger.Log;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.ssf.utils.ConvertionHelper;
import org.apache.poi.xssf.usermodel.XPOIDimension;
import org.apache.poi.xssf.usermodel.XPOISheet;
import org.xmlpull.v1.XmlPullParser;

public class XPOIDimensionProcessor extends XPOIProcessor {
    private static final XPOIFullName FULL_NAME =
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "dimension");
    
    @Override
    public XPOIFullName getFullName() {
        return FULL_NAME;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp,
            XPOIStubObject parent) {
        // When the parent is not a sheet, the element is not parsed at all and nothing is set.
        if (!(parent instanceof XPOISheet)) {
            Log.error("Parent object must be instance of XPOISheet!");
        } else {
            XPOIStubObject object = super.parse(xpp, parent);
            // A null parse result or a missing ref throws RuntimeException out of parse.
            if (object == null || !object.hasAttribute("ref")) {
                throw new RuntimeException("refis required for dimension " +
                        "according to 2007 specification!");
            } else {
                // The dimension is built from the parser first and is given its corners from ref
                // afterwards.
                XPOIDimension xPOIDimension = new XPOIDimension(xpp);
                final String refValue = object.getAttribute("ref");
                // Both corners come from the same ref string.
                final String topLeftRefString =
                    ConvertionHelper.parseTopLeftValueFromRange(refValue);
                xPOIDimension.setLeftTopValue(topLeftRefString);
                final String bottomRightRefString =
                    ConvertionHelper.parseBottomRightValueFromRange(refValue);
                xPOIDimension.setRightBottomValue(bottomRightRefString);
                ((XPOISheet)parent).setSheetDimension(xPOIDimension);
            }
        }
        
        // Null is returned in every case; the result is kept only on the sheet.
        return null;
    }
}
