/*
 * Turns presentation fill and border settings into Android drawing objects: dash intervals, solid
 * colours, gradient Shaders, clip Paths for rectangular gradients and bitmap Shaders for picture
 * fills. For a "rect" gradient, getShaders and the public getPath are meant to be used together.
 * getRectShaders and the private getPath walk the right, bottom, left and top edges in that order
 * and under the same sign tests, so shader i and path i describe the same triangle. The class
 * keeps no mutable state.
 */
package com.qo.android.quickpoint.painter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.Vector;

import org.apache.poi.xslf.model.BlipFill;
import org.apache.poi.xslf.model.Color;
import org.apache.poi.xslf.model.Fill;
import org.apache.poi.xslf.model.GradientFill;
import org.apache.poi.xslf.model.SolidFill;
import org.apache.poi.xslf.usermodel.AbstractShape;

public class PainterUtil {

    /**
     * Factor applied both to the tile scale and to the bitmap size used for alignment in
     * getBlipTiledShader.
     */
    private static final float BASE_BACKGROUND_SCALE = 0.75f;

    /**
     * Returns on/off intervals for a DashPathEffect, all multiples of lineWidth, so dashes grow
     * with the stroke; unknown styles use the default case. Example: style 4 with lineWidth 2
     * gives {8, 4, 2, 4}, a dash, gap, dot, gap sequence.
     */
    public static float[] getDashPattern(final int borderstyle, final float lineWidth) {
        float[] dashptrn;
        switch (borderstyle) {
            case 0:
            default:
                dashptrn = new float[] { lineWidth, lineWidth };
                break;

            case 1:
                dashptrn = new float[] { 4 * lineWidth, lineWidth };
                break;

            case 2:
                dashptrn = new float[] { lineWidth, lineWidth };
                break;
            case 3:
                dashptrn = new float[] { 4 * lineWidth, 2 * lineWidth };
                break;
            case 4:
                dashptrn = new float[] { 4 * lineWidth, 2 * lineWidth, lineWidth, 2 * lineWidth };
                break;
            case 5:
                dashptrn = new float[] { 8 * lineWidth, 2 * lineWidth };
                break;
            case 6:
                dashptrn = new float[] { 8 * lineWidth, 2 * lineWidth, lineWidth, 2 * lineWidth };
                break;
            case 7:
                dashptrn = new float[] { 8 * lineWidth, 2 * lineWidth, lineWidth, 2 * lineWidth, lineWidth, 2 * lineWidth };
                break;
        }
        return dashptrn;
    }

    /**
     * Returns the solid fill colour, or 0xFFFFFF when the fill is missing or of another kind.
     */
    public static int getSolidFillColorValue(AbstractShape shape) {
        int colorInt = 0xFFFFFF;
        Fill fill = shape.getFill();

        if (fill != null && fill instanceof SolidFill) {
            SolidFill sfill = (SolidFill) fill;
            Color color = sfill.getColor();
            colorInt = color.getValue();
        }
        return colorInt;
    }

    /**
     * Same lookup on the outline fill; drawStroke in ShapePainter skips drawing when it gets
     * 0xFFFFFF.
     */
    public static int getLineSolidFillColorValue(AbstractShape shape) {
        int colorInt = 0xFFFFFF;
        Fill fill = shape.getLineFill();

        if (fill != null && fill instanceof SolidFill) {
            SolidFill sfill = (SolidFill) fill;
            Color color = sfill.getColor();
            colorInt = color.getValue();
        }
        return colorInt;
    }


