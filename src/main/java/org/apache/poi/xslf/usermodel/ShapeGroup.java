package org.apache.poi.xslf.usermodel;

import org.xmlpull.v1.XmlPullParser;

/**
 * Groups of drawing objects (group parent tag).
 */
public class ShapeGroup extends AbstractShapeGroup {

    /**
     * Adds no behaviour. The type marks a nested group, as opposed to the root tree.
     */
    public ShapeGroup(XmlPullParser xppBlock) {
        super(xppBlock);
    }

}
