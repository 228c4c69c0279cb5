/*
 * Fill for a parsed group-fill element; it adds no state or behaviour to Fill.
 */
package org.apache.poi.xslf.model;

import org.xmlpull.v1.XmlPullParser;

public class GroupFill extends Fill {

    public GroupFill( XmlPullParser xpp ) {
        super(xpp);
    }

}
