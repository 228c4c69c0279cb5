/*
 * Builds the drawing path of a connector line from its shape type and up to three geometry adjust
 * values. These values are read from the shape's Escher option record and scaled from 21600 units
 * to the logical anchor. Types 32 to 36 give straight or elbow paths, and 37 to 40 give cubic
 * curves. Each handled type runs from the anchor's top-left corner to (width, height).
 */
package org.apache.poi.hslf.model;

import android.graphics.Path;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperties;
import org.apache.poi.ddf.EscherSimpleProperty;

/**
 *  A connector line whose path is built from its shape type and adjust values.
 */
public class Connector extends Line
{

    /**
     * Constructs a line based on the Escher record tree.
     */
    protected Connector(EscherContainerRecord escherRecord, Shape parent) {
        super(escherRecord, parent);
    }

    /**
     * Create a new Connector with the given parent shape.
     */
    public Connector(Shape _parent) {
        super(_parent);
    }

    /**
     * Create a new Connector.
     */
    public Connector() {
        super();
    }
    
    protected Path getPath()
    {
        EscherOptRecord opt = (EscherOptRecord) getEscherChild(_escherContainer, EscherOptRecord.RECORD_ID );
        // A missing adjust property reads as 0, and some cases below replace that 0 with a
        // default.
        EscherSimpleProperty prop = (EscherSimpleProperty)getEscherProperty( opt, EscherProperties.GEOMETRY__ADJUSTVALUE );
        int adj1 = ( prop != null ) ? prop.getPropertyValue() : 0;  
    
        prop = (EscherSimpleProperty)getEscherProperty( opt, EscherProperties.GEOMETRY__ADJUST2VALUE );
        int adj2 = ( prop != null ) ? prop.getPropertyValue() : 0;
        
        prop = (EscherSimpleProperty)getEscherProperty( opt, EscherProperties.GEOMETRY__ADJUST3VALUE );
        int adj3 = ( prop != null ) ? prop.getPropertyValue() : 0;

        Path path = new Path();
        
        int type = this.getShapeType();

        // Every path starts at the top-left corner of the logical anchor.
        path.moveTo(0, 0);
        
        int width = getLogicalAnchor().width();
        int height = getLogicalAnchor().height();
        
        // The multiplication comes before the division to keep integer precision. For example,
        // adj1 10800 with width 400 gives 200. adj2 scales by height instead.
        adj1 = adj1 *  width / 21600;
        adj2 = adj2 * height / 21600;
        adj3 = adj3 *  width / 21600;
        
        switch ( type ){
            // A single straight diagonal.
            case 32:
                path.lineTo(width, height);
                break;
            // One segment along the top edge, then one down the right edge.
            case 33:
                path.lineTo(width, 0);
                path.lineTo(width, height);
                break;
            case 34:
                //adj1 is scaled to the logical anchor's width; defaults to the middle
                int x = adj1 != 0? adj1 : width / 2;
                path.lineTo(x, 0);
                path.lineTo(x, height);
                path.lineTo(width, height);
                break;
            // The bends sit at x = adj1 and y = adj2 with no default. A missing value therefore
            // puts a bend on the anchor's edge.
            case 35:
                path.lineTo(adj1, 0);
                path.lineTo(adj1, adj2);
                path.lineTo(width, adj2);
                path.lineTo(width, height);
                
                break;
            case 36:
                // The middle run defaults to half height. For example, height 300 gives 150.
                if (adj2 == 0) {
                    adj2 = height / 2;
                }
                path.lineTo(adj1, 0);
                path.lineTo(adj1, adj2);
                path.lineTo(adj3, adj2);
                path.lineTo(adj3, height);
                path.lineTo(width, height);
                break;
            // One cubic with its control points at the origin and the top-right corner.
            case 37:
                path.cubicTo(0, 0, width, 0, width, height);
                break;
            // Two cubics meet at (adj1, height/2), a curved form of the three-segment elbow.
            case 38:
                path.cubicTo(0, 0, adj1, 0, adj1, height/2);
                path.cubicTo(adj1, height/2, adj1, height, width, height);
                break;
            // Three cubics join at (adj1, adj2/2) and ((adj1 + width)/2, adj2).
            case 39:
                path.cubicTo(0, 0, adj1, 0, adj1, adj2/2);
                path.cubicTo(adj1, adj2/2, adj1, adj2, (adj1 + width)/2, adj2);
                path.cubicTo((adj1 + width)/2, adj2, width, adj2, width, height);
                break;
            // Four cubics follow the five-segment elbow, with joints halfway along each run.
            case 40:
                path.cubicTo(0, 0, adj1, 0, adj1, adj2/2);
                path.cubicTo(adj1, adj2/2, adj1, adj2, (adj1 + adj3)/2, adj2);
                path.cubicTo((adj1 + adj3)/2, adj2, adj3, adj2, adj3, (adj2 + height)/2);
                path.cubicTo(adj3, (adj2 + height)/2, adj3, height, width, height);
                break;
            // Other types leave a path holding only the starting point.
            default:
                break;
        }

        return path;
    }

    /**
     * Returns the first adjust value as stored, without the anchor scaling applied in getPath.
     */
    public int getAdjustValue(){
        return getEscherProperty(EscherProperties.GEOMETRY__ADJUSTVALUE);

    }
}
