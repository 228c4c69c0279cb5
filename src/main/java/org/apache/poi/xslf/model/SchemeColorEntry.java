/*
 * One named entry of a colour scheme: init takes its colour from the first SystemColor or
 * SrgbColor child, and getValue returns it.
 */
package org.apache.poi.xslf.model;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public class SchemeColorEntry extends XPOIStubObject {

    private int value;
    private final String colorId;

    public SchemeColorEntry( XmlPullParser xpp, String colorId ) {
        super(xpp);
        this.colorId = colorId;
        // White (0xFFFFFF) is kept when the entry has no system or sRGB child.
        this.value = 0xFFFFFF;
    }

    public String getColorId() {
        return colorId;
    }

    @Override
    public void init() {
        if( m_children != null ) {
            for ( XPOIStubObject child : m_children ) {
                if( child instanceof SystemColor ) {
                    SystemColor systemColor = (SystemColor) child;
                    value = systemColor.getValue();
                    // Stops at the first colour child, so any later one is ignored.
                    break;
                } else if( child instanceof SrgbColor ) {
                    SrgbColor srgbColor = (SrgbColor) child;
                    value = srgbColor.getValue();
                    break;
                }
            }
        }
    }

    public int getValue() {
        return value;
    }

}
