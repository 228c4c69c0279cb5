/*
 * Extends the base walker so elements with no registered processor can fall back to one shared
 * roundtrip processor, enabled by a constructor flag.
 */
package org.apache.poi.xslf.roundtrip;

import org.apache.poi.commonxml.XPOIBaseWalker;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.xmlpull.v1.XmlPullParser;

@SuppressWarnings("unused")
public class XSLFRoundtripWalker extends XPOIBaseWalker {

    private final XPOIProcessor roundtripProcessor;

    /**
     * Create token walker specific for xml document.
     *
     * @param createRoundtripObjects need roundtrip object
     */
    public XSLFRoundtripWalker(boolean createRoundtripObjects) {
        if (createRoundtripObjects) {
            roundtripProcessor = new XSLFRoundtripProcessor();
        } else {
            // With the flag off there is no fallback, so getProcessor returns whatever the base
            // lookup returns, null included.
            roundtripProcessor = null;
        }
    }

    @Override
    protected XPOIProcessor getProcessor(XmlPullParser xpp) {
        XPOIProcessor processor = super.getProcessor(xpp);
        if (processor == null) {
            processor = roundtripProcessor;
        }
        return processor;
    }

}