    /**
     * Builds the Shaders for a gradient fill sized to the bounds. It returns one LinearGradient
     * when no path is set, one RadialGradient for "circle", and up to four edge gradients for
     * "rect" or "shape". Any other path value yields an empty Vector.
     */
    public static Vector<Shader> getShaders(GradientFill gfill, int boundsWidth, int boundsHeight) {
        Vector<android.graphics.Shader> shaders = new Vector<Shader>();
        int countColors = gfill.getGsColors().size();
        int[] colors = new int[countColors];
        float[] stops = new float[countColors];

        // Positions are divided by 100000 to fall in the 0..1 range Android gradients take for
        // stops; e.g. 50000 becomes 0.5.
        for (int i = countColors - 1; i >= 0; i--) {
            stops[i] = (float) gfill.getGsPositions().get(i).intValue() / 100000f;
            colors[i] = gfill.getGsColors().get(i).getValue();
        }
        // Sorts stops ascending and swaps colours in step, so each colour stays with its stop,
        // since Android gradients expect increasing positions. Example: stops {1.0, 0.0} with
        // colours {A, B} become {0.0, 1.0} and {B, A}.
        for (int i = 0; i < countColors; i++) {
            for (int j = i + 1; j < countColors; j++) {
                if (stops[i] > stops[j]) {
                    float stopsBuf = stops[i];
                    int colorsBuf = colors[i];
                    stops[i] = stops[j];
                    colors[i] = colors[j];
                    stops[j] = stopsBuf;
                    colors[j] = colorsBuf;
                }
            }
        }
        String pathval = gfill.getPathValue();
        if (pathval == null) {
            // The angle value is divided by 60000 to give the degrees getLineGradient works in;
            // e.g. 5400000 gives 90.
            Shader shader = getLineGradient(boundsWidth, boundsHeight, gfill.getAngleValue() / 60000, colors, stops, 0, 0, false);
            shaders.add(shader);
        } else if (pathval.equals("circle")) {
            // The fill rectangle's left and top, in 1/100000 of the bounds, become the circle
            // centre; the long cast keeps the product from overflowing int. Example: 50000 and
            // 50000 on 200 by 100 bounds give centre (100, 50).
            int cx = (int) ((long) gfill.getRectLeft() * boundsWidth / 100000);
            int cy = (int) ((long) gfill.getRectTop() * boundsHeight / 100000);
            // When the width is exactly 21600 and the centre is off the middle, both offsets are
            // negated. The radius uses their squares and is unchanged, while the clamps below then
            // move the centre to 0.
            if (boundsWidth == 21600 && pathval.equals("circle") && cx != (boundsWidth / 2)) {
                cx = -cx;
                cy = -cy;
            }
            // The radius spans from the bounds origin to the centre; e.g. centre (100, 50) gives
            // sqrt(12500), truncated to 111.
            int radius = (int) Math.sqrt(cx * cx + cy * cy);

            if (cx < 0) {
                cx = 0;
            }
            if (cy < 0) {
                cy = 0;
            }

            Shader shader = new RadialGradient(cx, cy, radius, colors, stops, Shader.TileMode.CLAMP);
            shaders.add(shader);
        } else if (pathval.equals("rect") || pathval.equals("shape")) {
            // Edge offsets are scaled like the circle centre; a positive value makes
            // getRectShaders emit a gradient for that edge.
            int dleft = (int) ((long) gfill.getRectLeft() * boundsWidth / 100000);
            int dtop = (int) ((long) gfill.getRectTop() * boundsHeight / 100000);
            int dright = (int) ((long) gfill.getRectRight() * boundsWidth / 100000);
            int dbottom = (int) ((long) gfill.getRectBottom() * boundsHeight / 100000);

            // With width 21600 and an off-centre left offset, all four offsets are negated, which
            // changes which edge gradients are emitted and where they start.
            if ((boundsWidth == 21600) && (dleft != (boundsWidth / 2))) {
                dleft = -dleft;
                dtop = -dtop;
                dright = -dright;
                dbottom = -dbottom;
            }
            getRectShaders(shaders, dleft, dright, dtop, dbottom, boundsWidth, boundsHeight, colors, stops);
        }
        return shaders;
    }

    /**
     * Returns the triangle clip Paths for a "rect" or "shape" gradient, shifted by offX and offY
     * to the drawable's position; other path values give an empty Vector. Offsets are not negated
     * here, unlike in getShaders.
     */
    public static Vector<Path> getPath(GradientFill gfill, int boundsWidth, int boundsHeight, int offX, int offY) {
        int dleft;
        int dtop;
        int dright;
        int dbottom;
        String pathval = gfill.getPathValue();
        Vector<Path> path = new Vector<Path>();

        if ((pathval != null) && (pathval.equals("rect") || pathval.equals("shape"))) {
            dleft = (int) ((long) gfill.getRectLeft() * boundsWidth / 100000);
            dtop = (int) ((long) gfill.getRectTop() * boundsHeight / 100000);
            dright = (int) ((long) gfill.getRectRight() * boundsWidth / 100000);
            dbottom = (int) ((long) gfill.getRectBottom() * boundsHeight / 100000);

            getPath(path, dleft, dright, dtop, dbottom, boundsWidth, boundsHeight, offX, offY);
        }
        return path;
    }

