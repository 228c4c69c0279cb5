/*
 * Draws one page image into its device bounding box on the RenderComps canvas. render first
 * refreshes the device info when it is missing or out of date, and skips everything when the box
 * misses the clip rect. It then builds a matrix from the stored transform or from the
 * rotation/mirror code, applies the clip path and clip box, and draws the bitmap. With a soft
 * mask, image and mask are drawn into small strips and merged pixel by pixel. Images that are not
 * loaded get a placeholder, chosen by the IF_FAILEDLOAD bit in flags. clearBitmaps drops the
 * decoded bitmaps, and isLoaded reports false afterwards.
 */
package com.qo.android.am.pdflib.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.qo.android.am.pdflib.pdf.EncImageObj;

public class ImageObj extends RenderObj {
    /**
     * Bit in flags that selects the failed-load placeholder instead of the plain fill when no
     * bitmap is available.
     */
    public static final int IF_FAILEDLOAD = 1;
    /**
     * The RM_ codes are compared with encImgObj.rotationMirror: RM_OTHER uses the full stored
     * transform, the others a rotation or mirror fitted to the device box, and RM_NONE or an
     * unlisted value keeps the identity.
     */
    public static final int RM_MIRHOR = 4;
    public static final int RM_MIRVERT = 3;
    public static final int RM_NONE = 0;
    public static final int RM_OTHER = 5;
    public static final int RM_ROT270 = 2;
    public static final int RM_ROT90 = 1;
    public EncImageObj encImgObj;
    private int ulx;
    private int uly;
    /**
     * Copy of the six transform values with the third and fourth negated so y runs downward;
     * render reads it only for RM_OTHER images, dividing each entry by 100.
     */
    private float[] transform = new float[6];
    public byte flags = 0;
    public EncodedImage scaledImg = null;

    public ImageObj(XYRect bBox, int ulx, int uly, EncImageObj encImageObj, int[] transformValues, XYRect clipBox, GeneralPath clipPath, ImageObj softMask) {
        super(bBox, -65536, clipBox, clipPath, softMask);
        this.ulx = ulx;
        this.uly = uly;
        this.encImgObj = encImageObj;
        this.transform[0] = transformValues[0];
        this.transform[1] = transformValues[1];
        this.transform[2] = -transformValues[2];
        this.transform[3] = -transformValues[3];
        this.transform[4] = transformValues[4];
        this.transform[5] = transformValues[5];
    }

    /**
     * True only when both encImgObj and its encImg are present.
     */
    private boolean isLoaded() {
        return (this.encImgObj == null || this.encImgObj.encImg == null) ? false : true;
    }

    @Override
    public void clearBitmaps() {
        super.clearBitmaps();
        if (this.encImgObj != null && this.encImgObj.encImg != null) {
            this.encImgObj.encImg.clearBitmap();
            this.encImgObj.encImg = null;
        }
        if (this.scaledImg != null) {
            this.scaledImg.clearBitmap();
            this.scaledImg = null;
        }
    }

    public int getImageSize() {
        // With no encoded image object the size is 0.
        if (this.encImgObj != null) {
            return this.encImgObj.getImageSize();
        }
        return 0;
    }

    @Override
    public int getObjSize() {
        // Adds a fixed amount to the base object's size.
        return super.getObjSize() + 89 + 5000;
    }

    /**
     * Does nothing in this class; render calls it with a null observer.
     */
    public void prepareImage(PDFObserver observer) {
    }

