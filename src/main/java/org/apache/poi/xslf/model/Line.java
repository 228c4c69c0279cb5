/*
 * Line settings element whose init picks out a single solid fill. A line reference wraps its
 * scheme colour in a new SolidFill, while any other line element takes its SolidFill child.
 */
package org.apache.poi.xslf.model;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xslf.PPTXTags;
import org.xmlpull.v1.XmlPullParser;

public class Line extends XPOIStubObject {

    private SolidFill fill;

    public Line( XmlPullParser xpp ) {
        super(xpp);
    }

    @Override
    public void init() {
        if( m_children != null ) {
            // Only the line reference tag takes this path. In either branch, with several matching
            // children the last one wins, and fill stays null when none match.
            if( this.getFullName().equals(PPTXTags.PPT_LN_REF_TAG_NAME)) {
                for ( XPOIStubObject child : m_children ) {
                    if( child instanceof SchemeColor ) {
                        fill = new SolidFill( (Color) child);
                    }
                }

            } else {
                for ( XPOIStubObject child : m_children ) {
                    if( child instanceof SolidFill ) {
                        fill = (SolidFill) child;
                    }
                }
            }
        }
    }

    public SolidFill getFill() {
        return fill;
    }

}