    /**
     * Builds a gradient from (offsetX, offsetY) at ang degrees, taking the x and y extents from
     * width and height. A negative end coordinate is set to 0 and the start moves to its
     * magnitude, so the gradient keeps its direction within positive coordinates. Example: ang
     * 180, width 100, offset 0 gives x0 100 and x1 0, running right to left.
     */
    private static Shader getLineGradient(int width, int height, int ang, int[] colors, float[] stops, int offsetX, int offsetY, boolean matrixNeed) {
        float x0 = offsetX;
        float y0 = offsetY;
        float x1 = (float) offsetX + (float) (width * Math.cos(ang * Math.PI / 180d));
        float y1 = (float) offsetY + (float) (height * Math.sin(ang * Math.PI / 180d));

        if (x1 < 0) {
            x0 = -x1;
            x1 = 0f;
        }
        if (y1 < 0) {
            y0 = -y1;
            y1 = 0f;
        }
        LinearGradient lgrad = new LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP);

        // A local matrix is installed only when matrixNeed is false; for non-zero angles it
        // stretches the gradient by width and height over the end (or start) coordinate. Example:
        // ang 45 with 100 by 100 puts the end near (70.7, 70.7), so both scales are about 1.41 and
        // the gradient reaches (100, 100).
        if (!matrixNeed) {
            Matrix matrix = new Matrix();
            if (ang != 0) {
                matrix.setScale(width / (x1 == 0 ? x0 : x1), height / (y1 == 0 ? y0 : y1));
            }
            lgrad.setLocalMatrix(matrix);
        }
        return lgrad;
    }

    /**
     * Adds up to four triangles, right, bottom, left, top, each made of that edge's two corners
     * and an apex (ltx, lty) picked from the offsets. Example: 200 by 100 bounds with offsets left
     * 100, right 100, top 50, bottom 50 give all four triangles meeting at (100, 50).
     */
    private static void getPath(Vector<Path> pathVector, int dleft, int dright, int dtop, int dbottom, int boundsWidth, int boundsHeight, int offX, int offY) {
        Path p;
        int ltx;
        int lty;
        // Right edge: apex x is the middle when the left offset is half the width, else 0; apex y
        // is 0 for a full-height bottom offset, the middle for a partial one, else the bottom.
        if (dright > 0) {
            if (Math.abs(dleft) == boundsWidth / 2) {
                ltx = boundsWidth / 2;
            } else {
                ltx = 0;
            }
            if (dbottom == boundsHeight) {
                lty = 0;
            } else {
                if (dbottom > 0) {
                    lty = boundsHeight / 2;
                } else {
                    lty = boundsHeight;
                }
            }

            p = new Path();
            p.moveTo(offX + boundsWidth, offY);
            p.lineTo(offX + boundsWidth, offY + boundsHeight);
            p.lineTo(offX + ltx, offY + lty);
            p.close();

            pathVector.add(p);
        }
        // Bottom edge: apex x is 0 for a full-width right offset, the middle for a partial one,
        // else the right side; apex y is the middle only when the top offset is half the height.
        if (dbottom > 0) {
            if (dright == boundsWidth) {
                ltx = 0;
            } else {
                if (dright > 0) {
                    ltx = boundsWidth / 2;
                } else {
                    ltx = boundsWidth;
                }
            }
            if (Math.abs(dtop) == boundsHeight / 2) {
                lty = boundsHeight / 2;
            } else {
                lty = 0;
            }

            p = new Path();

            p.moveTo(offX, offY + boundsHeight);
            p.lineTo(offX + boundsWidth, offY + boundsHeight);
            p.lineTo(offX + ltx, offY + lty);
            p.close();

            pathVector.add(p);
        }
        // Left edge: apex x is the middle when there is a right offset, else the right side; apex
        // y is the bottom for a full-height top offset, 0 for a negative one, else the middle.
        if (dleft > 0) {
            if (dright > 0) {
                ltx = boundsWidth / 2;
            } else {
                ltx = boundsWidth;
            }
            if (dtop == boundsHeight) {
                lty = boundsHeight;
            } else {
                if (dtop < 0) {
                    lty = 0;
                } else {
                    lty = boundsHeight / 2;
                }
            }

            p = new Path();
            p.moveTo(offX, offY);
            p.lineTo(offX, offY + boundsHeight);
            p.lineTo(offX + ltx, offY + lty);
            p.close();

            pathVector.add(p);
        }

        // Top edge: apex x is the right side for a full-width left offset, the middle for a
        // partial one, else 0; apex y is the bottom for a full-height top offset, else the middle.
        if (dtop > 0) {
            if (dleft == boundsWidth) {
                ltx = boundsWidth;
            } else {
                if (dleft > 0) {
                    ltx = boundsWidth / 2;
                } else {
                    ltx = 0;
                }
            }
            if (dtop == boundsHeight) {
                lty = boundsHeight;
            } else {
                lty = boundsHeight / 2;
            }

            p = new Path();
            p.moveTo(offX, offY);
            p.lineTo(offX + boundsWidth, offY);
            p.lineTo(offX + ltx, offY + lty);
            p.close();

            pathVector.add(p);
        }
    }

    /**
     * Emits one gradient per edge, running outward from the offset point at 0, 90, 180 or 270
     * degrees over the absolute left and top offsets. Because matrixNeed is true, no local matrix
     * is set. Example: left 100 and top 50 give a right-edge gradient from x 100 to 200 and a
     * top-edge gradient from y 50 to 0.
     */
    private static void getRectShaders(Vector<android.graphics.Shader> shaders, int dleft, int dright, int dtop, int dbottom, int boundsWidth, int boundsHeight, int[] colors, float[] stops) {
        if (dright > 0) {
            shaders.add(getLineGradient(Math.abs(dleft), Math.abs(dtop), 0, colors, stops, dleft > 0 ? dleft : 0, 0, true));
        }
        if (dbottom > 0) {
            shaders.add(getLineGradient(Math.abs(dleft), Math.abs(dtop), 90, colors, stops, 0, dtop > 0 ? dtop : 0, true));
        }
        if (dleft > 0) {
            shaders.add(getLineGradient(Math.abs(dleft), Math.abs(dtop), 180, colors, stops, 0, 0, true));
        }
        if (dtop > 0) {
            shaders.add(getLineGradient(Math.abs(dleft), Math.abs(dtop), 270, colors, stops, 0, 0, true));
        }
    }


    /**
     * Returns a BitmapShader for a picture fill, or null without a bitmap. Tiled fills scale by
     * the tile scale over 100000 times BASE_BACKGROUND_SCALE (100000 gives 0.75), then shift by
     * the translation over 12700 and by the alignment.
     */
    public static Shader getBlipTiledShader(BlipFill blip, int boudsWidth, int boudsHeight) {
        Shader.TileMode tilemodex, tilemodey;
        Shader shader = null;
        Matrix matrix = new Matrix();
        Bitmap bitmap = blip.getBitmap();

        if (bitmap != null) {
            if (blip.isTiled()) {
                matrix.setScale(blip.getScaleX() * BASE_BACKGROUND_SCALE / 100000, blip.getScaleY() * BASE_BACKGROUND_SCALE / 100000);
                matrix.postTranslate(blip.getTranslateX() / 12700, blip.getTranslateY() / 12700);
                // Align value 2 shifts by the full bounds size and 0 centres the scaled bitmap;
                // other values add nothing. Example: width 400 and a 200-wide bitmap give (400 -
                // 150) / 2 = 125.
                if (blip.getAlignX() == 2) {
                    matrix.postTranslate(boudsWidth, 0);
                } else if (blip.getAlignX() == 0) {
                    matrix.postTranslate((boudsWidth - (bitmap.getWidth() * BASE_BACKGROUND_SCALE)) / 2, 0);
                }
                if (blip.getAlignY() == 2) {
                    matrix.postTranslate(0, boudsHeight);
                } else if (blip.getAlignY() == 0) {
                    matrix.postTranslate(0, (boudsHeight - (bitmap.getHeight() * BASE_BACKGROUND_SCALE)) / 2);
                }

                // A flip on an axis mirrors alternate tiles along it; otherwise tiles repeat.
                if (blip.getFlipX()) {
                    tilemodex = Shader.TileMode.MIRROR;
                } else {
                    tilemodex = Shader.TileMode.REPEAT;
                }
                if (blip.getFlipY()) {
                    tilemodey = Shader.TileMode.MIRROR;
                } else {
                    tilemodey = Shader.TileMode.REPEAT;
                }
                shader = new BitmapShader(bitmap, tilemodex, tilemodey);
                shader.setLocalMatrix(matrix);

            } else {
                Matrix bitmapMatrix = new Matrix();
                // Untiled bitmaps are stretched to 21600 by 21600 with clamped edges; e.g. a 216
                // by 108 bitmap gets scales 100 and 200.
                float sx = 21600 / (float) bitmap.getWidth();
                float sy = 21600 / (float) bitmap.getHeight();
                bitmapMatrix.setScale(sx, sy);
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shader.setLocalMatrix(bitmapMatrix);
            }
        }
        return shader;
    }

}
