/*
 * Rasterises one character of a font into a bitmap whose alpha is the glyph's coverage and whose
 * colour is the given colour, and records its width, height, baseline and left offset. Fonts whose
 * getFontSrc() is 2 go to rgxFont.fillGlyph, which fills this object itself. Other fonts take the
 * glyph's GeneralPath, scale and flip it with the font's base transform, and draw it black on
 * white into the shared RenderComps bitmap or a larger temporary one. The drawn pixels are then
 * turned into alpha. Any exception leaves an empty glyph.
 */
package com.qo.android.am.pdflib.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.qo.android.am.pdflib.pdf.GfxFont;

public class GlyphObj {
    public Bitmap bitmap;
    public int height;
    /**
     * Rows from the bitmap's top down to the glyph origin; in the path branch it is minus the top
     * of the transformed outline, so an outline rising 10 pixels above the origin gets 10.
     */
    public int baseline;
    public int width;

    /**
     * In the path branch this is the outline's left edge when that edge lies left of the origin,
     * else 0, so it is never positive; the outline is shifted right by its size.
     */
    public int xOffset;

    public GlyphObj(FontObj fontObj, int charCode, int size, int color, RenderComps renderComps) {
        Bitmap bitmap;
        Paint paint;
        int[] pixels;
        GfxFont gfxFont = fontObj.gfxFont;
        try {
            if (gfxFont.getFontSrc() == 2) {
                RgxFont rgxFont = gfxFont.rgxFont;
                // Only codes below 256 are looked up here; a larger code, or a glyph whose range
                // in edgeSet.indexes is empty, returns with a null bitmap and zero metrics.
                if (charCode < 256) {
                    int glyphIndex = gfxFont.charToGlyphTable[charCode];
                    if (rgxFont.edgeSet.indexes[glyphIndex + 1] - rgxFont.edgeSet.indexes[glyphIndex] != 0) {
                        rgxFont.fillGlyph(this, glyphIndex, Math.max(size, 1), fontObj.baseTransform, color);
                        return;
                    }
                    return;
                }
                return;
            }
            // A code past the end of the glyph table or a null outline also leaves the glyph
            // empty, without an exception.
            if (gfxFont.charToGlyphTable != null && charCode < gfxFont.charToGlyphTable.length) {
                int glyphBoxHeight = gfxFont.glyphBoxHeight;
                GeneralPath generalPath = (GeneralPath) gfxFont.glyphs.elementAt(gfxFont.charToGlyphTable[charCode]);
                if (generalPath != null) {
                    int[] baseTransform = fontObj.baseTransform;
                    // f maps glyph-box units to pixels: size 24 with glyphBoxHeight 1000 gives
                    // 0.024. The baseTransform entries are divided by 100, and the y column is
                    // negated so the outline's upward y runs downward in the bitmap; the
                    // translation stays zero.
                    float f = (float) size / glyphBoxHeight;
                    Matrix matrix = new Matrix();
                    float[] values = new float[9];
                    values[0] = baseTransform[0] * f / 100.0f;
                    values[3] = baseTransform[1] * f / 100.0f;
                    values[1] = -f * baseTransform[2] / 100.0f;
                    values[4] = -f * baseTransform[3] / 100.0f;
                    values[8] = 1.0f;
                    matrix.setValues(values);
                    Path path = new Path();
                    RectF rectF = new RectF();
                    generalPath.path.transform(matrix, path);
                    path.computeBounds(rectF, false);
                    Rect rect = new Rect();
                    rectF.roundOut(rect);
                    // Example: bounds left -2, top -10, right 8, bottom 3 give xOffset -2 and
                    // baseline 10; after the shift the bounds are 0, 0, 10, 13, so width is 10 and
                    // height 13. A positive left edge is kept as blank margin inside the width.
                    this.xOffset = rect.left < 0 ? rect.left : 0;
                    this.baseline = -rect.top;
                    path.offset(-this.xOffset, this.baseline);
                    path.computeBounds(rectF, false);
                    rectF.roundOut(rect);
                    this.width = rect.right;
                    this.height = rect.bottom;
                    Canvas canvas = renderComps.canvas;
                    Paint compsPaint = renderComps.paint;
                    Bitmap compsBitmap = renderComps.bitmap;
                    int[] scratchpad = renderComps.scratchpad;
                    // The shared RenderComps bitmap, canvas and scratch array are reused when the
                    // glyph fits in them; otherwise a bitmap, canvas and pixel array of exactly
                    // the glyph size are made for this call only, while the shared paint is still
                    // used.
                    if (this.width > compsBitmap.getWidth() || this.height > compsBitmap.getHeight()) {
                        Bitmap createBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
                        Canvas largerCanvas = new Canvas(createBitmap);
                        int[] largerScratchpad = new int[this.width * this.height];
                        bitmap = createBitmap;
                        pixels = largerScratchpad;
                        paint = compsPaint;
                        canvas = largerCanvas;
                    } else {
                        bitmap = compsBitmap;
                        paint = compsPaint;
                        pixels = scratchpad;
                    }
                    // The whole canvas is cleared to white first, so nothing left from an earlier
                    // glyph in the shared bitmap can get into the top-left width-by-height region
                    // copied below.
                    canvas.drawColor(-1);
                    paint.setColor(-16777216);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    canvas.drawPath(path, paint);
                    bitmap.getPixels(pixels, 0, this.width, 0, 0, this.width, this.height);
                    // Only the inverted low byte survives the shift. A white pixel 0xFFFFFFFF
                    // becomes 0, leaving just color with alpha 0. A black pixel 0xFF000000 inverts
                    // to 0x00FFFFFF, which shifts to 0xFF000000, giving full alpha plus color.
                    for (int row = 0; row < this.height; row++) {
                        int rowStart = this.width * row;
                        for (int col = 0; col < this.width; col++) {
                            // the inverted coverage of the black-on-white rendering becomes the alpha
                            pixels[rowStart + col] = (~pixels[rowStart + col] << 24) + color;
                        }
                    }
                    // The pixels are copied into a new bitmap, so later glyphs that reuse the
                    // shared scratch array do not change this one.
                    this.bitmap = Bitmap.createBitmap(pixels, this.width, this.height, Bitmap.Config.ARGB_8888);
                }
            }
        } catch (Exception e) {
            // Any failure resets the glyph to empty, so callers get a null bitmap and zero metrics
            // instead of an exception.
            this.bitmap = null;
            this.width = 0;
            this.height = 0;
            this.baseline = 0;
            this.xOffset = 0;
        }
    }

    /**
     * Wraps a bitmap that is already rendered, together with its metrics, and draws nothing.
     */
    public GlyphObj(Bitmap bitmap, int width, int height, int baseline, int xOffset) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.baseline = baseline;
        this.xOffset = xOffset;
    }
}
