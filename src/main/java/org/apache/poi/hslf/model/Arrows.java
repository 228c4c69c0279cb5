/*
 * Builds a table of six arrowhead outlines, one per line-end code, when the class loads. Each
 * outline is drawn in a 21600 by 21600 coordinate space and returned as a new PathShape on every
 * call. getShapeOutline picks an outline by its end code. transform then resizes that outline to
 * an anchor rectangle. The shape argument passed to getOutline is not read by any of the outlines.
 */
package org.apache.poi.hslf.model;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.PathShape;

public class Arrows
{

    /**
     * End codes 0 to 5 are also indexes into mArrows, so each code selects the outline stored in
     * the same slot by the static block.
     */
    public static final int msolineNoEnd = 0;
    public static final int msolineArrowEnd = 1;
    public static final int msolineArrowStealthEnd = 2;
    public static final int msolineArrowDiamondEnd = 3;
    public static final int msolineArrowOvalEnd = 4;
    public static final int msolineArrowOpenEnd = 5;
    
    /**
     * Width and length codes share the values 0, 1 and 2 for the small, medium and large steps.
     */
    public static final int msolineNarrowArrow = 0;
    public static final int msolineShortArrow = 0;

    public static final int msolineMediumWidthArrow = 1;
    public static final int msolineMediumLenArrow = 1;
    
    public static final int msolineWideArrow = 2;
    public static final int msolineLongArrow = 2;

    public static final int msolineArrowTypeNum = 6;

    /**
     * Width and length sizes both step through 12, 16 and 24, from narrow or short up to wide or
     * long.
     */
    public static final int WIDE_ARROW = 24;
    public static final int MEDIUM_WIDTH_ARROW = 16;
    public static final int NARROW_ARROW = 12;
    
    public static final int LONG_ARROW = 24;        
    public static final int MEDIUM_LEN_ARROW = 16;
    public static final int SHORT_ARROW = 12;       
    
    /**
     * There is one slot per end code. The entries are shared by all callers, but each getOutline
     * call builds a fresh Path and PathShape.
     */
    protected static ShapeOutline[] mArrows = new ShapeOutline[msolineArrowTypeNum];     
    static
    {        
        // The outline uses an empty path, so the no-end code produces nothing to draw.
        mArrows[msolineNoEnd ] = new ShapeOutline(){
            public android.graphics.drawable.shapes.Shape getOutline(Shape _shape)
            {
                Path path = new Path();
                return new PathShape(path,21600 , 21600);                
            }
        };
        
        //msolineArrowEnd
        mArrows[msolineArrowEnd] = new ShapeOutline(){
            public android.graphics.drawable.shapes.Shape getOutline(Shape _shape)
            {
                Path path = new Path();
                // A triangle with its base on the left edge and its tip at the right-centre point
                // (21600, 10800). The path is closed so it can be filled.
                path.moveTo(0, 0);
                path.lineTo(21600, 10800);
                path.lineTo(0, 21600);
                path.close();
                return new PathShape(path, 21600, 21600);
            }
        };              
        
        mArrows[msolineArrowOpenEnd] = new ShapeOutline(){
            public android.graphics.drawable.shapes.Shape getOutline(Shape _shape)
            {
                Path path = new Path();
                // These are the same three points as the plain arrow, but the path is not closed.
                // The result is two strokes meeting at the tip.
                path.moveTo(0, 0);
                path.lineTo(21600, 10800);
                path.lineTo(0, 21600);
                
                return new PathShape(path, 21600, 21600);
            }
        };              
        
        mArrows[msolineArrowStealthEnd] = new ShapeOutline(){
            public android.graphics.drawable.shapes.Shape getOutline(Shape _shape)
            {
                Path path = new Path();
                // The fourth point (10800, 10800) pulls the back of the triangle in to the centre,
                // giving a notched head.
                path.moveTo(0, 0);
                path.lineTo(21600, 10800);
                path.lineTo(0, 21600);
                path.lineTo(10800, 10800);
                path.close();
                return new PathShape(path,21600,21600);
            }
        };
        
        mArrows[msolineArrowDiamondEnd] = new ShapeOutline(){
            public android.graphics.drawable.shapes.Shape getOutline(Shape _shape)
            {
                Path path = new Path();
                // The four corners sit at the midpoints of the square's edges.
                path.moveTo(10800, 0);
                path.lineTo(21600, 10800);
                path.lineTo(10800, 21600);
                path.lineTo(0, 10800);
                path.close();
                return new PathShape(path, 21600, 21600);
            }
        };
        
        mArrows[msolineArrowOvalEnd] = new ShapeOutline(){
            public android.graphics.drawable.shapes.Shape getOutline(Shape _shape)
            {
                Path path = new Path();
                // The ellipse covers the right half horizontally, x 10800 to 21600, and the middle
                // half vertically, y 5400 to 16200.
                RectF rect = new RectF(10800,5400,21600,16200);
                path.addOval(rect,Path.Direction.CW);
                return new PathShape(path,21600,21600);
            }
        };                        
    }   
    
    /**
     * 
     * @param position ( msolineNoEnd | msolineArrowEnd | msolineArrowStealthEnd
     *                    | msolineArrowDiamondEnd | msolineArrowOvalEnd | msolineArrowOpenEnd )
     */
    public static ShapeOutline getShapeOutline(int position)
    {
        // A position outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return mArrows[position];        
    }
    
    /**
     * Resizes the outline in place from the 21600 coordinate space to the anchor.
     */
    public static android.graphics.drawable.shapes.Shape transform( android.graphics.drawable.shapes.Shape outline, RectF anchor )
    {
        // The PathShape scales from its 21600 standard size to the size given here, so an anchor 432 wide gives x = 432.
        float x = anchor.width();
        float y = anchor.height();
        // The passed outline is resized itself, and the same object is returned.
        outline.resize(x,y);
        return outline;
    }
    
}
