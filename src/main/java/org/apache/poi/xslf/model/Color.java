/*
 * Abstract base for parsed colour elements; each subclass computes its colour as an int through
 * getValue.
 */
package org.apache.poi.xslf.model;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public abstract class Color extends XPOIStubObject {

    public Color( XmlPullParser xpp ) {
        super(xpp);
    }

    public abstract int getValue();

}
