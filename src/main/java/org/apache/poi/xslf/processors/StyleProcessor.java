/*
 * Builds a Style stub for each element matching the PPTXTags.PPT_STYLE_NAME name, reading from the
 * parser at that element.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.PPTXTags;
import org.apache.poi.xslf.usermodel.Style;
import org.xmlpull.v1.XmlPullParser;

public class StyleProcessor extends XPOIProcessor {

    @Override
    public XPOIFullName getFullName() {
        return PPTXTags.PPT_STYLE_NAME;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        return new Style(xpp);
    }

}
