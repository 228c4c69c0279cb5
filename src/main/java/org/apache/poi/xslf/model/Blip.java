/*
 * Image reference inside a fill. On init it finds its enclosing slide, records the embed id and
 * takes the opacity from any child with "amt"; it later asks the slide for the bitmap by that id.
 */
package org.apache.poi.xslf.model;

import android.graphics.Bitmap;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xslf.usermodel.AbstractSlide;
import org.xmlpull.v1.XmlPullParser;

public class Blip extends XPOIStubObject {

    private int alpha;
    private String bitmapId;
    private AbstractSlide abstractSlide;

    public Blip( XmlPullParser xpp ) {
        super(xpp);
        // Default opacity of 100000, kept when no child carries "amt".
        alpha = 100000;
    }

    @Override
    public void init() {
        XPOIStubObject parent = this.getParent();

        // Climbs the ancestors until it reaches an AbstractSlide, so a Blip must be nested under
        // one.
        while( !(parent instanceof AbstractSlide)) {
            parent = parent.getParent();
        }
        abstractSlide = (AbstractSlide) parent;

        if( this.hasAttribute( "embed") ) {
            bitmapId = this.getAttribute("embed");
        }

        if( m_children != null ) {
            for ( XPOIStubObject blipChild : m_children ) {
                // Every child with "amt" overwrites alpha, so the last one wins.
                if( blipChild.hasAttribute("amt") ) {
                    alpha = Integer.parseInt(blipChild.getAttribute("amt"));
                }
            }
        }
        super.init();
    }

    public int getAlpha() {
        return alpha;
    }

    public Bitmap getBitmap() {
        return abstractSlide.getBitmap( bitmapId );
    }

    public void prepareContent() {
        // The bitmap is fetched only so the slide's lookup runs; the return value is dropped.
        getBitmap();
    }

}
