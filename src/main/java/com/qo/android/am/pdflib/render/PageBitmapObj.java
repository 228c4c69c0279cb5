package com.qo.android.am.pdflib.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Vector;

/**
 * This class holds the bitmap that a page is rendered into.
 */
public class PageBitmapObj
{
	/**
	 * Pixel budgets for the bitmapSize argument. Below SMALLPAGEBITMAPSIZE, adjustBitmapSize
	 * allocates nothing.
	 */
	public static final int SMALLPAGEBITMAPSIZE = 100000;
	public static final int NORMALPAGEBITMAPSIZE = 1000000;
	public static final int LARGEPAGEBITMAPSIZE = 2000000;

	private int pageNum;

	private int scale;
	private int width;
	private int height;

	private ColorMode colorMode = new ColorMode();
	private RenderComps renderComps;
	private RenderComps glyphRenderComps;

	/**
	 * Constructor.
	 * 
	 * @param glyphRenderComps
	 *            The render components used for rendering glyphs.
	 */
	public PageBitmapObj(RenderComps glyphRenderComps)
	{
		this.glyphRenderComps = glyphRenderComps;
	}

	/**
	 * Creates a page bitmap for a new page.
	 * 
	 * @param pageNum
	 *            The number of the page for which this page bitmap will be used.
	 * @param bitmapSize
	 *            The maximum allowable page bitmap size, expressed as the
	 *            approximate number of pixels.
	 * @param pageWidth
	 *            The width of the page.
	 * @param pageHeight
	 *            The height of the page.
	 * @param colorMode
	 *            The ColorMode to use for the page.
	 */
	public void adjustBitmapSize(int pageNum, int bitmapSize, int pageWidth, int pageHeight, ColorMode colorMode)
	{
		this.pageNum = pageNum;

		boolean done = true;
		do {
			done = true;
			if (bitmapSize >= SMALLPAGEBITMAPSIZE) {
				try {
					// Picks the scale so that width * height lands near bitmapSize, capped at 200.
					// Example: page 60000 x 80000 with bitmapSize 100000 gives 300 * sqrt(100000 /
					// 480000) = 136, so 272 x 362 = 98464 pixels. A side under 100 makes the int
					// divisor 0, the quotient infinite and the scale 200.
					scale = Math.min(200, (int) (300.0 * Math.sqrt((double) bitmapSize / ((pageWidth / 100) * (pageHeight / 100)))));
					int newWidth = pageWidth * scale / 30000;
					int newHeight = pageHeight * scale / 30000;

					// Same size and a live bitmap means the bitmap is kept. The continue jumps to
					// the loop test with done still true, so the loop ends.
					if (renderComps != null && (renderComps == null || renderComps.bitmap != null) && newWidth == width && newHeight == height) {
						continue;
					} else {
						if (renderComps != null) {
							// The old bitmap is recycled before the new one is allocated, so both
							// are never held at once.
							renderComps.recycleObjs();
							renderComps = null;
						}
					}

					width = newWidth;
					height = newHeight;

					// RGB_565 has no alpha and uses 2 bytes per pixel.
					Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(bmp);
					Paint paint = new Paint();

					renderComps = new RenderComps(canvas, paint, bmp, null);
				} catch (OutOfMemoryError e) {
					// Retry with a smaller bitmap.
					done = false;
					// Each OutOfMemoryError cuts the budget by a quarter (1000000, 750000, 562500,
					// ...). Once it drops under SMALLPAGEBITMAPSIZE, no more allocation is tried.
					bitmapSize = (bitmapSize * 3) / 4;
				} catch (Exception e) {
				}
			}
		} while (!done);

		// Set the mode first so the clear below uses the new background. The clear also runs when
		// the old bitmap was kept.
		this.colorMode = colorMode;
		clearPageBitmap();
	}

	/**
	 * Clears the page bitmap.
	 */
	public void clearPageBitmap()
	{
		if (renderComps != null) {
			renderComps.canvas.drawColor(colorMode.backColor);
		}
	}

	/**
	 * Gets the ColorMode used for this page.
	 * 
	 * @return colorMode
	 */
	public ColorMode getColorMode()
	{
		return colorMode;
	}

	/**
	 * Gets the current page bitmap.
	 * 
	 * @return The current page bitmap.
	 */
	public Bitmap getPageBitmap()
	{
		return (renderComps != null ? renderComps.bitmap : null);
	}

