package org.apache.poi.xslf.usermodel;

import org.xmlpull.v1.XmlPullParser;

/**
 * Root groups of drawing objects.
 */
public class ShapeTree extends AbstractShapeGroup {

    /**
     * Adds no behaviour. The type marks the root group, as opposed to a nested ShapeGroup.
     */
    public ShapeTree(XmlPullParser xppBlock) {
        super(xppBlock);
    }


}
