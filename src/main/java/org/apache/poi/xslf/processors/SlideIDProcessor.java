/*
 * Collects slide relationship ids from PresentationML sldId elements into the Presentation given
 * at construction, instead of building a model object.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.usermodel.Presentation;
import org.xmlpull.v1.XmlPullParser;

public class SlideIDProcessor extends XPOIProcessor {

    private Presentation presentation;

    public SlideIDProcessor(Presentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public XPOIFullName getFullName() {
        return new XPOIFullName("http://schemas.openxmlformats.org/presentationml/2006/main", "sldId");
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        final String NS_RELATIONSHIP = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        // The id attribute is read in the relationships namespace; if it is missing, XmlPullParser
        // yields null and that null is passed on.
        String slideId = xpp.getAttributeValue(NS_RELATIONSHIP, "id");
        presentation.addSlideID(slideId);
        // Returning null means no stub object is produced for this element.
        return null;
    }

}
