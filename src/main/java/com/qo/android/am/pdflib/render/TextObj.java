/*
 * Collects a run of characters, their glyph codes and user-space positions, then draws them onto
 * an Android Canvas. Callers fill the buffers with addChar or addStringFast, and finish widens the
 * bounding box to the pen position after the last character. render maps the stored points to
 * device space, sets the clip, and draws each glyph in a way chosen by the font's source value:
 * cached or freshly made glyph bitmaps and filled outlines for sources 1 and 2, Type 3 bitmaps for
 * source 3, and plain drawText for source 4. TextObjs created with equal font parameters share one
 * FontObj, and with it one glyph cache, through the caller's fontTable.
 */
package com.qo.android.am.pdflib.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.qo.android.am.pdflib.pdf.GfxFont;

import java.util.Hashtable;

public class TextObj extends RenderObj {
    /**
     * Starting capacity of text and glyphBuf. xyUserPts starts at twice this size because each
     * glyph stores an x and a y.
     */
    private static final int TO_INITIALARRAYSIZE = 16;
    /**
     * textArraySize and glyphArraySize count the used entries and grow together in both add
     * methods. arrayCapacity is the shared length of text and glyphBuf.
     */
    private int textArraySize = 0;
    private int glyphArraySize = 0;
    private int arrayCapacity = TO_INITIALARRAYSIZE;

    public FontObj fontObj;
    public char[] text;
    /**
     * Six ints. render writes entries 0 and 3 with the current scale and hands the array to
     * fontObj; the other entries stay 0.
     */
    public int[] transform;
    /**
     * finish has special branches for 0, 90, 180 and 270; any other value takes the general padded
     * branch.
     */
    public int direction;

    private char[] glyphBuf;
    /**
     * Interleaved pairs: glyph n has x at index 2n and y at index 2n + 1.
     */
    private int[] xyUserPts;

    // Device-space glyph positions, computed in render()
    private int[] xyDevPts;

    /**
     * Looks up the shared FontObj by a hash of the font parameters and creates and stores one only
     * when none is found. Later TextObjs with the same hash reuse its glyph cache.
     */
    public TextObj(XYRect rect, int color, int fontSize,
                   int fontFamilyDefault, int fontStyleDefault, int fontFlagsDefault,
                   int systemFontDefault, int styleFlagsDefault,
                   int direction, GfxFont which, Hashtable<Integer,Object> fontTable) {

        super(rect, color, null, null, null);
        this.transform = new int[6];
        this.text = new char[TO_INITIALARRAYSIZE];
        this.glyphBuf = new char[TO_INITIALARRAYSIZE];
        this.xyUserPts = new int[2 * TO_INITIALARRAYSIZE];
        this.direction = direction;

        int hashCode = FontObj.makeHashCode(fontSize, color, fontFamilyDefault, fontStyleDefault,
                fontFlagsDefault, systemFontDefault, styleFlagsDefault, which);

        fontObj = (FontObj) fontTable.get(hashCode);
        if (fontObj == null) {
            fontObj = new FontObj(fontSize, color, fontFamilyDefault, fontStyleDefault,
                    fontFlagsDefault, systemFontDefault, styleFlagsDefault, which, hashCode);
            fontTable.put(hashCode, fontObj);
        }
    }

    /**
     * Takes its color from fontObj. direction stays 0, so finish treats the run as horizontal.
     */
    public TextObj(XYRect rect, FontObj fontObj) {
        super(rect, fontObj.color, null, null, null);
        this.transform = new int[6];
        this.text = new char[TO_INITIALARRAYSIZE];
        this.glyphBuf = new char[TO_INITIALARRAYSIZE];
        this.xyUserPts = new int[2 * TO_INITIALARRAYSIZE];
        this.fontObj = fontObj;
    }

    /**
     * Adds 72 for this class's own fields, then length times element size plus 16 for each array.
     * The points term is counted twice. At the initial capacity this gives 72 + 48 + 48 + (32*4 +
     * 16) * 2 = 456 bytes on top of the superclass size.
     */
    @Override
    public int getObjSize() {
        int objsize = super.getObjSize();

        objsize += 72;

        objsize += (text.length * 2) + 16;
        objsize += (glyphBuf.length * 2) + 16;
        objsize += ((xyUserPts.length * 4) + 16) * 2;

        return objsize;
    }

