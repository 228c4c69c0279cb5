/*
 * Base for model objects that, besides normal child handling, keep a separate list of the children
 * that had no parent when added.
 */
package org.apache.poi.xslf.roundtrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public class XSLFRoundtripHolderObject extends XPOIStubObject {

    /**
     * Transient, so it is not serialized; addRoundtrip recreates it when found null, and
     * getRoundtrips can return null until then.
     */
    protected transient List<XPOIStubObject> m_roundtrips = new ArrayList<>();

    public XSLFRoundtripHolderObject() {
        super();
    }

    public XSLFRoundtripHolderObject(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public void addChild(XPOIStubObject child) {
        if (child != null) {
            // The parent is checked before super.addChild runs, so the test sees the child's state
            // on arrival.
            if (child.getParent() == null) {
                addRoundtrip(child);
            }
            super.addChild(child);
        }
    }

    private void addRoundtrip(XPOIStubObject child) {
        if (child != null) {
            if (m_roundtrips == null) {
                m_roundtrips = new ArrayList<>();
            }
            m_roundtrips.add(child);
        }
    }

    public List<XPOIStubObject> getRoundtrips() {
        // Returns the live list rather than a copy.
        return m_roundtrips;
    }

}
