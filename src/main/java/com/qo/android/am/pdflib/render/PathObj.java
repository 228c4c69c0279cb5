package com.qo.android.am.pdflib.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.qo.android.am.pdflib.pdf.EncImageObj;

/**
 * This class represents a path object.
 */
public class PathObj extends RenderObj {
	public static final boolean SVGAVAILABLE = false;

	public short pathType; // Type of path (0, 1: filled; 2, 3: stroked).
	public float userLineWidth; // Line width.
	public short numSegments; // Number of path segments.
	public Path userPath;

	/**
	 * Constructor.
	 * 
	 * @param userBBox
	 *            Bounding box of the object in user space.
	 * @param objectColor
	 *            Object color (RGB).
	 * @param userLineWidth
	 *            Width of the line.
	 * @param userPath
	 *            The path to be rendered in this object.
	 * @param pathType
	 *            Filled or outlined.
	 * @param numSegments
	 *            Number of path segments.
	 * @param userClipBox
	 *            Clipping box in user space.
	 * @param userClipPath
	 *            Clipping path in user space.
	 * @param softMaskObj
	 *            Soft mask image, or null.
	 */
	public PathObj(XYRect userBBox, int objectColor, float userLineWidth, Path userPath, int pathType, int numSegments, XYRect userClipBox,
			GeneralPath userClipPath, ImageObj softMaskObj) {
		super(userBBox, objectColor, userClipBox, userClipPath, softMaskObj);

		this.userPath = userPath;
		this.pathType = (short) pathType;
		this.userLineWidth = userLineWidth;
		this.numSegments = (short) numSegments;
	}

	/**
	 * Gets the size of this object in bytes.
	 * 
	 * @return The size of the object.
	 */
	public int getObjSize() {
		int size = super.getObjSize();
		size += 4 + 4; // pathType + userLineWidth

		if (userPath != null) {
			size += numSegments * 4; // xy pair.
			size += 16;
		}
		return size;
	}

