/*
 * Processor that answers each matching element with a fresh standalone object named after the
 * processor itself.
 */
package org.apache.poi.commonxml.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStandaloneObject;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public class XPOIStandaloneObjectProcessor extends XPOIDefaultProcessor
{
    public XPOIStandaloneObjectProcessor(XPOIFullName fullName)
    {
        super(fullName);
    }

    /**
     * Reads nothing from the parser, so the element's attributes are not kept.
     */
    public XPOIStubObject parse(XmlPullParser xpp,XPOIStubObject parent)
    {
        return new XPOIStandaloneObject(m_FullName);
    }
}