    /**
     * Returns a copy of only the used part, so callers cannot change the internal buffer.
     */
    public char[] getStringBuffer() {
        char[] strbuf = new char[textArraySize];
        System.arraycopy(text, 0, strbuf, 0, textArraySize);
        return strbuf;
    }

    public char[] getGlyphBuffer() {
        char[] glyphbuf = new char[glyphArraySize];
        System.arraycopy(glyphBuf, 0, glyphbuf, 0, glyphArraySize);
        return glyphbuf;
    }

    public int[] getXYUserPts() {
        int a_end = glyphArraySize * 2;
        int[] xypts = new int[a_end];
        System.arraycopy(xyUserPts, 0, xypts, 0, a_end);
        return xypts;
    }

    public int getColor() {
        return color;
    }

    public int getFontSize() {
        return fontObj.fontSize;
    }

    /**
     * When either count reaches capacity, all three buffers double, for example from 16 to 32
     * characters and from 32 to 64 ints. p_ptr is still valid after growth because glyphArraySize
     * has not changed yet.
     */
    public void addChar(char ch, char glyph, int x, int y) {
        int p_ptr = (glyphArraySize * 2);

        if (textArraySize == arrayCapacity || glyphArraySize == arrayCapacity) {
            arrayCapacity = 2 * arrayCapacity;
            // grow text
            char[] newTxtBuf = new char[arrayCapacity];
            System.arraycopy(text, 0, newTxtBuf, 0, textArraySize);
            text = newTxtBuf;

            // grow glyphs
            char[] newGlyphBuf = new char[arrayCapacity];
            System.arraycopy(glyphBuf, 0, newGlyphBuf, 0, glyphArraySize);
            glyphBuf = newGlyphBuf;

            int[] newXYPtsBuf = new int[2 * arrayCapacity];
            System.arraycopy(xyUserPts, 0, newXYPtsBuf, 0, p_ptr);
            xyUserPts = newXYPtsBuf;
        }

        text[textArraySize++] = ch;
        glyphBuf[glyphArraySize] = glyph;

        xyUserPts[p_ptr] = x;
        xyUserPts[p_ptr + 1] = y;
        glyphArraySize++;
    }

    /**
     * Grows the buffers to exactly the needed size instead of doubling them. For example, 10 used,
     * len 20 and capacity 16 give a capacity of 30 and 60 point ints. str and glyphStr must hold
     * len entries, and xyPts must hold 2 * len.
     */
    public void addStringFast(char[] str, char[] glyphStr, int[] xyPts, int len) {
        int p_ptr = (glyphArraySize * 2);

        if ((textArraySize + len) > arrayCapacity
                || (glyphArraySize + len) > arrayCapacity) {
            // size the new buffers from the larger of the two used sizes
            if (textArraySize >= glyphArraySize)
                arrayCapacity = textArraySize + len;
            else
                arrayCapacity = glyphArraySize + len;

            // grow text
            char[] newTxtBuf = new char[arrayCapacity];
            System.arraycopy(text, 0, newTxtBuf, 0, textArraySize);
            text = newTxtBuf;

            // grow glyphs
            char[] newGlyphBuf = new char[arrayCapacity];
            System.arraycopy(glyphBuf, 0, newGlyphBuf, 0, glyphArraySize);
            glyphBuf = newGlyphBuf;

            int[] newXYPtsBuf = new int[2 * arrayCapacity];
            System.arraycopy(xyUserPts, 0, newXYPtsBuf, 0, p_ptr);
            xyUserPts = newXYPtsBuf;
        }

        System.arraycopy(str, 0, text, textArraySize, len);
        textArraySize += len;
        System.arraycopy(glyphStr, 0, glyphBuf, glyphArraySize, len);
        System.arraycopy(xyPts, 0, xyUserPts, p_ptr, len * 2);
        glyphArraySize += len;
    }

