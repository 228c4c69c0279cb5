package com.qo.android.am.pdflib.render;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public abstract class RenderObj
{
	/**
	 * Bit in extraParms.flags.
	 */
	public final static char RO_NOANTIALIAS = 1;

	public XYRect userBBox; // Bounding box of the object in user space.
	/**
	 * RGB only. Alpha is added when drawing.
	 */
	public int color; // Object color (RRGGBB).
	protected ExtraParms extraParms;
	protected XYRect userClipBox; // Clipping box in user space.
	protected GeneralPath userClipPath;
	/**
	 * Device-space data, valid while its hash matches the render components.
	 */
	protected DevInfo devInfo;

	protected class DevInfo
	{
		protected int state; // General validity
		protected int hash; // Verification that parameters (i.e. scale, translation) are the same.
		public RectF devBBox; // Transformed bbox

		public DevInfo()
		{
		}
	}

	protected class ExtraParms
	{
		public char blendMode = 0;
		protected char fillOpacity = 255; // 255 .. completely visible.
		public float pathEffectStart;
		public float[] pathEffectArray;
		protected ImageObj softMaskObj;
		public char flags;

		public ExtraParms()
		{
		}
	}

	public final int STATE_CLEAR = 0x00;
	public final int STATE_SCALED = 0x01;

	/**
	 * Constructor.
	 * 
	 * @param userBBox
	 *            The bounding box of the object in user space.
	 * @param color
	 *            RGB object color.
	 * @param userClipBox
	 *            Clipping box in user space.
	 * @param userClipPath
	 *            Clipping path in user space.
	 * @param softmaskObj
	 *            Soft mask image, or null.
	 */
	public RenderObj(XYRect userBBox, int color, XYRect userClipBox, GeneralPath userClipPath, ImageObj softmaskObj)
	{
		this.userBBox = userBBox;
		this.color = color;
		this.userClipBox = userClipBox;
		this.userClipPath = userClipPath;
		// extraParms is created only when needed, so objects without extras stay smaller.
		if (softmaskObj != null) {
			this.setSoftMaskObj(softmaskObj);
		}
	}

	/**
	 * Clears bitmaps from any objects held by this render object
	 */
	public void clearBitmaps()
	{
		if (extraParms != null) {
			if (extraParms.softMaskObj != null) {
				if (extraParms.softMaskObj.encImgObj != null) {
					if (extraParms.softMaskObj.encImgObj.encImg != null) {
						// Releases the decoded mask and its scaled copy, but only when a decoded
						// mask exists.
						extraParms.softMaskObj.encImgObj.encImg = null;
						extraParms.softMaskObj.scaledImg = null;
					}
				}
			}
		}
	}

	/**
	 * Clears a render flag
	 */
	public void clearFlag(char flag)
	{
		// Creates extraParms even when only clearing. setNoAntialiasMode avoids calling this when
		// there are no extras.
		if (extraParms == null) {
			extraParms = new ExtraParms();
		}

		extraParms.flags &= ~flag;
	}

	/**
	 * draws bounding box for render object
	 * 
	 * @param canvas
	 *            canvas to draw on
	 * @param paint
	 *            paint object from rendering enviroment
	 */
	public void drawBBox(Canvas canvas, Paint paint)
	{
		paint.setColor(0xFFFF0000);
		// devInfo must have been set by prepare() first.
		canvas.drawRect(devInfo.devBBox, paint);
	}

	/**
	 * Gets the size of this object in bytes.
	 * 
	 * @return The size of the object.
	 */
	public int getObjSize()
	{
		// Approximate byte count built from fixed per-field estimates.
		int size = 16;
		size += 4; // color

		if (userBBox != null) {
			size += 4 * 6;
		}

		if (userClipBox != null) {
			size += 4 * 6;
		}
		if (devInfo != null) {
			size += 4 * 6;
		}

		if (extraParms != null) {
			size += 9 + 1;

			if (extraParms.pathEffectArray != null) {
				size += extraParms.pathEffectArray.length * 4 + 16;
			}
			if (extraParms.softMaskObj != null) {
				size += 16;
			}
		}

		return size;
	}

	/**
	 * Gets the softMaskObj (usually an image)
	 */
	public ImageObj getSoftMaskObj()
	{
		if (extraParms == null) {
			return null;
		}
		return extraParms.softMaskObj;
	}

	/**
	 * Gets the user clip box
	 */
	public XYRect getUserClipBox()
	{
		return this.userClipBox;
	}

	/**
	 * Prepares a render object for rendering: computes the bounding box in
	 * device space from the scaling and translation of the given render
	 * components, and prepares the soft mask, if any.
	 * 
	 * @param pageBitmapObj
	 *            The render components to prepare for.
	 */
	public void prepare(RenderComps pageBitmapObj)
	{
		final float scale = (float) pageBitmapObj.scaleNumerator / pageBitmapObj.scaleDenominator;
		if (devInfo == null) {
			devInfo = new DevInfo();
			devInfo.devBBox = new RectF();
		}
		devInfo.hash = pageBitmapObj.hash;
		// Example: x 100, width 50, scale 0.667, translateX 0 give left 66.7 and right 100.
		devInfo.devBBox.left = userBBox.x * scale + pageBitmapObj.translateX;
		devInfo.devBBox.top = userBBox.y * scale + pageBitmapObj.translateY;
		devInfo.devBBox.right = ((userBBox.x + userBBox.width) * scale) + pageBitmapObj.translateX;
		devInfo.devBBox.bottom = ((userBBox.y + userBBox.height) * scale) + pageBitmapObj.translateY;
		// Clears the scaled bit, since the parameters just changed.
		devInfo.state &= ~STATE_SCALED;

		// run sub-prepare()'s
		if (extraParms != null && extraParms.softMaskObj != null) {
			// The soft mask gets the same scale and translation.
			extraParms.softMaskObj.prepare(pageBitmapObj);
		}
	}

	/**
	 * Renders the object into the specified bitmap.
	 */
	public void render(RenderComps paintRenderComps, RenderComps glyphRenderComps)
	{
	}

	public void setBlendMode(int blendMode)
	{
		// Blend 0 on an object without extras allocates nothing. Once extras exist, 0 is stored so
		// an earlier mode is cleared.
		if (blendMode != 0 || this.extraParms != null) {
			if (extraParms == null) {
				extraParms = new ExtraParms();
			}

			extraParms.blendMode = (char) blendMode;
		}
	}

	/**
	 * Sets the FillOpacity to double value, 0..1.0 mapped to a int value 0..255
	 * 
	 * @param newOpacity
	 *            0..1.0
	 */
	public void setFillOpacity(double newOpacity)
	{
		if (newOpacity != 1 || extraParms != null) {
			if (extraParms == null) {
				extraParms = new ExtraParms();
			}

			// 0..1 maps to 0..255 with truncation, so 0.5 gives 127.
			extraParms.fillOpacity = (char) (newOpacity * 255);
		}
	}

	/**
	 * Sets a render flag
	 */
	public void setFlag(char flag)
	{
		if (extraParms == null) {
			extraParms = new ExtraParms();
		}

		extraParms.flags |= flag;
	}

	/**
	 * Sets the Antialiasing off for the current render object
	 * 
	 * @param noAntialiasMode
	 */
	public void setNoAntialiasMode(boolean noAntialiasMode)
	{
		// Turning antialiasing back on allocates nothing when there are no extras.
		if (noAntialiasMode == true || extraParms != null) {
			if (noAntialiasMode == true) {
				setFlag(RO_NOANTIALIAS);
			} else {
				clearFlag(RO_NOANTIALIAS);
			}
		}
	}

	/**
	 * Sets up a Paint based on current extraParm object, such as antialias mode, blend mode, opacity, path effect, soft mask
	 * 
	 * @param paint
	 * @param pageBitmapObj
	 *            render components supplying the scaling ratio (numer/denom)
	 */
	protected void setPaintExtraParms(Paint paint, RenderComps pageBitmapObj)
	{
		if ((extraParms.flags & RO_NOANTIALIAS) != 0) {
			paint.setAntiAlias(false);
		}

		if (extraParms.blendMode != 0) {
			// Codes 1, 2, 4 and 5 map to multiply, screen, darken and lighten. Any other nonzero
			// code falls back to SRC_OVER, which is normal compositing.
			PorterDuff.Mode blendMode = PorterDuff.Mode.SRC_OVER;
			if (extraParms.blendMode == 0x01) {
				blendMode = PorterDuff.Mode.MULTIPLY;
			} else if (extraParms.blendMode == 0x02) {
				blendMode = PorterDuff.Mode.SCREEN;
			} else if (extraParms.blendMode == 0x04) {
				blendMode = PorterDuff.Mode.DARKEN;
			} else if (extraParms.blendMode == 0x05) {
				blendMode = PorterDuff.Mode.LIGHTEN;
			}
			paint.setXfermode(new PorterDuffXfermode(blendMode));
		}

		// Runs after the caller's setColor, so this alpha replaces the forced opaque one.
		if (extraParms.fillOpacity != 0xFF) {
			paint.setAlpha(extraParms.fillOpacity);
		}

		if (extraParms.pathEffectArray != null) {
			final int arraySize = extraParms.pathEffectArray.length;
			final float scaledPathEffect[] = new float[arraySize];
			final float scale = (float) pageBitmapObj.scaleNumerator / pageBitmapObj.scaleDenominator;

			for (int i = 0; i < arraySize; i++) {
				// Dash lengths are in user units and are scaled like the path, e.g. [6, 3] at
				// 0.667 becomes [4, 2].
				scaledPathEffect[i] = extraParms.pathEffectArray[i] * scale;
			}

			// The dash phase is in user units and is scaled the same way.
			paint.setPathEffect(new DashPathEffect(scaledPathEffect, extraParms.pathEffectStart * scale));
		}

		if (extraParms.softMaskObj != null) {
			extraParms.softMaskObj.prepareImage(null);
		}
	}

	/**
	 * Sets a path effect (used when stroking paths)
	 */
	public void setPathEffect(float[] pathEffectArray, float pathEffectStart)
	{
		if (extraParms == null) {
			extraParms = new ExtraParms();
		}

		// Copied so the caller can reuse its array.
		final int arraySize = pathEffectArray.length;
		extraParms.pathEffectArray = new float[arraySize];

		System.arraycopy(pathEffectArray, 0, extraParms.pathEffectArray, 0, arraySize);
		extraParms.pathEffectStart = pathEffectStart;
	}

	/**
	 * Sets the soft mask object
	 */
	public void setSoftMaskObj(ImageObj softMaskObj)
	{
		if (extraParms == null) {
			extraParms = new ExtraParms();
		}
		extraParms.softMaskObj = softMaskObj;
	}

	/**
	 * Sets the userClipBox
	 */
	public void setUserClipBox(XYRect userClipBox)
	{
		this.userClipBox = userClipBox;
	}
}
