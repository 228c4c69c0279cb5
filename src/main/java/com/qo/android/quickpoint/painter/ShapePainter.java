/*
 * Paints an auto shape on a Canvas: type 20 as a straight line, other types by filling and
 * stroking each outline drawable, then the shape's paragraphs inside its text box. draw is the
 * entry point, and it sets shapeAutoKoef and textBoxRect before the stroke and text steps read
 * them. One instance therefore must not draw two shapes at once. The fill and stroke helpers share
 * the drawable's Paint and clear any shader afterwards.
 */
package com.qo.android.quickpoint.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.text.Layout;
import android.text.TextPaint;

import com.qo.android.spans.QOAlignmentSpan;
import com.qo.android.text.QOStaticLayout;
import com.qo.android.utils.QOSerializableStringBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.poi.xslf.model.BlipFill;
import org.apache.poi.xslf.model.Fill;
import org.apache.poi.xslf.model.GradientFill;
import org.apache.poi.xslf.model.ShapeUtils;
import org.apache.poi.xslf.model.SolidFill;
import org.apache.poi.xslf.usermodel.AbstractShape;
import org.apache.poi.xslf.usermodel.AutoShape;

public class ShapePainter implements Painter<AutoShape> {

    final private Layout.Alignment la = Layout.Alignment.ALIGN_NORMAL;
    final private QOAlignmentSpan.QOAlignment sla = QOAlignmentSpan.QOAlignment.ALIGN_NORMAL;

    /**
     * Clip triangles of the last "rect" gradient; only drawGradientFill writes and reads it.
     */
    private Vector<Path> paths;

    /**
     * Stroke width multiplier set in draw from the first outline; shapes without outlines keep the
     * previous value.
     */
    private float shapeAutoKoef = 1;

    /**
     * Width given to paragraph layouts, recomputed on each draw.
     */
    private int textWidth;

    /**
     * Text area scaled to the current shape, or null; reset at the start of each draw.
     */
    private Rect textBoxRect = null;

    /**
     * Draws outlines, then text; every canvas translate is undone by a matching negative one, so
     * the canvas matrix ends as it began.
     */
    public void draw(AutoShape shape, Canvas canvas) {
        int drawingHints[];
        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textBoxRect = null;

        int width = shape.getWidth() / 12700;
        int height = shape.getHeight() / 12700;
        int y0 = shape.getY() / 12700;
        int x0 = shape.getX() / 12700;

        // Type -1 skips geometry and draws only text.
        if (shape.getShapeType() != -1) {
            if (shape.getShapeType() == 20) paintLine(shape, canvas);
            else {
                try {
                    Vector<ShapeDrawable> drawables = shape.getMultiShapes().getMultipleOutlines();
                    drawingHints = shape.getMultiShapes().getOutlineDrawingHints();
                    int indexColor = 0;

                    Rect daw = drawables.get(0).getBounds();
                    // The multiplier is 500 / (mean side / 60) of the first outline; e.g. 300 by
                    // 300 bounds give 500 / 5 = 100.
                    int boundSize = (daw.height() + daw.width()) / 2;
                    float k = (float) boundSize / 60;
                    shapeAutoKoef = 500f / k;

                    Vector<Rect> textBoxRectList = shape.getMultiShapes().getTextBoxRect();
                    if (textBoxRectList.size() > 0) {
                        textBoxRect = textBoxRectList.get(0);
                        // Text box values are 21600-based and scaled to the shape; e.g. left 10800
                        // on a 200-wide shape becomes 100.
                        textBoxRect.left = textBoxRect.left * width / 21600;
                        textBoxRect.right = textBoxRect.right * width / 21600;
                        textBoxRect.top = textBoxRect.top * height / 21600;
                        textBoxRect.bottom = textBoxRect.bottom * height / 21600;
                    }

                    // drawingHints[i] belongs to outline i; the colour index becomes drawFill's
                    // pathIndex.
                    for (int i = 0; i < drawables.size(); i++) {
                        paintDrawable(drawables.get(i), shape, canvas, drawingHints[i], indexColor);
                        // outlines drawn as stroke only do not advance the fill color index
                        if (drawingHints[i] != 1) {
                            indexColor++;
                        }
                    }
                } catch (Exception e) {
                    // A failure stops the remaining outlines, but the text is still drawn.
                    e.printStackTrace();
                }
            }
        }

        int leftIndent = shape.getLeftInset() / 12700;
        int topIndent = shape.getTopInset() / 12700;
        textWidth = (shape.getWidth() - shape.getLeftInset() - shape.getRightInset()) / 12700;


        // The text width is capped at the box width and the text origin moves to the box corner.
        if (textBoxRect != null) {
            if (textWidth > textBoxRect.width()) {
                textWidth = textBoxRect.width();
            }
            x0 += textBoxRect.left;
            y0 += textBoxRect.top;
        }


        // A zero or negative width falls back to the full shape width.
        textWidth = textWidth > 0 ? textWidth : 0;
        textWidth = (textWidth > 0) ? textWidth : width;

        canvas.translate((float) (x0 + leftIndent), (float) (y0 + topIndent));
        String textVerticalAlign = shape.getTextVerticalAlign();

        List<QOSerializableStringBuilder> sb = shape.getStringBuilders();
        List<Integer> indentList = shape.getParagraphIndents();
        int vertShift = 0;
        ArrayList<QOStaticLayout> layouts = new ArrayList<QOStaticLayout>();
        ArrayList<Integer> vertShifts = new ArrayList<Integer>();
        int cSize = sb.size();
        vertShifts.add(vertShift);
        // vertShifts holds the stacked height before each paragraph, so entry n is where paragraph
        // n starts; e.g. heights 20 and 30 give {0, 20, 50}. Each layout is narrowed by its
        // paragraph indent.
        for (int cnt = 0; cnt < cSize; cnt++) {

            QOStaticLayout staticLayout = new QOStaticLayout(sb.get(cnt), mTextPaint, (textWidth - indentList.get(cnt)), la, sla, 1f, 1f, false);
            layouts.add(staticLayout);
            vertShift += staticLayout.getHeight();
            vertShifts.add(vertShift);
        }
        // get vertical align
        int vShift;
        // Only "b" and "ctr" move the text down; any other value, null included, keeps it at the
        // top.
        if ("b".equals(textVerticalAlign)) {
            vShift = getVerticalShiftForShape(vertAlign.BOTTOM, shape, height, width, vertShift, textBoxRect);
        } else if ("ctr".equals(textVerticalAlign)) {
            vShift = getVerticalShiftForShape(vertAlign.CENTER, shape, height, width, vertShift, textBoxRect);
        } else {
            vShift = getVerticalShiftForShape(vertAlign.TOP, shape, height, width, 0, textBoxRect);
        }
        // Each translate is undone after drawing so offsets don't accumulate between paragraphs.
        for (int cnt = 0; cnt < cSize; cnt++) {
            canvas.translate(indentList.get(cnt), vertShifts.get(cnt) + vShift);
            layouts.get(cnt).draw(canvas);
            canvas.translate(-indentList.get(cnt), -vertShifts.get(cnt) - vShift);

        }
        canvas.translate(-x0 - leftIndent, -y0 - topIndent);
    }

