/*
 * Binds the Relationship element in the relationships namespace to XPOIRelationship: getFullName
 * names the element, and parse wraps the current parser in a new relationship whose attributes are
 * read later by its init.
 */
package org.apache.poi.commonxml.container;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.xmlpull.v1.XmlPullParser;

public class XPOIRelationshipProcessor extends XPOIProcessor {

    @Override
    public XPOIFullName getFullName() {
        return new XPOIFullName(OfficeXTags.RELATIONSHIP_NS, OfficeXTags.RELATIONSHIP_TAG);
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        return new XPOIRelationship(xpp);
    }
}
