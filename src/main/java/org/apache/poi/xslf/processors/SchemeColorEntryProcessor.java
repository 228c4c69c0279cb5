/*
 * Builds SchemeColorEntry stubs for whatever element name the caller passes to the constructor, so
 * one class can serve every scheme color element.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.model.SchemeColorEntry;
import org.xmlpull.v1.XmlPullParser;

public class SchemeColorEntryProcessor extends XPOIDefaultProcessor {

    public SchemeColorEntryProcessor(XPOIFullName fullName){
        super(fullName);
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        // The local name of the current element becomes the color id, so an element named accent1
        // yields an entry with id accent1.
        String colorId = xpp.getName();
        return new SchemeColorEntry(xpp, colorId);
    }

}