    /**
     * Returns the top offset that aligns text of height vertShift in the text box, or in the shape
     * height without one; e.g. height 100 with 50 of text gives 25 for CENTER and 50 for BOTTOM.
     */
    private int getVerticalShiftForShape(vertAlign textVerticalAlign, AbstractShape shape, int shapeHeight, int shapeWidth, int vertShift, Rect textBoxRect) {
        int vShift = 0;
        switch (textVerticalAlign) {
            case TOP :
                if (textBoxRect != null) {
                    vShift = 0;
                } else {
                    vShift = 0;
                }
                break;
            case CENTER:

                if (textBoxRect != null) {
                    vShift = (textBoxRect.bottom - textBoxRect.top - vertShift) / 2;
                } else {
                    vShift = (shapeHeight - vertShift) / 2;
                }
                break;
            case BOTTOM:
                if (textBoxRect != null) {
                    vShift = (textBoxRect.bottom - textBoxRect.top - vertShift);
                } else {
                    vShift = (shapeHeight - vertShift);
                }
                break;

        }
        return vShift;
    }


    private enum vertAlign {
        TOP,
        CENTER,
        BOTTOM

    }

    /**
     * Draws a line from the top-left to the bottom-right corner in the outline colour; unlike
     * drawStroke, the width is not multiplied by shapeAutoKoef.
     */
    public void paintLine(AbstractShape shape, Canvas canvas) {
        canvas.save();
        int color = PainterUtil.getLineSolidFillColorValue(shape);
        int x = shape.getX() / 12700;
        int y = shape.getY() / 12700;

        int width = shape.getWidth() / 12700;
        int height = shape.getHeight() / 12700;

        final float lineWidth = shape.getBorderWidth() / 12700f;

        Paint paint = new Paint();
        paint.setColor(color);
        ConnectorPainter.setPathParameters(shape.getBorderStyle(), lineWidth, paint);

        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(x + width, y + height);

        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Fills and/or strokes one outline; the bounds are copied first and restored at the end, and
     * restore undoes the flip.
     */
    public void paintDrawable(ShapeDrawable drawable, AbstractShape shape,
                              Canvas graphics, int drawingHint, int pathIndex) {
        graphics.save();

        // Mirrors type 8 vertically in its anchor: a point at the anchor top lands at its bottom.
        if (shape.getShapeType() == 8) {
            RectF rect = shape.getAnchor2D();
            graphics.translate(rect.left, rect.top + rect.height());
            graphics.scale(1, -1);
            graphics.translate(-rect.left, -rect.top);
        }

        Rect bnds = drawable.copyBounds();

        // hint 1: stroke only, hint 2: fill only
        if (drawingHint != 1) {
            Fill fill = shape.getFill();

            if (fill instanceof SolidFill) {
                drawFill(drawable, shape, graphics, pathIndex, 0);
            }

            if (fill instanceof GradientFill) {
                GradientFill gfill = (GradientFill) fill;

                drawGradientFill(drawable, shape, graphics, pathIndex, gfill);
            }

            if (fill instanceof BlipFill) {
                BlipFill blipFill = (BlipFill) fill;

                drawBlipFill(drawable, shape, graphics, blipFill);
            }
        }

        if (drawingHint != 2) {
            drawStroke(drawable, shape, graphics);
        }

        drawable.setBounds(bnds);
        graphics.restore();
    }

    /**
     * Alpha comes from the fill in 1/100000; e.g. 50000 gives 127.
     */
    private void drawBlipFill(ShapeDrawable drawable, AbstractShape shape, Canvas graphics, BlipFill blipFill) {
        Paint paint = drawable.getPaint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAlpha((int) (255f * (blipFill.getAlpha() / 100000f)));
        paint.setFilterBitmap(true);

        Rect bounds = drawable.getBounds();
        int boundsWidth = bounds.width();
        int boundsHeight = bounds.height();

        paint.setShader(PainterUtil.getBlipTiledShader(blipFill, boundsWidth, boundsHeight));

        drawable.setBounds(bounds);
        drawable.draw(graphics);
        // The shader is cleared because drawStroke reuses this Paint.
        paint.setShader(null);
    }

    /**
     * Scales red, green and blue by ShapeUtils' coefficient for pathIndex, capped at 255, keeping
     * alpha; e.g. red 250 at 1.2 gives 255. Results 0 and 0xFFFFFF are not drawn.
     */
    private void drawFill(ShapeDrawable drawable, AbstractShape shape, Canvas graphics, int pathIndex, int boundsColor) {
        int color;
        int alpha;
        if (boundsColor == 0) {
            color = PainterUtil.getSolidFillColorValue(shape);
        } else {
            color = boundsColor;
        }

        float[] lumModCoef = ShapeUtils.getColorScheme(shape.getShapeType());
        alpha = Color.alpha(color);
        float blue = Math.min(255, Color.blue(color) * lumModCoef[pathIndex]);
        float green = Math.min(255, Color.green(color) * lumModCoef[pathIndex]);
        float red = Math.min(255, Color.red(color) * lumModCoef[pathIndex]);
        color = Color.argb(alpha, (int) red, (int) green, (int) blue);

        if (color != 0 && color != 0xFFFFFF) {
            Paint paint = drawable.getPaint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            Rect bounds = drawable.getBounds();
            drawable.setBounds(bounds.left, bounds.top,
                    bounds.right, bounds.bottom);
            drawable.draw(graphics);
        }

    }

    /**
     * For "rect", each triangle is clipped and filled with the shader at the same index, so the
     * shape's shaders must follow the same edge order. Save and restore keep clips from
     * intersecting. Other gradients use the first shader.
     */
    private void drawGradientFill(ShapeDrawable drawable, AbstractShape shape, Canvas graphics, int pathIndex, GradientFill gfill) {

        Rect bounds = drawable.getBounds();
        Vector<Shader> shaders = shape.getGradientShaders();

        Paint paint = drawable.getPaint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        String pathval = gfill.getPathValue();

        if (pathval != null && pathval.equals("rect")) {

            paths = PainterUtil.getPath(gfill, bounds.width(), bounds.height(), bounds.left, bounds.top);
            int size = paths.size();
            for (int i = 0; i < size; i++) {
                graphics.save();
                paint.setShader(shaders.get(i));
                graphics.clipPath(paths.get(i));
                drawable.draw(graphics);
                graphics.restore();
            }
        } else {
            paint.setShader(shaders.get(0));
            drawable.setBounds(bounds);
            drawable.draw(graphics);
        }
        paint.setShader(null);
    }

    /**
     * Strokes in the line colour unless it is 0 or 0xFFFFFF; width is scaled by shapeAutoKoef.
     * Dashed styles default to width 2 and build dashes from the scaled width; e.g. 25400 with
     * multiplier 1.5 gives 3 and style 1 gives {12, 3}.
     */
    private void drawStroke(ShapeDrawable drawable, AbstractShape shape, Canvas graphics) {
        //get stroke width and style

        int color = PainterUtil.getLineSolidFillColorValue(shape);
        if (color != 0 && color != 0xFFFFFF) {
            Paint paint = drawable.getPaint();

            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            float lineWidth = shape.getBorderWidth() / 12700f;
            Rect bounds = drawable.getBounds();

            int s = shape.getBorderStyle();
            if (s != 0) {

                if (lineWidth == 0) lineWidth = 2;
                lineWidth *= shapeAutoKoef;

                final float dash = lineWidth;
                float[] dashptrn = PainterUtil.getDashPattern(s, dash);
                DashPathEffect dashEffect = new DashPathEffect(dashptrn, 0f);
                paint.setPathEffect(dashEffect);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setStrokeJoin(Paint.Join.MITER);
                paint.setStrokeMiter(10f);

            } else {
                lineWidth *= shapeAutoKoef;
            }
            paint.setStrokeWidth(lineWidth);
            drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
            drawable.draw(graphics);
        }
    }
}
