/*
 * Walker that ignores the processor table and returns a new XPOIProcessor for every start tag, so
 * traverseTag treats each element as processed.
 */
package org.apache.poi.commonxml;

import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.xmlpull.v1.XmlPullParser;

/**
 * Walker for summary informations.
 */
public class XPOISummaryInformationsWalker extends XPOIBaseWalker
{

    /**
     * @see org.apache.poi.commonxml.XPOIBaseWalker#getProcessor(org.xmlpull.v1.XmlPullParser)
     */
    protected XPOIProcessor getProcessor(XmlPullParser xpp)
    {
        return new XPOIProcessor();
    }
}