	/**
	 * Gets the page number of the page that this object is for.
	 * 
	 * @return The page number of the page that this object is for.
	 */
	public int getPageNum()
	{
		return pageNum;
	}

	/**
	 * Gets the component pieces that make up the RenderComps
	 * 
	 * @return renderComps
	 */
	public RenderComps getRenderComps()
	{
		return renderComps;
	}

	/**
	 * Gets the final scaling factor used for this bitmap.
	 * 
	 * @return The scale.
	 */
	public int getScale()
	{
		return scale;
	}

	/**
	 * Renders this page based on another page.
	 * 
	 * @param refPageBitmapObj
	 *            The reference page whose bitmap is scaled into this one.
	 */
	public void render(PageBitmapObj refPageBitmapObj)
	{
		// Save state.
		renderComps.canvas.save();

		// These paint settings outlive restore(), which resets only canvas state.
		renderComps.paint.setFilterBitmap(true);
		renderComps.paint.setAntiAlias(true);

		Bitmap srcBitmap = refPageBitmapObj.getPageBitmap();
		RectF src = new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		RectF dst = new RectF(0, 0, width, height);
		Matrix transform = new Matrix();
		// FILL stretches each axis separately, so the reference bitmap covers this one even if the
		// aspect ratios differ. The reference must already have a bitmap.
		transform.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
		renderComps.canvas.drawBitmap(srcBitmap, transform, renderComps.paint);

		renderComps.canvas.restore();
	}

	/**
	 * Renders a page into the page bitmap.
	 * 
	 * @param objects
	 *            The Vector of render objects.
	 */
	public void render(Vector objects)
	{
		// Any exception stops the remaining objects. Those already drawn stay on the bitmap.
		try {
			// setParms gets numerator width and denominator 300 * width / scale, a ratio of about
			// scale / 300. For example, width 400 and scale 200 give 400/600.
			XYRect clipBox = new XYRect(0, 0, renderComps.bitmap.getWidth(), renderComps.bitmap.getHeight());
			// Unscale from the units used internally to 300 DPI to user units.
			renderComps.setParms(renderComps.bitmap.getWidth(), (300 * renderComps.bitmap.getWidth()) / scale, 0, 0, clipBox, null, null, colorMode);

			int numObjects = objects.size();
			for (int i = 0; i < numObjects; i++) {
				RenderObj obj = (RenderObj) objects.elementAt(i);
				obj.render(renderComps, glyphRenderComps);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Renders a page into the page bitmap given a beginning and ending index
	 * into the object array.
	 * 
	 * @param objects
	 *            The Vector of render objects.
	 * @param beginIndex
	 *            The beginning page index into the object array.
	 * @param endIndex
	 *            The ending page index into the object array.
	 */
	public void render(Vector objects, int beginIndex, int endIndex, boolean showImages, PDFObserver observer)
	{
		try {
			XYRect clipBox = new XYRect(0, 0, renderComps.bitmap.getWidth(), renderComps.bitmap.getHeight());
			// Unscale from the units used internally to 300 DPI to user units.
			renderComps.setParms(renderComps.bitmap.getWidth(), (300 * renderComps.bitmap.getWidth()) / scale, 0, 0, clipBox, null, null, colorMode);

			// endIndex is inclusive.
			for (int i = beginIndex; i <= endIndex; i++) {
				RenderObj obj = (RenderObj) objects.elementAt(i);
				boolean isImage = obj instanceof ImageObj;
				if (showImages || !isImage) {
					if (isImage) {
						// Build the encoded image if it is not there yet.
						ImageObj imageObj = (ImageObj) obj;
						if (imageObj.encImgObj != null && imageObj.encImgObj.encImg == null) {
							try {
								EncodedImage encImg = imageObj.encImgObj.makeEncodedImage(observer,
									imageObj.userBBox.width, imageObj.userBBox.height, 0, 0);
								imageObj.encImgObj.setEncodedImage(encImg);
								if (encImg == null) {
									// Bit 1 records that encoding produced no image. The object is
									// still rendered.
									imageObj.flags |= 1;
								}
							} catch (Exception e) {
							}
						}
					}

					obj.render(renderComps, glyphRenderComps);
					// Drops the soft mask's decoded image right after drawing, so a later render
					// of this object must decode it again.
					obj.clearBitmaps();
				}
			}
		} catch (Exception e) {
		}
	}

	public void setColorMode(ColorMode colorMode)
	{
		this.colorMode = colorMode;
	}
}
