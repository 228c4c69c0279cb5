/*
 * Renders a presentation connector line and its end arrows on an Android canvas. draw converts the
 * shape's EMU geometry to points and strokes the connector path with its dash style while the
 * canvas is rotated to the shape's rotation. It then draws the head and the tail arrow. Each arrow
 * is placed at the end chosen by the flip flags, rotated by the shape rotation plus the arrow's
 * own angle, and sized by a factor built from the line width and arrow type. The arrow Paint is
 * shared by both arrows, and setPaintProperties resets it before each draw.
 */
package com.qo.android.quickpoint.painter;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import org.apache.poi.xslf.model.ShapeProperties;
import org.apache.poi.xslf.usermodel.Connector;
import org.apache.poi.xslf.utils.Arrows;

/**
 * Draws connector shapes together with their head and tail arrows.
 */
public class ConnectorPainter implements Painter<Connector>
{

    /**
     * {@inheritDoc}
     */
    public void draw(Connector shape, Canvas canvas)
    {
        // Offsets and sizes are converted from EMU at 12700 per point, and rotation from 60000ths
        // of a degree. Integer division truncates these, but the border width keeps its fraction.
        int width = shape.getWidth() / 12700;
        int height = shape.getHeight() / 12700;
        int y = shape.getY() / 12700;
        int x = shape.getX() / 12700;
        int rot = shape.getRotation() / 60000;
        float borderWidth = shape.getBorderWidth() / 12700f;
        // The path is built with the same 12700 divisor, so it shares the point coordinates used
        // for rotation and arrow placement.
        Path path = shape.getShapePath(12700);
        Paint paint = new Paint();
        setPathParameters(shape.getBorderStyle(), borderWidth, paint);
        rotateShapeAndDraw(shape, canvas, width, height, y, x, rot, path, paint);
        Paint arrowPaint = new Paint();
        float deg = (float) Math.toDegrees(Math.atan((float) width / height));
        ShapeProperties props = shape.getShapeProperties();
        // Head properties are read first and the tail reuses the same locals afterwards; each
        // arrow gets its own scale factor for its type.
        float arrowLen = props.getHeadLen();
        float arrowWidth = props.getHeadW();
        int arrowType = props.getHeadEndType();
        float koeff = getKoeff(borderWidth, arrowType);
        drawArrow(shape, canvas, width, height, y, x, rot, borderWidth, arrowPaint, deg, arrowLen, arrowWidth, arrowType, koeff, true);
        arrowLen = props.getTailLen();
        arrowWidth = props.getTailW();
        arrowType = props.getTailEndType();
        koeff = getKoeff(borderWidth, arrowType);
        drawArrow(shape, canvas, width, height, y, x, rot, borderWidth, arrowPaint, deg, arrowLen, arrowWidth, arrowType, koeff, false);
    }

    private void rotateShapeAndDraw(Connector shape, Canvas canvas, int width, int height, int y, int x, int rot, Path path, Paint paint)
    {
        paint.setColor(PainterUtil.getLineSolidFillColorValue(shape));
        // Rotates about the shape centre, draws, then applies the opposite rotation so later
        // drawing starts unrotated. Integer halving truncates: a width of 101 uses 50.
        canvas.rotate(rot, (width / 2) + x, (height / 2) + y);
        canvas.drawPath(path, paint);
        canvas.rotate(-rot, (width / 2) + x, (height / 2) + y);
    }

    private void drawArrow(Connector shape, Canvas canvas, int shapeWidth, int shapeHeight, int y, int x, int rot, float borderWidth,
            Paint arrowPaint, float deg, float arrowLen, float arrowWidth, int type, float koeff, boolean isHead)
    {
        // save and restore undo both rotations applied by rotateArrow, so the tail arrow starts
        // from a clean canvas.
        canvas.save();
        int arrowY = calculateYCoord(shape, shapeHeight, y, isHead);
        int arrowX = calculateXCoord(shape, shapeWidth, x, isHead);
        float d = shape.getArrowDegrees(isHead);
        rotateArrow(canvas, shapeWidth, shapeHeight, y, x, rot, arrowX, arrowY, d);
        getArrowPathAndDraw(shape, canvas, borderWidth, arrowPaint, arrowLen * koeff, arrowWidth * koeff, type, arrowX, arrowY);
        canvas.restore();
    }

