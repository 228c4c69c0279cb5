/*
 * Picture fill read from its child elements. init scans them once, keeping the Blip child that
 * supplies the image and opacity, the tile element's offset, scale, flip and alignment, and the
 * fillRect element's stretch insets. Values whose attributes are absent stay 0, false or centred.
 * After init, callers read the settings through the getters. getBitmap, getAlpha and
 * prepareContent all forward to the Blip, so they need a Blip child to have been found.
 */
package org.apache.poi.xslf.model;

import android.graphics.Bitmap;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xslf.PPTXTags;
import org.xmlpull.v1.XmlPullParser;

public class BlipFill extends Fill {

    /**
     * Set as soon as a tile element is seen, even one with no attributes.
     */
    private boolean tiled = false;
    private Blip blip;
    private int tx;
    private int ty;
    private int sx;
    private int sy;
    private int stretchL;
    private int stretchT;
    private int stretchR;
    private int stretchB;
    private boolean flipX;
    private boolean flipY;

    /**
     * Left and top share 1, and right and bottom share 2, because alignX and alignY are stored
     * separately and each needs only three positions.
     */
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_TOP = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_BOTTOM = 2;
    private int alignX = ALIGN_CENTER;
    private int alignY = ALIGN_CENTER;

    public BlipFill( XmlPullParser xpp ) {
        super(xpp);
    }

    @Override
    public void init() {
        if( m_children != null ) {
            for ( XPOIStubObject child : m_children ) {
                if( child instanceof Blip ) {
                    // If several Blip children exist, the last one is kept.
                    blip = (Blip) child;
                } else if( child.getFullName() != null && child.getFullName().equals(PPTXTags.PPT_TILE_NAME) ) {
                    tiled = true;
                    if( child.hasAttribute("tx") ) {
                        tx = Integer.parseInt( child.getAttribute("tx") );
                    }

                    if( child.hasAttribute("ty") ) {
                        ty = Integer.parseInt( child.getAttribute("ty") );
                    }

                    if( child.hasAttribute("sx") ) {
                        sx = Integer.parseInt( child.getAttribute("sx") );
                    }

                    if( child.hasAttribute("sy") ) {
                        sy = Integer.parseInt( child.getAttribute("sy") );
                    }

                    if( child.hasAttribute("flip") ) {
                        String flip = child.getAttribute("flip");
                        // Flip is matched by substring, so "xy" sets both flags and "x" sets only
                        // flipX.
                        if( flip.contains("x") ) {
                            flipX = true;
                        }
                        if( flip.contains("y") ) {
                            flipY = true;
                        }
                    }

                    if( child.hasAttribute("algn") ) {
                        String alignment = child.getAttribute("algn");
                        // The checks run in the order t, l, b, r, c, and later ones overwrite
                        // earlier ones. For "tl", alignY becomes top and alignX left. For "ctr",
                        // the t and r checks run first, but the final c check resets both axes to
                        // centre.
                        if(alignment.contains("t")) {
                            alignY = ALIGN_TOP;
                        }
                        if(alignment.contains("l")) {
                            alignX = ALIGN_LEFT;
                        }
                        if(alignment.contains("b")) {
                            alignY = ALIGN_BOTTOM;
                        }
                        if(alignment.contains("r")) {
                            alignX = ALIGN_RIGHT;
                        }
                        if(alignment.contains("c")) {
                            alignX = ALIGN_CENTER;
                            alignY = ALIGN_CENTER;
                        }
                    }
                } else if( child.getFullName() != null && child.getFullName().equals(new XPOIFullName( "http://schemas.openxmlformats.org/drawingml/2006/main", "fillRect")) ) {
                    // These insets stay 0 when there is no fillRect child or the attribute is
                    // missing; a non-numeric value throws NumberFormatException.
                    if( child.hasAttribute("l") ) {
                        stretchL = Integer.parseInt( child.getAttribute("l") );
                    }
                    if( child.hasAttribute("t") ) {
                        stretchT = Integer.parseInt( child.getAttribute("t") );
                    }
                    if( child.hasAttribute("r") ) {
                        stretchR = Integer.parseInt( child.getAttribute("r") );
                    }
                    if( child.hasAttribute("b") ) {
                        stretchB = Integer.parseInt( child.getAttribute("b") );
                    }
                }
            }
        }

        // The base init runs only after this class has read its children.
        super.init();
    }

    public Bitmap getBitmap() {
        return blip.getBitmap();
    }

    public int getAlpha() {
        return blip.getAlpha();
    }

    public boolean isTiled() {
        return tiled;
    }

    public int getTranslateX() {
        return tx;
    }

    public int getTranslateY() {
        return ty;
    }

    public int getScaleX() {
        return sx;
    }

    public int getScaleY() {
        return sy;
    }

    public int getStretchLeft() {
        return stretchL;
    }

    public int getStretchTop() {
        return stretchT;
    }

    public int getStretchRight() {
        return stretchR;
    }

    public int getStretchBottom() {
        return stretchB;
    }

    public boolean getFlipX() {
        return flipX;
    }

    public boolean getFlipY() {
        return flipY;
    }

    public int getAlignX() {
        return alignX;
    }

    public int getAlignY() {
        return alignY;
    }

    @Override
    public void prepareContent() {
        // Loads the image through the Blip ahead of drawing.
        blip.prepareContent();
    }

}
