package org.apache.poi.xslf.roundtrip;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stub for an element that has no dedicated processor.
 * Children that are not roundtrip objects are also handed to the
 * nearest ancestor that is not a roundtrip object, so the hierarchy
 * of processed objects is kept.
 */
public final class XSLFRoundtripObject extends XPOIStubObject {

    public XSLFRoundtripObject(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public void addChild(XPOIStubObject child) {
        if (child != null) {
            super.addChild(child);
            if (!(child instanceof XSLFRoundtripObject)) {
                XPOIStubObject parent = getParent();
                // Skips ancestors that are themselves roundtrip stubs. Some ancestor must not be
                // one; otherwise parent ends null and the next call throws.
                while (parent instanceof XSLFRoundtripObject) {
                    parent = parent.getParent();
                }
                parent.addChild(child);
            }
        }

    }

}