    private int calculateXCoord(Connector shape, int shapeWidth, int x, boolean isHead)
    {
        int arrowX;
        // Without a horizontal flip the head sits at the left edge and the tail at the right. With
        // x 10 and width 100, the head is at 10 and the tail at 110; a flip swaps them.
        // calculateYCoord applies the same rule vertically.
        if (shape.isHorizontalFlip())
        {
            if (isHead)
                arrowX = x + shapeWidth;
            else
                arrowX = x;
        }
        else
        {
            if (isHead)
                arrowX = x;
            else
                arrowX = shapeWidth + x;
        }
        return arrowX;
    }

    private int calculateYCoord(Connector shape, int shapeHeight, int y, boolean isHead)
    {
        int arrowY;
        if (shape.isVerticalFlip())
        {
            if (isHead)
                arrowY = y + shapeHeight;
            else
                arrowY = y;
        }
        else
        {
            if (isHead)
                arrowY = y;
            else
                arrowY = shapeHeight + y;
        }
        return arrowY;
    }

    private void getArrowPathAndDraw(Connector shape, Canvas canvas, float borderWidth, Paint arrowPaint, float arrowLen, float arrowWidth,
            int type, int arrowX, int arrowY)
    {
        Path arrowPath = Arrows.getArrowPath(type, arrowX, arrowY, arrowLen, arrowWidth, borderWidth);
        setPaintProperties(type, borderWidth, PainterUtil.getLineSolidFillColorValue(shape), arrowPaint);
        canvas.drawPath(arrowPath, arrowPaint);
    }

    private void rotateArrow(Canvas canvas, int shapeWidth, int shapeHeight, int y, int x, int rot, int arrowX, int arrowY, float d)
    {
        // Order matters: the canvas first takes the shape's rotation about its centre, then the
        // arrow's angle about its tip, so the arrow angle is relative to the rotated shape.
        canvas.rotate(rot, (shapeWidth / 2) + x, (shapeHeight / 2) + y);
        canvas.rotate(d, (arrowX), (arrowY));
    }

    private void setPaintProperties(int type, float pathWidth, int fillColor, Paint arrowPaint)
    {
        // Clears any dash effect so arrows are drawn solid even on dashed connectors.
        arrowPaint.setPathEffect(null);
        arrowPaint.setColor(fillColor);
        arrowPaint.setAntiAlias(true);
        // Types 2, 3, 4 and 5 are filled. Every other type is stroked with the line width and
        // mitred joins.
        if (type == 3 || type == 4 || type == 2 || type == 5)
            arrowPaint.setStyle(Paint.Style.FILL);
        else
        {
            arrowPaint.setStrokeCap(Paint.Cap.BUTT);
            arrowPaint.setStrokeJoin(Paint.Join.MITER);
            arrowPaint.setStrokeMiter(10f);
            arrowPaint.setStrokeWidth(pathWidth);
            arrowPaint.setStyle(Paint.Style.STROKE);

        }
    }

    private float getKoeff(float pathW, int arrowType)
    {
        float koeff;
        // Widths under 1 count as 1. Under 3 the factor is fixed at 0.5 for type 4 and 0.4
        // otherwise. From 3 up it grows with width: width 4 gives 1.0 for type 3 and 0.8 for other
        // types.
        if (pathW < 1)
            pathW = 1;

        if (pathW < 3)
        {
            if (arrowType == 4)
                koeff = 0.5f;
            else
                koeff = 0.4f;
        }
        else
        {
            if (arrowType == 3)
                koeff = 0.25f * pathW;
            else
                koeff = 0.2f * pathW;
        }
        return koeff;
    }

    public static void setPathParameters(int borderStyle, float width, Paint pathPaint)
    {
        pathPaint.setAntiAlias(true);
        // Style 0 gives a solid stroke at the given width. Any other style is dashed, and its
        // width is raised to at least 2, which also becomes the stroke width: a 1-point dashed
        // line is drawn 2 wide.
        if (borderStyle != 0)
        {
            if (width < 2)
                width = 2f;

            float[] dashptrn = PainterUtil.getDashPattern(borderStyle, width);
            DashPathEffect dashEffect = new DashPathEffect(dashptrn, 0);
            pathPaint.setPathEffect(dashEffect);
            pathPaint.setStrokeCap(Paint.Cap.BUTT);
            pathPaint.setStrokeJoin(Paint.Join.MITER);
            pathPaint.setStrokeMiter(10f);
        }
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(width);
    }
}
