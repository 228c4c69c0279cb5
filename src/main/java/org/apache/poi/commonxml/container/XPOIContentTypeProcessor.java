/*
 * Binds the Override element in the content-types namespace to XPOIContentType: getFullName names
 * the element, and parse wraps the current parser in a new entry whose attributes are read later
 * by its init.
 */
package org.apache.poi.commonxml.container;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.xmlpull.v1.XmlPullParser;

public class XPOIContentTypeProcessor extends XPOIProcessor {

    @Override
    public XPOIFullName getFullName() {
        return new XPOIFullName(OfficeXTags.CONTENTTYPE_NS, OfficeXTags.OVERRIDE_TAG);
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        return new XPOIContentType(xpp);
    }
}
