package com.qo.android.am.pdflib.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.qo.android.am.pdflib.java.font.EdgeSet;

/**
 * A built-in outline font. Each glyph's edge bytes are closed polygons: a point count, then that many
 * (x, y) pairs of unsigned bytes on the EdgeSet grid, y measured up from the glyph's baseline row
 * baselines[i] (1/1000 em below the grid's top). italicSlant slants the glyphs (1/100 of the height).
 */
public class RgxFont {
    public short[] xOffsets;
    public short[] baselines;
    public EdgeSet edgeSet;
    private int italicSlant;

    RgxFont(short[] xOffsets, short[] baselines, EdgeSet edgeSet, int italicSlant) {
        this.xOffsets = xOffsets;
        this.baselines = baselines;
        this.edgeSet = edgeSet;
        this.italicSlant = italicSlant;
    }

    private Path makePath(int glyphIndex) {
        Path path = new Path();
        byte[] e = edgeSet.edges;
        int grid = edgeSet.gridSize;
        int base = baselines[glyphIndex] * grid / 1000;
        int p = edgeSet.indexes[glyphIndex];
        int end = edgeSet.indexes[glyphIndex + 1];
        while (p < end) {
            int n = e[p++] & 0xff;
            for (int i = 0; i < n && p + 1 < end; i++, p += 2) {
                float y = (e[p + 1] & 0xff) - base;
                float x = (e[p] & 0xff) + y * italicSlant / 100f;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
        }
        return path;
    }

    /**
     * Fills the glyph at size pixels per em, through baseTransform (in 1/100), into glyph.bitmap.
     */
    void fillGlyph(GlyphObj glyph, int glyphIndex, int size, int[] baseTransform, int color) {
        float f = (float) size / edgeSet.gridSize;
        Matrix matrix = new Matrix();
        matrix.setValues(new float[] {baseTransform[0] * f / 100f, -f * baseTransform[2] / 100f, 0,
            baseTransform[1] * f / 100f, -f * baseTransform[3] / 100f, 0, 0, 0, 1});
        Path path = makePath(glyphIndex);
        path.transform(matrix);
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        Rect rect = new Rect();
        bounds.roundOut(rect);
        glyph.xOffset = rect.left < 0 ? rect.left : 0;
        glyph.baseline = -rect.top;
        path.offset(-glyph.xOffset, glyph.baseline);
        glyph.width = Math.max(rect.right - glyph.xOffset, 1);
        glyph.height = Math.max(rect.bottom - rect.top, 1);
        Bitmap bitmap = Bitmap.createBitmap(glyph.width, glyph.height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff000000 | color);
        new Canvas(bitmap).drawPath(path, paint);
        glyph.bitmap = bitmap;
    }
}
