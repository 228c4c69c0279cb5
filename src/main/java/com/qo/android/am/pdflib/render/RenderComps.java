/*
 * Bundles the canvas, paint and bitmap a page is drawn into with the scale, translation, clip and
 * color mode set by setParms; render objects compare its hash with their cached one to decide
 * whether to recompute device bounding boxes.
 */
package com.qo.android.am.pdflib.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.zip.CRC32;

/**
 * Individual pieces used for rendering.
 */
public class RenderComps
{
	public Canvas canvas;
	public Paint paint;
	public Bitmap bitmap;
	public int[] scratchpad;

	public int scaleNumerator;
	public int scaleDenominator;
	public int translateX, translateY;
	public XYRect clipRect;
	public int hash;
	public ColorMode colorMode;

	public RenderComps()
	{
	}

	public RenderComps(Canvas canvas, Paint paint, Bitmap bitmap, int[] scratchpad)
	{
		this.canvas = canvas;
		this.paint = paint;
		this.bitmap = bitmap;
		this.scratchpad = scratchpad;
	}

	/**
	 * Leaves bitmap, canvas and paint null, so callers such as PageBitmapObj drop this instance
	 * rather than draw into it again.
	 */
	public void recycleObjs()
	{
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}

		this.canvas = null;
		this.paint = null;
		this.scratchpad = null;
	}

	public void setParms(int numer, int denom, int xOffset, int yOffset, XYRect clipRect, XYRect xfermode, XYPoint deviceProps, ColorMode colorMode)
	{
		this.scaleNumerator = numer;
		this.scaleDenominator = denom;
		this.translateX = xOffset;
		this.translateY = yOffset;
		// Copies the clip rectangle so later changes to the caller's rectangle do not affect this
		// one.
		this.clipRect = new XYRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		this.colorMode = colorMode;

		// The hash covers only scale and translation, so changing just the clip or color mode does
		// not make objects re-prepare.
		CRC32 crc32 = new CRC32();

		crc32.update(scaleNumerator);
		crc32.update(scaleDenominator);
		crc32.update(translateX);
		crc32.update(translateY);
		hash = (int) crc32.getValue();
	}
}