	/**
	 * Renders the object into the specified bitmap.
	 * 
	 * @param renderComps
	 *            The components (canvas, paint, scaling, translation, clip)
	 *            used for rendering.
	 * @param glyphRenderComps
	 *            The components used for rendering glyphs.
	 */
	@SuppressWarnings("unused")
	public void render(RenderComps renderComps, RenderComps glyphRenderComps) {
		// Device units per user unit, e.g. 400/600 = 0.667.
		final float scale = (float) renderComps.scaleNumerator / renderComps.scaleDenominator;
		final RectF clipRectF = renderComps.clipRect.getRectF();
		// The device box is recomputed only when the hash of scale and translation changes. A new
		// clip alone does not trigger it.
		if (devInfo == null || devInfo.hash != renderComps.hash) {
			prepare(renderComps);
		}

		// Only render if the bounding box intersects the clip box.
		if (RectF.intersects(clipRectF, devInfo.devBBox)) {
			RectF dBB = devInfo.devBBox;
			RectF userClipBoxRectF = null;
			Canvas canvas = renderComps.canvas;
			canvas.save();

			Paint paint = renderComps.paint;
			// The paint is shared by all objects, so settings left by the previous object are
			// reset here.
			paint.setXfermode(null);
			paint.setPathEffect(null);
			paint.setAntiAlias(true);
			// color holds RRGGBB only, so alpha is forced opaque. setPaintExtraParms may lower it,
			// so it must run after this.
			paint.setColor(0xFF000000 | color);
			if (extraParms != null) {
				setPaintExtraParms(paint, renderComps);
			}

			Path adjUserPath = new Path(); // User space transformed to device
			// space.
			{
				{
					Matrix mat = new Matrix();
					mat.setScale(scale, scale);
					// Scale first, then translate: device = user * scale + translate.
					mat.postTranslate(renderComps.translateX, renderComps.translateY);
					userPath.transform(mat, adjUserPath);
				}

				// The clip box is mapped with the same scale and translation as the path.
				if (userClipBox != null) {
					userClipBoxRectF = userClipBox.getRectF();
					// Clip rectangle specified in user space.
					userClipBoxRectF.left = userClipBoxRectF.left * scale + renderComps.translateX;
					userClipBoxRectF.top = userClipBoxRectF.top * scale + renderComps.translateY;
					userClipBoxRectF.right = userClipBoxRectF.right * scale + renderComps.translateX;
					userClipBoxRectF.bottom = userClipBoxRectF.bottom * scale + renderComps.translateY;
					canvas.clipRect(userClipBoxRectF);
				}
				// Clip path specified in user space.
				if (userClipPath != null) {
					Path clippingPath = new Path();
					Matrix mat = new Matrix();
					mat.setScale(scale, scale);
					mat.postTranslate(renderComps.translateX, renderComps.translateY);
					userClipPath.path.transform(mat, clippingPath);
					canvas.clipPath(clippingPath);
				}

				try {
					switch (pathType) {
					case 0: // filled
					case 1: // filled
						if (getSoftMaskObj() != null) {
							EncImageObj maskObj = getSoftMaskObj().encImgObj;

							RectF maskImageBBoxDevSpace = new RectF(0, 0, maskObj.encWidth, maskObj.encHeight);
							Matrix matrix = new Matrix();
							matrix.setRectToRect(maskImageBBoxDevSpace, dBB, Matrix.ScaleToFit.FILL);

							// Now find the section that needs to be created.

							RectF tRectf = new RectF(dBB);
							// Only the part inside both the page clip and the object's clip box is
							// built.
							tRectf.intersect(clipRectF);
							if (userClipBoxRectF != null) {
								tRectf.intersect(userClipBoxRectF);
							}
							Rect src = new Rect();
							tRectf.roundOut(src);
							int area = src.width() * src.height();
							// Skip empty regions and regions of 350000 pixels or more. Two
							// ARGB_8888 buffers of that size would take 2.8 MB. A 600 x 600 region
							// (360000) is skipped.
							if (src.right <= src.left || src.bottom <= src.top || area >= 350000) {
								break;
							}
							int sWidth = src.right - src.left;
							int sHeight = src.bottom - src.top;

							Bitmap sBmp;

							Bitmap aBmp;
							sBmp = Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.ARGB_8888);
							Canvas sCanvas = new Canvas(sBmp);
							// Shift so that pixel (src.left, src.top) lands at (0, 0) of the small
							// bitmaps.
							sCanvas.translate(-src.left, -src.top);
							sCanvas.drawBitmap(maskObj.encImg.getBitmap(), matrix, new Paint());

							aBmp = Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.ARGB_8888);
							Canvas aCanvas = new Canvas(aBmp);
							Paint truePaint = new Paint();
							aCanvas.translate(-src.left, -src.top);
							aCanvas.clipRect(src);
							truePaint.setColor(0xFF000000 | color);
							truePaint.setStyle(Paint.Style.FILL);
							aCanvas.drawPath(adjUserPath, truePaint);

							int[] maskP = new int[sWidth];
							int[] fillP = new int[sWidth];
							// Row by row, so only two one-row buffers are needed.
							for (int i = 0; i < sHeight; i++) {
								sBmp.getPixels(maskP, 0, sWidth, 0, i, sWidth, 1);
								aBmp.getPixels(fillP, 0, sWidth, 0, i, sWidth, 1);
								for (int j = 0; j < sWidth; j++) {
									// get green channel (could be any)
									int imageColor = maskP[j] & 0x0000FF00;
									if (imageColor != 0x0000FF00) {
										// & binds before |: the RGB is kept and the mask's green
										// becomes alpha. Green 0x80 gives 0x8000 << 16 =
										// 0x80000000, alpha 0x80. Fully green mask pixels keep the
										// fill's own alpha.
										fillP[j] = fillP[j] & 0x00FFFFFF | (imageColor << 16);
									}
								}
								aBmp.setPixels(fillP, 0, sWidth, 0, i, sWidth, 1);
							}
							// Drawn with the shared paint, so opacity and blend mode still apply.
							canvas.drawBitmap(aBmp, null, src, paint);
							sBmp.recycle();
							aBmp.recycle();
						} else {
							// On a non-white background, pure white fills take the background
							// color.
							if (renderComps.colorMode.backColor != 0xFFFFFFFF && color == 0xFFFFFF) {
								paint.setColor(renderComps.colorMode.backColor);
							}
							paint.setStyle(Paint.Style.FILL);
							canvas.drawPath(adjUserPath, paint);
						}
						break;

					case 2: // stroked
					case 3: // stroked
						float width = userLineWidth * scale;
						// Never thinner than one device pixel. For example, 0.5 user units at
						// 0.667 would give 0.33.
						if (width < 1) {
							width = 1;
						}
						paint.setStrokeWidth(width);
						paint.setStyle(Paint.Style.STROKE);
						canvas.drawPath(adjUserPath, paint);
						break;
					default:
						break;
					}
				} catch (IllegalArgumentException iae) {
					// Only this exception is caught, so the restore below still runs after it.
					System.err.println("IllegalArgumentException rendering path");
				}
				canvas.restore();
			}
		}
	}

}