    /**
     * Extends userBBox to the pen position after the run; the +1 keeps both ends inclusive. For
     * direction 0 with x 100 and nextX 150, width becomes 51.
     */
    public void finish(int nextX, int nextY) {
        // update user bBox
        if (direction == 0) {
            userBBox.width = nextX - userBBox.x + 1;
        } else if (direction == 90) {
            userBBox.height = nextY - userBBox.y + 1;
        } else if (direction == 180) {
            // The text runs leftward, so the right edge x + width is kept. With x 100, width 20
            // and nextX 60, width becomes 120 - 60 + 1 = 61 and x becomes 60.
            userBBox.width = userBBox.x + userBBox.width - nextX + 1;
            userBBox.x = nextX;
        } else if (direction == 270) {
            userBBox.height = userBBox.y + userBBox.height - nextY + 1;
            userBBox.y = nextY;
        } else {
            // Rotated runs get a margin of 10 on the growing side, or 20 when the box is moved
            // back past its start.
            if (nextX > userBBox.x)
                userBBox.width = nextX - userBBox.x + 10;
            else {
                int width_copy = userBBox.x;
                userBBox.x = nextX - userBBox.width - 10;
                userBBox.width = width_copy + userBBox.width -
                        (nextX - userBBox.width) + 20;
            }
            if (nextY > userBBox.y + userBBox.height)
                userBBox.height = nextY - userBBox.y + 10;
            else {
                int height_copy = userBBox.y;
                userBBox.y = nextY - userBBox.height - 10;
                userBBox.height = height_copy + userBBox.height -
                        (nextY - userBBox.height) + 20;
            }
        }
    }


