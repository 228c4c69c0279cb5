/*
 * Turns each DrawingML xfrm element into a ShapeFrame stub; AbstractShapeGroup later reads the
 * child offset and extent from these frames when they sit under shape properties.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.model.ShapeFrame;
import org.xmlpull.v1.XmlPullParser;

public class ShapeFrameProcessor extends XPOIProcessor {

    @Override
    public XPOIFullName getFullName() {
        return new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "xfrm");
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        return new ShapeFrame(xpp);
    }

}
