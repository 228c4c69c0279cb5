/*
 * Models a group of shapes: init pulls the group's child coordinate frame out of its
 * ShapeProperties, and the child getters lazily turn that frame into scale factors and, for nested
 * groups, into the enclosing group's coordinates. Shapes added through addShape are kept in
 * insertion order and prepared together.
 */
package org.apache.poi.xslf.usermodel;

import java.util.ArrayList;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xslf.model.ShapeFrame;
import org.apache.poi.xslf.model.ShapeProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * Represents a shape grouping element
 *
 */
public abstract class AbstractShapeGroup extends AbstractShape {
    private ArrayList<AbstractShape> shapes = new ArrayList<AbstractShape>();

    public AbstractShapeGroup(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public void init() throws StorageException {
        if (m_children != null) {
            // If several ShapeFrame children exist, the last one read wins; without any, the child
            // fields stay zero.
            for (XPOIStubObject o : m_children) {
                if (o instanceof ShapeProperties) {
                    shapeProperties = (ShapeProperties)o;
                    if (o.getChildren() != null) {
                        for (XPOIStubObject obj : o.getChildren()) {
                            if (obj instanceof ShapeFrame) {
                                ShapeFrame frame = (ShapeFrame)obj;
                                childX = frame.getChildX();
                                childY = frame.getChildY();
                                childWidth = frame.getChildWidth();
                                childHeight = frame.getChildHeight();
                            }
                        }
                    }
                }
            }
        }
        super.init();
    }

    private boolean childSizeBound;
    /**
     * Computes once, on the first child getter call, so later changes to width or the child frame
     * are not reflected. Scale is group size over child extent: width 200 and childWidth 100 give
     * childScaleX 2.0; a childWidth of 0 gives Infinity, or NaN when width is also 0.
     */
    private void bindChildSize() {
        if (!childSizeBound) {
            childScaleX = ((double)width)/childWidth;
            childScaleY = ((double)height)/childHeight;
            // Inside a ShapeGroup the scale compounds with the parent's and the child origin moves
            // into the parent's space: with parent x 50, parent childX 0, parent scale 2.0 and
            // childX 10, childX becomes 50 + (int)(10 * 2.0) = 70. The casts and compound
            // assignments truncate toward zero.
            if (shapeGroup instanceof org.apache.poi.xslf.usermodel.ShapeGroup) {
                childScaleX *= shapeGroup.getChildScaleX();
                childScaleY *= shapeGroup.getChildScaleY();
                int dx = childX - shapeGroup.getChildX();
                int dy = childY - shapeGroup.getChildY();
                childX = shapeGroup.getX() + (int)(dx*shapeGroup.getChildScaleX());
                childY = shapeGroup.getY() + (int)(dy*shapeGroup.getChildScaleY());
                childWidth *= shapeGroup.getChildScaleX();
                childHeight *= shapeGroup.getChildScaleY();
            }
            childSizeBound = true;
        }
    }
    private int childX, childY, childWidth, childHeight;
    private double childScaleX;
    private double childScaleY;

    public int getChildX() {
        bindChildSize();
        return childX;
    }

    public int getChildY() {
        bindChildSize();
        return childY;
    }

    public int getChildWidth() {
        bindChildSize();
        return childWidth;
    }

    public int getChildHeight() {
        bindChildSize();
        return childHeight;

    }

    // To position shape in shape group correctly.
    public double getChildScaleX() {
        bindChildSize();
        return childScaleX;
    }

    public double getChildScaleY() {
        bindChildSize();
        return childScaleY;
    }

    public void addShape(AbstractShape shape){
        shapes.add(shape);
    }

    /**
     * Returns the shape at the given index in this group.
     */
    public AbstractShape getShape(int index){
        return shapes.get(index);
    }

    /**
     *
     * @return iterable of shapes.
     */
    public Iterable<AbstractShape> getShapes(){
        return shapes;
    }

    @Override
    public void prepareContent() {
        for (AbstractShape shape : shapes) {
            shape.prepareContent();
        }
    }

}