    @Override
    public void render(RenderComps rc, RenderComps wrc) {
        // A lock must be taken on wrc prior to subclass render() code
        //  if the underlying Canvas is involved.

        synchronized (wrc) {
            RectF drawBounds = rc.clipRect.getRectF();

            // Device-space data is rebuilt when this object has none yet or when the render
            // components' hash differs from the one it was prepared with.
            if (devInfo == null || devInfo.hash != rc.hash)
                super.prepare(rc);

            // Returns before canvas.save, so no save/restore pair is left open.
            if (!RectF.intersects(drawBounds, devInfo.devBBox))
                return;

            // Bit 0 of devInfo.state marks that the device points and the soft mask are ready for
            // this devInfo; it is set only after both steps run.
            if ((devInfo.state & 1) == 0) {
                if (xyDevPts == null)
                    xyDevPts = new int[2 * glyphArraySize];

                int devPt = 0;
                int ptScaleNumerator = rc.scaleNumerator;
                int ptScaleDenominator = rc.scaleDenominator;
                int ptScaleTranslateX = rc.translateX;
                int ptScaleTranslateY = rc.translateY;
                for (int n = 0; n < glyphArraySize; n++) {
                    // Multiplying before dividing keeps integer precision. With numerator 3,
                    // denominator 2, user x 101 and translate 10, the result is 10 + 303 / 2 =
                    // 161.
                    xyDevPts[devPt] = ptScaleTranslateX +
                            ptScaleNumerator * xyUserPts[devPt] / ptScaleDenominator;
                    devPt++;

                    xyDevPts[devPt] = ptScaleTranslateY +
                            ptScaleNumerator * xyUserPts[devPt] / ptScaleDenominator;
                    devPt++;
                }

                // Prepare the soft mask for these glyphs as an image.
                if (extraParms != null && extraParms.softMaskObj != null)
                    extraParms.softMaskObj.prepareImage(null);

                devInfo.state |= 1;
            }

            // The scale is expressed in ten-thousandths before conversion, so 3/2 becomes 15000.
            transform[0] = transform[3] = Fixed32.tenThouToFP(rc.scaleNumerator * 10000 / rc.scaleDenominator);
            fontObj.transform = transform;
            int fontSrc = fontObj.gfxFont.getFontSrc();

            Canvas canvas = rc.canvas;
            Paint paint = rc.paint;
            paint.setAntiAlias(true);
            paint.setXfermode(null);
            paint.setPathEffect(null);
            paint.setAlpha(0xff);
            if (extraParms != null)
                setPaintExtraParms(paint, rc);

            paint.setStyle(Paint.Style.FILL);

            canvas.save();

            Rect dstRect = new Rect();

            // do NOT modify 'fg'
            int fg;
            // backColor -1 selects normal color: Type 3 fonts use fontObj.color and all others use
            // this object's color. Any other mode forces foreColor with the alpha bits masked off.
            if (rc.colorMode.backColor == -1)  // color
                fg = (fontSrc == 3) ? fontObj.color : color;
            else
                fg = rc.colorMode.foreColor & 0xffffff;

            // Set the clip.
            if (userClipBox != null || userClipPath != null) {
                // Applies the same mapping as the device points, but in float: scale first, then
                // translate. Both clips are undone by canvas.restore at the end.
                float ptScale = (float) rc.scaleNumerator / rc.scaleDenominator;
                Matrix pathScaleMatrix = new Matrix();
                pathScaleMatrix.setScale(ptScale, ptScale);
                pathScaleMatrix.postTranslate(rc.translateX, rc.translateY);

                if (userClipBox != null) {
                    RectF clipBox = userClipBox.getRectF();
                    clipBox.left = clipBox.left * ptScale + rc.translateX;
                    clipBox.top = clipBox.top * ptScale + rc.translateY;
                    clipBox.right = clipBox.right * ptScale + rc.translateX;
                    clipBox.bottom = clipBox.bottom * ptScale + rc.translateY;
                    canvas.clipRect(clipBox);
                }

                if (userClipPath != null) {
                    Path clipPath = new Path();
                    userClipPath.path.transform(pathScaleMatrix, clipPath);
                    canvas.clipPath(clipPath);
                }
            }

            // RGX font type
            if (fontSrc == 1 || fontSrc == 2) {
                int fontHeight;
                // The height treats transform entries as ten-thousandths and rounds to the nearest
                // value: size 12 with entry 15000 gives (180000 + 5000) / 10000 = 18.
                if (fontObj.transform[3] != 0)
                    fontHeight = (fontObj.fontSize * fontObj.transform[3] + 5000) / 10000;
                else {
                    fontHeight = (fontObj.fontSize * fontObj.transform[1] + 5000) / 10000;
                }

                // A negative height is made positive, and 0 becomes 1, so glyphs are never built
                // at height 0.
                if (fontHeight < 1) {
                    if (fontHeight < 0)
                        fontHeight = -fontHeight;
                    else
                        fontHeight = 1;
                }


                // Cached glyphs were built for one pixel height, so a new height clears them.
                if (fontObj.fontPixHeight != fontHeight) {
                    // different font pixHeight; dispose stocks
                    fontObj.clearGlyphCache();

                    fontObj.fontPixHeight = fontHeight;
                }

                // Culls glyphs horizontally only, using fontHeight as the glyph's extent; vertical
                // clipping is left to the canvas.
                int clipX1 = rc.clipRect.x;
                int clipX2 = clipX1 + rc.clipRect.width;
                int devPt = 0;

                for (int n = 0; n < glyphArraySize; n++) {
                    char ch = glyphBuf[n];

                    int x = xyDevPts[devPt++];
                    int y = xyDevPts[devPt++];

                    if (x + fontHeight <= clipX1 || x - fontHeight >= clipX2)
                        continue;

                    GlyphObj g;
                    // Codes 256 and above are never cached. Below 75 pixels, a bitmap glyph is
                    // built and cached for codes under 256. Larger glyphs are drawn on every call
                    // without caching, as a filled outline or a fresh bitmap.
                    if (ch >= 256 || fontObj.glyphObjs[ch] == null) {
                        if (fontHeight < 75) {
                            g = new GlyphObj(fontObj, ch, fontHeight, fg, wrc);
                            if (ch < 256)
                                fontObj.glyphObjs[ch] = g;
                        } else if (fontObj.gfxFont.rgxFont == null) {
                            // Large glyph without an RGX font: fill its outline path
                            GfxFont gfxFont = fontObj.gfxFont;
                            GeneralPath glyphPath =
                                    (GeneralPath) gfxFont.glyphs.elementAt(gfxFont.charToGlyphTable[ch]);
                            if (glyphPath != null && glyphPath.path != null) {
                                int[] baseTransform = fontObj.baseTransform;
                                Matrix glyphMatrix = new Matrix();
                                float[] values = new float[9];
                                // In Android's Matrix value order, index 0 is the x scale, 1 the x
                                // skew, 3 the y skew, 4 the y scale and 8 the perspective term.
                                // The y terms are negated to flip the outline. With baseTransform
                                // 100,0,0,100, height 40 and box height 1000, the values become
                                // 0.04 and -0.04.
                                float glyphScale = (float) fontHeight / gfxFont.glyphBoxHeight;
                                values[0] = baseTransform[0] * glyphScale / 100.0F;
                                values[3] = baseTransform[1] * glyphScale / 100.0F;
                                values[1] = -glyphScale * baseTransform[2] / 100.0F;
                                values[4] = -glyphScale * baseTransform[3] / 100.0F;
                                values[8] = 1.0F;
                                glyphMatrix.setValues(values);
                                Path glyphOutline = new Path();
                                glyphPath.path.transform(glyphMatrix, glyphOutline);
                                glyphOutline.offset(x, y);
                                // Forces full alpha, because fg carries only RGB bits.
                                paint.setColor(0xff000000 | fg);
                                paint.setStyle(Paint.Style.FILL);
                                paint.setAntiAlias(true);
                                canvas.drawPath(glyphOutline, paint);
                            }
                            continue;
                        } else {
                            g = new GlyphObj(fontObj, ch, fontHeight, fg, wrc);
                            if (g.bitmap != null) {
                                // The glyph's baseline offset places it so that y lies on the
                                // baseline.
                                dstRect.left = g.xOffset + x;
                                dstRect.top = y - g.baseline;
                                dstRect.right = dstRect.left + g.width;
                                dstRect.bottom = dstRect.top + g.height;
                                canvas.drawBitmap(g.bitmap, null, dstRect, paint);
                            }
                            continue;
                        }
                    } else {
                        g = fontObj.glyphObjs[ch];
                    }

                    if (g.bitmap != null) {
                        dstRect.left = x + g.xOffset;
                        dstRect.top = y - g.baseline;
                        dstRect.right = dstRect.left + g.width;
                        dstRect.bottom = dstRect.top + g.height;
                        canvas.drawBitmap(g.bitmap, null, dstRect, paint);
                    }
                }
            } else if (fontSrc == 3) {
                int fontHeight;
                if (fontObj.transform[3] != 0)
                    fontHeight = (fontObj.fontSize * fontObj.transform[3] + 5000) / 10000;
                else
                    fontHeight = (fontObj.fontSize * fontObj.transform[1] + 5000) / 10000;

                if (fontHeight < 1) {
                    if (fontHeight < 0)
                        fontHeight = -fontHeight;
                    else
                        fontHeight = 1;
                }

                if (fontObj.fontPixHeight != fontHeight) {
                    // different font pixHeight; dispose stocks
                    fontObj.clearGlyphCache();
                    fontObj.fontPixHeight = fontHeight;
                }

                // Make all the glyph bitmaps.
                fontObj.makeType3Bitmaps(glyphBuf, glyphArraySize, wrc, fg);

                int devPt = 0;
                for (int n = 0; n < glyphArraySize; n++) {
                    char ch = glyphBuf[n];
                    int x = xyDevPts[devPt++];
                    int y = xyDevPts[devPt++];

                    if (ch >= 256)
                        continue;

                    GlyphObj g = fontObj.glyphObjs[ch];
                    if (g != null) {
                        if (g.bitmap != null) {
                            dstRect.left = g.xOffset + x;
                            dstRect.top = y - g.baseline;
                            dstRect.right = dstRect.left + g.width;
                            dstRect.bottom = dstRect.top + g.height;
                            canvas.drawBitmap(g.bitmap, null, dstRect, paint);
                        }
                    }
                }
            } else if (fontSrc == 4) {
                int fontHeight;
                if (fontObj.transform[3] != 0)
                    fontHeight = (fontObj.fontSize * fontObj.transform[3] + 5000) / 10000;
                else
                    fontHeight = (fontObj.fontSize * fontObj.transform[1] + 5000) / 10000;

                if (fontHeight < 1) {
                    if (fontHeight < 0)
                        fontHeight = -fontHeight;
                    else
                        fontHeight = 1;
                }

                // System font: draw each character as text
                paint.setColor(0xff000000 | fg);
                // Draws from text, not glyphBuf, one character at each position. The typeface and
                // size stay set on the shared paint after this call.
                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextSize(fontHeight);
                int devPt = 0;
                for (int n = 0; n < glyphArraySize; n++) {
                    int x = xyDevPts[devPt++];
                    int y = xyDevPts[devPt++];
                    canvas.drawText(text, n, 1, x, y, paint);
                }
            }
            // Null clip.
            canvas.restore();
        }
    }

    @Override
    public String toString() {
        // Uses only the filled part of text.
        return new String(text, 0, textArraySize);
    }
}
