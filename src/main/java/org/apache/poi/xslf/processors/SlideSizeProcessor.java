/*
 * Reads the slide dimensions from the PresentationML sldSz element and writes them into the shared
 * Presentation; no stub object is returned.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.usermodel.Presentation;
import org.xmlpull.v1.XmlPullParser;

public class SlideSizeProcessor extends XPOIProcessor {

    private Presentation presentation;

    public SlideSizeProcessor(Presentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public XPOIFullName getFullName() {
        return new XPOIFullName("http://schemas.openxmlformats.org/presentationml/2006/main", "sldSz");
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        // The inherited parse supplies an object whose attributes can be queried by name.
        XPOIStubObject o = super.parse(xpp, parent);
        if(o.hasAttribute("cx")){
            // Each attribute is optional and leaves its size unchanged when absent; cx="9144000"
            // sets width 9144000, while a non-numeric or out-of-int-range value makes
            // Integer.parseInt throw NumberFormatException.
            int width = Integer.parseInt(o.getAttribute("cx"));
            presentation.setSlideWidth(width);
        }
        if(o.hasAttribute("cy")){
            int height = Integer.parseInt(o.getAttribute("cy"));
            presentation.setSlideHeight(height);
        }
        return null;
    }

}
