/*
 * Renders a slide onto an Android canvas in layers: a white base rectangle, then the slide's own
 * background fill, then the shape trees of the slide master, the slide layout and the slide
 * itself, so each later layer paints over the earlier ones. Slide sizes come in EMU and are
 * divided by 12700 to get canvas units. Shape trees are walked recursively by drawShape, which
 * skips shapes outside the canvas clip and hands each leaf shape to the matching painter. Gradient
 * shaders and paths are kept between calls and rebuilt only when the background gradient changes.
 */
package com.qo.android.quickpoint.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.qo.logger.Log;

import java.util.Vector;

import org.apache.poi.xslf.model.BlipFill;
import org.apache.poi.xslf.model.Fill;
import org.apache.poi.xslf.model.GradientFill;
import org.apache.poi.xslf.model.SolidFill;
import org.apache.poi.xslf.usermodel.AbstractShape;
import org.apache.poi.xslf.usermodel.AbstractShapeGroup;
import org.apache.poi.xslf.usermodel.AbstractSlide;
import org.apache.poi.xslf.usermodel.AutoShape;
import org.apache.poi.xslf.usermodel.Connector;
import org.apache.poi.xslf.usermodel.Picture;
import org.apache.poi.xslf.usermodel.Slide;

public class SlidePainter implements Painter<Slide> {

    /**
     * White paint for the base rectangle, so areas not covered by any fill still show a color.
     */
    private final Paint defaultBackgroundPaint = new Paint();

    /**
     * Shaders and paths built for the last gradient background: shader i fills path i, or shader 0
     * fills the whole slide when paths is empty.
     */
    private Vector<Shader> shaders;
    private Vector<Path> paths;

    /**
     * Gradient that the cached shaders and paths belong to; it is compared with equals to decide
     * whether to rebuild them.
     */
    private GradientFill prevGradFill;

    /**
     * Various {@link com.qo.android.quickpoint.painter.Painter} implementations
     * that help draw slide shapes. See {@link #drawShape(AbstractShape, Canvas)}
     * method.
     */
    private Painter<AutoShape> autoShapePainter;
    private Painter<Picture> picturePainter;
    private Painter<Connector> connectorPainter;

    public SlidePainter() {
        defaultBackgroundPaint.setColor(Color.WHITE);

        autoShapePainter = new ShapePainter();
        picturePainter = new PicturePainter();
        connectorPainter = new ConnectorPainter();
    }

    @Override
    public void draw(Slide slide, Canvas canvas) {

        // fill the surface with the default drawing paint so as to give it some base color
        canvas.drawRect(0, 0, slide.getWidth() / 12700, slide.getHeight() / 12700, defaultBackgroundPaint);

        drawBackground(slide, canvas);

        drawSlide(slide.getSlideMaster(), canvas);
        drawSlide(slide.getSlideLayout(), canvas);
        drawSlide(slide, canvas);
    }

    /**
     * Draws only the shape tree of the given slide, not its background; a null argument fails the
     * assert when assertions are on, and otherwise the call on s throws NullPointerException.
     */
    public void drawSlide(AbstractSlide s, Canvas g) {
        assert (s != null);
        drawShape(s.getShapeTree(), g);
    }

    private void drawBackground(Slide slide, Canvas canvas) {

        // A null background draws nothing here, leaving the white base from draw visible.
        Fill fill = slide.getBackground();

        if (fill != null) {
            // slide size is given in EMU, 12700 EMU per point
            int width = slide.getWidth() / 12700;
            int height = slide.getHeight() / 12700;

            Paint textPaint = new Paint();

            if (fill instanceof SolidFill) {
                SolidFill solidFill = (SolidFill) fill;

                textPaint.setColor(solidFill.getColorValue());
                canvas.drawRect(0, 0, width, height, textPaint);
            } else if (fill instanceof BlipFill) {
                BlipFill blipFill = (BlipFill) fill;

                // Alpha is given in thousandths of a percent: 100000 maps to 255, and 50000 maps
                // to 127 after truncation.
                textPaint.setAlpha((int) (255f * (blipFill.getAlpha() / 100000f)));
                textPaint.setFilterBitmap(true);

                if (blipFill.isTiled()) {
                    Shader tmpShader = PainterUtil.getBlipTiledShader(blipFill, width, height);
                    textPaint.setShader(tmpShader);
                    canvas.drawRect(0, 0, width, height, textPaint);
                } else {
                    Bitmap bitmap = blipFill.getBitmap();

                    // Stretch values use the same 100000 scale as fractions of the slide size and
                    // inset the destination rectangle; on a 720-wide slide a left value of 10000
                    // gives stL 72 and a right value of 5000 gives stR 36, so the bitmap spans x
                    // 72 to 684.
                    int stL = (int) (width * (blipFill.getStretchLeft() / 100000f));
                    int stT = (int) (height * (blipFill.getStretchTop() / 100000f));
                    int stR = (int) (width * (blipFill.getStretchRight() / 100000f));
                    int stB = (int) (height * (blipFill.getStretchBottom() / 100000f));

                    Rect dest = new Rect(stL, stT, width - stR, height - stB);
                    // A null source rectangle draws the whole bitmap, scaled into dest.
                    canvas.drawBitmap(bitmap, null, dest, textPaint);
                }

                textPaint.setShader(null);

            } else if (fill instanceof GradientFill) {
                GradientFill gradientFill = (GradientFill) fill;

                // create default white background
                textPaint.setColor(Color.WHITE);
                canvas.drawRect(0, 0, width, height, textPaint);

                // create the shader(s) and paths for the gradient path-based shading
                if (!gradientFill.equals(prevGradFill)) {
                    shaders = PainterUtil.getShaders(gradientFill, width, height);
                    paths = PainterUtil.getPath(gradientFill, width, height, 0, 0);

                    prevGradFill = gradientFill;
                }

                int pSize = paths.size();

                // non path based shading
                if (pSize == 0) {
                    textPaint.setShader(shaders.get(0));
                    canvas.drawRect(0, 0, width, height, textPaint);
                } else {
                    // Each path is filled with the shader at the same index, so shaders must have
                    // at least as many entries as paths.
                    for (int i = 0; i < pSize; i++) {
                        Shader tmpShader = shaders.get(i);
                        textPaint.setShader(tmpShader);
                        canvas.drawPath(paths.get(i), textPaint);
                    }
                }

                textPaint.setShader(null);
            }
        }
    }

    /**
     * Groups recurse into their children, and the three supported leaf kinds go to their painters.
     * Any other type is only logged, so a new shape type needs its own branch here.
     */
    private void drawShape(AbstractShape shape, Canvas canvas) {

        if (shape instanceof AbstractShapeGroup) {
            /*
               * The current clip bounds are used to determine whether the current shape is
               * visible (i.e. inside the visible clip region) or not.
               */
            Rect clipBounds = canvas.getClipBounds();

            AbstractShapeGroup group = (AbstractShapeGroup) shape;
            for (AbstractShape sh : group.getShapes()) {
                // A child whose isVisible returns false is skipped; for a group, that also skips
                // all of its descendants.
                if (sh.isVisible(clipBounds)) {
                    drawShape(sh, canvas);
                }
            }

        } else if (shape instanceof AutoShape) {
            autoShapePainter.draw((AutoShape) shape, canvas);
        } else if (shape instanceof Picture) {
            picturePainter.draw((Picture) shape, canvas);
        } else if (shape instanceof Connector) {
            connectorPainter.draw((Connector) shape, canvas);
        } else {
            Log.debug("PPTX: Unsupported shape: " + shape);
        }
    }
}
