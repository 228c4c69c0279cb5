/*
 * Base fill type whose prepareContent does nothing; BlipFill overrides it to load its image. The
 * protected constructor allows fills built without a parser.
 */
package org.apache.poi.xslf.model;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public class Fill extends XPOIStubObject {

    public Fill( XmlPullParser xpp ) {
        super(xpp);
    }

    protected Fill() {
    }

    public void prepareContent() {
    }
}
