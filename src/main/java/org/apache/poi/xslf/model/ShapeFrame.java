/*
 * Shape transform read from its own attributes and child elements. init takes the rotation and the
 * two flip flags from attributes. It then reads the frame's offset and size from the off and ext
 * children, and the child frame from chOff and chExt. Each value stays 0 or false until init runs,
 * and also whenever its attribute is absent. The getters only return what init stored.
 */
package org.apache.poi.xslf.model;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

public class ShapeFrame extends XPOIStubObject {

    private int rotation;

    private int frameOffX;
    private int frameOffY;
    private int frameWidth;
    private int frameHeight;

    private int childFrameOffX;
    private int childFrameOffY;
    private int childFrameWidth;
    private int childFrameHeight;

    private boolean isHorizontalFlip;
    private boolean isVerticalFlip;

    public ShapeFrame( XmlPullParser xpp ) {
        super(xpp);

    }

    @Override
    public void init() throws StorageException {
        super.init();
        // Only the exact string "1" sets a flip; any other value, including "true", leaves it
        // false.
        if( hasAttribute( "flipV" ) ) {
            isVerticalFlip = getAttribute( "flipV").equals("1");
        }

        if( hasAttribute( "flipH" ) ) {
            isHorizontalFlip = getAttribute( "flipH").equals("1");
        }

        // A non-numeric rot value throws NumberFormatException out of init.
        if( hasAttribute( "rot" ) ) {
            rotation = Integer.parseInt( getAttribute( "rot" ) );
        }

        if( m_children != null ) {
            for ( XPOIStubObject o : m_children ) {
                // Children are matched on local name only. For off x=100 y=200 and ext cx=300
                // cy=400, getX returns 100, getY 200, getWidth 300 and getHeight 400.
                if( o.getFullName().getName().equals( "off" )) {
                    if( o.getAttribute("x") != null ) {
                        frameOffX = Integer.parseInt( o.getAttribute("x") );
                    }
                    if( o.getAttribute("y") != null ) {
                        frameOffY = Integer.parseInt( o.getAttribute("y") );
                    }
                } else if( o.getFullName().getName().equals( "ext" )) {
                    if( o.getAttribute("cx") != null ) {
                        frameWidth = Integer.parseInt( o.getAttribute("cx") );
                    }
                    if( o.getAttribute("cy") != null ) {
                        frameHeight = Integer.parseInt( o.getAttribute("cy") );
                    }
                }

                // This is a separate chain from the off/ext one, since each child is one of four
                // kinds. chOff and chExt fill the values read by getChildX, getChildY,
                // getChildWidth and getChildHeight.
                if( o.getFullName().getName().equals( "chOff" )) {
                    if( o.getAttribute("x") != null ) {
                        childFrameOffX = Integer.parseInt( o.getAttribute("x") );
                    }
                    if( o.getAttribute("y") != null ) {
                        childFrameOffY = Integer.parseInt( o.getAttribute("y") );
                    }
                } else if( o.getFullName().getName().equals( "chExt" )) {
                    if( o.getAttribute("cx") != null ) {
                        childFrameWidth = Integer.parseInt( o.getAttribute("cx") );
                    }
                    if( o.getAttribute("cy") != null ) {
                        childFrameHeight = Integer.parseInt( o.getAttribute("cy") );
                    }
                }
            }
        }
    }

    public int getRotation() {
        return rotation;
    }

    public int getX() {
        return frameOffX;
    }

    public int getY() {
        return frameOffY;
    }

    public int getWidth() {
        return frameWidth;
    }

    public int getHeight() {
        return frameHeight;
    }

    public int getChildX() {
        return childFrameOffX;
    }

    public int getChildY() {
        return childFrameOffY;
    }

    public int getChildWidth() {
        return childFrameWidth;
    }

    public int getChildHeight() {
        return childFrameHeight;
    }

    public boolean isHorizontalFlip() {
        return isHorizontalFlip;
    }

    public boolean isVerticalFlip() {
        return isVerticalFlip;
    }

}
