/*
 * Processor bound to one element name given at construction.
 */
package org.apache.poi.commonxml.processors;

import org.apache.poi.commonxml.XPOIFullName;

public class XPOIDefaultProcessor extends XPOIProcessor
{
    public XPOIDefaultProcessor(XPOIFullName fullName)
    {
       m_FullName = fullName;
    }
}