    @Override
    public void render(RenderComps renderComps, RenderComps renderComps2) {
        RectF clipRectF = renderComps.clipRect.getRectF();
        // Device info is rebuilt when it is missing or its hash differs from the RenderComps hash,
        // so devBBox matches the current rendering before it is tested.
        if (this.devInfo == null || this.devInfo.hash != renderComps.hash) {
            super.prepare(renderComps);
        }
        // When the device box misses the clip rect, nothing is drawn and the canvas is not
        // touched.
        if (RectF.intersects(clipRectF, this.devInfo.devBBox)) {
            // Bit 1 of devInfo.state records that prepareImage ran for this device info; it runs
            // again only while the image is loaded and either that bit is clear or no scaled image
            // exists.
            if (isLoaded() && (this.scaledImg == null || (this.devInfo.state & 1) == 0)) {
                prepareImage(null);
                this.devInfo.state |= 1;
            }
            RectF devBBox = this.devInfo.devBBox;
            RectF userClip = null;
            Path clipPath = null;
            Canvas canvas = renderComps.canvas;
            Paint paint = renderComps.paint;
            // The paint comes from RenderComps, so the transfer mode, path effect and alpha are
            // reset before any extra parameters are applied on top.
            paint.setXfermode(null);
            paint.setPathEffect(null);
            paint.setAlpha(255);
            paint.setAntiAlias(true);
            if (this.extraParms != null) {
                setPaintExtraParms(paint, renderComps);
            }
            // The save keeps the clip calls below from outlasting this object; the matching
            // restore runs after the catch, even when drawing throws.
            canvas.save();
            try {
                if (this.encImgObj.encImg != null && this.encImgObj.encImg.getBitmap() != null) {
                    // Scale is numerator over denominator, e.g. 3 over 2 gives 1.5, and it is
                    // applied together with translateX and translateY to move user units to device
                    // units.
                    float scale = (float) renderComps.scaleNumerator / renderComps.scaleDenominator;
                    Matrix orientMatrix = new Matrix();
                    Matrix imageMatrix = new Matrix();
                    // For RM_OTHER, each column is divided by the encoded width or height, so
                    // image pixels map onto the unit square before the transform, the scale and
                    // the ulx/uly offset are applied. Example: transform[0] 20000, encWidth 100
                    // and scale 1 give 2 device pixels per image pixel.
                    if (this.encImgObj.rotationMirror == RM_OTHER) {
                        float[] values = new float[9];
                        values[0] = this.transform[0] / 100.0f / this.encImgObj.encWidth * scale;
                        values[3] = this.transform[1] / 100.0f / this.encImgObj.encWidth * scale;
                        values[1] = this.transform[2] / 100.0f / this.encImgObj.encHeight * scale;
                        values[4] = this.transform[3] / 100.0f / this.encImgObj.encHeight * scale;
                        values[2] = this.ulx * scale + renderComps.translateX;
                        values[5] = this.uly * scale + renderComps.translateY;
                        values[8] = 1.0f;
                        imageMatrix.setValues(values);
                    } else {
                        // Rotation and mirroring are about the origin. mapRect then gives the
                        // bounds of the turned image; e.g. 100 by 50 rotated 90 degrees gives left
                        // -50, top 0, right 0, bottom 100. setRectToRect stretches those bounds
                        // onto devBBox, and preConcat applies the orientation first.
                        if (this.encImgObj.rotationMirror == RM_ROT90) {
                            orientMatrix.setRotate(90.0f);
                        } else if (this.encImgObj.rotationMirror == RM_ROT270) {
                            orientMatrix.setRotate(270.0f);
                        } else if (this.encImgObj.rotationMirror == RM_MIRVERT) {
                            orientMatrix.setScale(1.0f, -1.0f);
                        } else if (this.encImgObj.rotationMirror == RM_MIRHOR) {
                            orientMatrix.setScale(-1.0f, 1.0f);
                        }
                        RectF imageRect = new RectF(0.0f, 0.0f, this.encImgObj.encWidth, this.encImgObj.encHeight);
                        orientMatrix.mapRect(imageRect);
                        imageMatrix.setRectToRect(imageRect, devBBox, Matrix.ScaleToFit.FILL);
                        imageMatrix.preConcat(orientMatrix);
                    }
                    // The clip box is mapped to device units the same way as the image origin:
                    // scale, then add the translation.
                    if (this.userClipBox != null) {
                        userClip = this.userClipBox.getRectF();
                        userClip.left = userClip.left * scale + renderComps.translateX;
                        userClip.top = userClip.top * scale + renderComps.translateY;
                        userClip.right = userClip.right * scale + renderComps.translateX;
                        userClip.bottom = userClip.bottom * scale + renderComps.translateY;
                    }
                    if (this.userClipPath != null) {
                        clipPath = new Path();
                        Matrix clipMatrix = new Matrix();
                        // The translation is added after scaling, so it is not scaled itself.
                        clipMatrix.setScale(scale, scale);
                        clipMatrix.postTranslate(renderComps.translateX, renderComps.translateY);
                        this.userClipPath.path.transform(clipMatrix, clipPath);
                    }
                    ImageObj softMaskObj = getSoftMaskObj();
                    // The mask is always fitted onto devBBox with the same orientation matrix, so
                    // its pixels line up with the image's pixels in the strips.
                    if (softMaskObj != null && softMaskObj.encImgObj.encImg != null) {
                        EncImageObj maskImgObj = softMaskObj.encImgObj;
                        RectF maskRect = new RectF(0.0f, 0.0f, maskImgObj.encWidth, maskImgObj.encHeight);
                        orientMatrix.mapRect(maskRect);
                        Matrix maskMatrix = new Matrix();
                        maskMatrix.setRectToRect(maskRect, devBBox, Matrix.ScaleToFit.FILL);
                        maskMatrix.preConcat(orientMatrix);
                        // The drawn area is the device box cut to the clip rect and the clip box;
                        // if the clip box misses it, the area is emptied and nothing is drawn. The
                        // clip path still goes through the canvas clip.
                        RectF drawRectF = new RectF(devBBox);
                        drawRectF.intersect(clipRectF);
                        if (clipPath != null) {
                            canvas.clipPath(clipPath);
                        }
                        if (userClip != null) {
                            if (!drawRectF.intersect(userClip)) {
                                drawRectF.setEmpty();
                            }
                        }
                        Rect drawRect = new Rect();
                        // Rounding outward to whole pixels may grow the area by up to one pixel on
                        // each side.
                        drawRectF.roundOut(drawRect);
                        if (drawRect.right > drawRect.left && drawRect.bottom > drawRect.top) {
                            int stripWidth = drawRect.right - drawRect.left;
                            int totalHeight = drawRect.bottom - drawRect.top;
                            // image and mask are composed in strips of at most 8 rows
                            int stripHeight = Math.min(8, totalHeight);
                            Bitmap maskStrip = Bitmap.createBitmap(stripWidth, stripHeight, Bitmap.Config.ARGB_8888);
                            Canvas maskCanvas = new Canvas(maskStrip);
                            // Both strip canvases are translated so that the device point at the
                            // area's top-left lands at strip pixel (0, 0).
                            maskCanvas.translate(-drawRect.left, -drawRect.top);
                            Bitmap imageStrip = Bitmap.createBitmap(stripWidth, stripHeight, Bitmap.Config.ARGB_8888);
                            Canvas imageCanvas = new Canvas(imageStrip);
                            imageCanvas.translate(-drawRect.left, -drawRect.top);
                            Rect stripRect = new Rect(drawRect);
                            int[] maskRow = new int[stripWidth];
                            int[] imageRow = new int[stripWidth];
                            int allocatedHeight = stripHeight;
                            // Each pass draws the whole image and mask through a strip-sized
                            // window, merges them and then moves the window down by stripHeight.
                            // Example: height 20 gives strips of 8, 8 and 4 rows.
                            for (int stripTop = 0; stripTop < totalHeight; stripTop += stripHeight) {
                                stripHeight = Math.min(stripHeight, totalHeight - stripTop);
                                stripRect.top = drawRect.top + stripTop;
                                stripRect.bottom = stripRect.top + stripHeight;
                                // Only the last strip can be shorter. Its bitmaps are reallocated,
                                // and setMatrix replaces the accumulated translation with one
                                // aimed at this strip's top, since setBitmap does not keep the
                                // window in place.
                                if (allocatedHeight != stripHeight) {
                                    maskStrip.recycle();
                                    maskStrip = Bitmap.createBitmap(stripWidth, stripHeight, Bitmap.Config.ARGB_8888);
                                    maskCanvas.setBitmap(maskStrip);
                                    imageStrip.recycle();
                                    imageStrip = Bitmap.createBitmap(stripWidth, stripHeight, Bitmap.Config.ARGB_8888);
                                    imageCanvas.setBitmap(imageStrip);
                                    allocatedHeight = stripHeight;
                                    Matrix stripMatrix = new Matrix();
                                    stripMatrix.setTranslate(-drawRect.left, -stripRect.top);
                                    maskCanvas.setMatrix(stripMatrix);
                                    imageCanvas.setMatrix(stripMatrix);
                                }
                                // Strips are cleared to transparent so pixels from the previous
                                // window do not remain where this window's draw leaves gaps.
                                maskStrip.eraseColor(0);
                                imageStrip.eraseColor(0);
                                maskCanvas.drawBitmap(maskImgObj.encImg.getBitmap(), maskMatrix, new Paint());
                                imageCanvas.drawBitmap(this.encImgObj.encImg.getBitmap(), imageMatrix, new Paint());
                                for (int row = 0; row < stripHeight; row++) {
                                    maskStrip.getPixels(maskRow, 0, stripWidth, 0, row, stripWidth, 1);
                                    imageStrip.getPixels(imageRow, 0, stripWidth, 0, row, stripWidth, 1);
                                    for (int col = 0; col < stripWidth; col++) {
                                        // the mask's green channel becomes the image pixel's alpha
                                        int maskValue = maskRow[col] & 0xff00;
                                        // A fully green mask pixel leaves the image pixel as it
                                        // is, its own alpha included. Otherwise green moves into
                                        // the alpha byte and the RGB is kept: mask green 0x80
                                        // gives 0x8000, shifted to alpha 0x80.
                                        if (maskValue != 0xff00) {
                                            imageRow[col] = maskValue << 16 | imageRow[col] & 0xffffff;
                                        }
                                    }
                                    imageStrip.setPixels(imageRow, 0, stripWidth, 0, row, stripWidth, 1);
                                }
                                // The merged strip is copied into its own rows on the page canvas
                                // through the shared paint, within the clip path set earlier.
                                canvas.drawBitmap(imageStrip, null, stripRect, paint);
                                maskCanvas.translate(0.0f, -stripHeight);
                                imageCanvas.translate(0.0f, -stripHeight);
                            }
                            maskStrip.recycle();
                            imageStrip.recycle();
                        }
                    } else {
                        if (clipPath != null) {
                            canvas.clipPath(clipPath);
                        }
                        if (userClip != null) {
                            // Without a mask, the clip box is applied as a canvas clip instead of
                            // cutting the drawn area.
                            canvas.clipRect(userClip);
                        }
                        canvas.drawBitmap(this.encImgObj.encImg.getBitmap(), imageMatrix, paint);
                    }
                } else if ((this.flags & IF_FAILEDLOAD) == 0) {
                    paint.setColor(-3355444);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(devBBox, paint);
                } else {
                    // placeholder for an image that failed to load: white box crossed out in red
                    paint.setColor(-1);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(devBBox, paint);
                    // A one-pixel grey border is drawn around the white box before the diagonals.
                    paint.setColor(-7829368);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(1.0f);
                    canvas.drawRect(devBBox, paint);
                    paint.setColor(-65536);
                    // The diagonals start and end one pixel inside the corners.
                    canvas.drawLine(1.0f + devBBox.left, 1.0f + devBBox.top, devBBox.right - 1.0f,
                            devBBox.bottom - 1.0f, paint);
                    canvas.drawLine(1.0f + devBBox.left, devBBox.bottom - 1.0f, devBBox.right - 1.0f,
                            1.0f + devBBox.top, paint);
                }
            } catch (Exception e) {
            }
            canvas.restore();
        }
    }
}
