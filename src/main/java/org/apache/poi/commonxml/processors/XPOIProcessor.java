/*
 * Default element handler: builds a plain stub from the parser's current element and ignores the
 * parent.
 */
package org.apache.poi.commonxml.processors;

import org.apache.poi.commonxml.model.XPOIObject;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public class XPOIProcessor extends XPOIObject
{
    public XPOIStubObject parse(XmlPullParser xpp,XPOIStubObject parent)
    {
        return new XPOIStubObject(xpp);
    }
}
