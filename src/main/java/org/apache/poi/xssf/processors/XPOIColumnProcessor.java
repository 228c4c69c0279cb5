/*
 * Records column widths on a sheet from col elements. The sheet must be set through setSheet
 * before parse runs, and each element adds one range of zero-based column indices with a scaled
 * integer width.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOISheet;
import org.xmlpull.v1.XmlPullParser;

public class XPOIColumnProcessor extends XPOIProcessor {
    private XPOISheet m_sheet;

    /**
     * Converts the float width attribute to integer units. For example, width 8.43 gives 256 *
     * 8.43 = 2158.08, truncated to 2158.
     */
    public static final int SCALING_COEFF = 256;

    private static final XPOIFullName FULL_NAME =
        new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "col");
    

    public void setSheet(XPOISheet sheet) {
        m_sheet = sheet;
    }
    
    @Override
    public XPOIFullName getFullName() {
        return FULL_NAME;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        XPOIStubObject obj = super.parse(xpp, parent);
        // min, max and width must all be present and numeric, or parsing throws
        // NumberFormatException.
        int min = Integer.parseInt(obj.getAttribute("min"));
        int max = Integer.parseInt(obj.getAttribute("max"));
        // Example: min=1 and max=3 become columns 0 to 2.
        m_sheet.addColumnRangeWidth(min - 1, max - 1, (int)(SCALING_COEFF *
                Float.parseFloat(obj.getAttribute("width"))));
        return null;
    }
}
