/*
 * Handles a numPr element in the WordprocessingML main namespace while styles are parsed, and
 * turns it into an XListPropertiesStyle read from the parser.
 */
package org.apache.poi.xwpf.filter;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.XListPropertiesStyle;
import org.xmlpull.v1.XmlPullParser;

public class XPOINumPropertiesStyleProcessor extends XPOIProcessor {

    @Override
    public XPOIFullName getFullName() {
        return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "numPr");
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        // The parent argument is not used; the new object depends only on the parser's current
        // position.
        return new XListPropertiesStyle(xpp);
    }

}
