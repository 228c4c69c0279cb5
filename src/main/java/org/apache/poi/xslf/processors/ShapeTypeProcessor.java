/*
 * Handles the DrawingML prstGeom element, producing a new ShapeGeom stub from the parser at that
 * element on each call, one per occurrence in the markup.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.model.ShapeGeom;
import org.xmlpull.v1.XmlPullParser;

public class ShapeTypeProcessor extends XPOIProcessor {

    @Override
    public XPOIFullName getFullName() {
        return new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "prstGeom");
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        return new ShapeGeom(xpp);
    }

}
