package org.apache.poi.hslf.model;

import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;

import com.qo.logger.Log;

import java.util.Vector;

import org.apache.poi.ddf.EscherContainerRecord;

/**
 * An auto-shape whose outline is made of several drawables.
 * 
 */
public class AutoMultipleShape extends AutoShape
{
    private Vector<ShapeDrawable> shapeMultipleDrawable = null;
    /**
     * Constructs an autoshape of the specified type.
     * 
     * @param type
     *            the type of the shape, as defined in {@link ShapeTypes}.
     */
    public AutoMultipleShape(int type)
    {
        super(type);
    }

    /**
     * Constructs an autoshape of the specified type and with the specified parent ShapeGroup.
     * 
     * @param type
     *            the type of the shape, as defined in {@link ShapeTypes}.
     * @param parent
     *            the parent shape.
     */
    public AutoMultipleShape(int type, Shape parent)
    {
        super(type, parent);
    }

    /**
     * Constructs an autoshape based on the specified EscherContainerRecord and with the specified parent ShapeGroup.
     *
     * @param escherRecord the record to base this shape on.
     * @param parent the parent shape.
     */
    protected AutoMultipleShape(EscherContainerRecord escherRecord, Shape parent)
    {
        super(escherRecord, parent);
    }
    
    /**
     * Builds the drawables on the first call and caches them. Later changes to the anchor or shape
     * type are not reflected in them.
     */
    public Vector<ShapeDrawable> getMultipleOutlines()
    {
        if( shapeMultipleDrawable == null )
        {
            ShapeMultipleOutline outline = ShapeFactory.autoShapesXML.getShapeOutline(getShapeType());
            shapeMultipleDrawable = new Vector <ShapeDrawable>();
            // With no outline found, one empty drawable is added, so the returned list is never
            // empty.
            if( outline == null )
            {
                Log.warn("Outline not found for " + ShapeTypes.typeName(getShapeType()));                
                shapeMultipleDrawable.add( new ShapeDrawable());
            }
            else
            {
                Vector <android.graphics.drawable.shapes.Shape> shape = outline.getMultipleOutline( this );
                for(int i = 0; i < shape.size(); i++)
                {
                    // Every drawable gets the same bounds, taken from the anchor at the time of
                    // the first call.
                    Rect anchor = getAnchor();
                    ShapeDrawable drawable = new ShapeDrawable( shape.get(i) );
                    drawable.setBounds( anchor );
                    shapeMultipleDrawable.add( drawable );
                }
                
            }            
        }
        
        return shapeMultipleDrawable;
    }
    public int[] getOutlineDrawingHints()
    {
        return ShapeFactory.autoShapesXML.getOutlineDrawingHints(getShapeType());
    }
}
