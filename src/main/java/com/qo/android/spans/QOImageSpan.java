/*
 * Lays out a picture inline, sitting on the text baseline. The bitmap is transient and built
 * lazily. The first getDrawable call loads it from the stored file, scaled to the available width.
 * If the file name is null or loading fails, it draws a grey frame with a red cross instead.
 * getSize and draw share the width and height formulas, and changing the available width drops the
 * cached bitmap so the next draw reloads it.
 */
package com.qo.android.spans;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.qo.android.filesystem.StorageHelper;
import com.qo.android.quickword.QWDrawUtils;
import com.qo.android.utils.ImageUtil;
import com.qo.android.utils.InputStreamProvider;
import com.qo.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.poi.wpf.IPicture;

/**
 * The QOImageSpan used for showing pictures in text.
 */
public class QOImageSpan extends DynamicDrawableSpan implements Serializable, QOCommonSpanInterface, InputStreamProvider {
	private static final long serialVersionUID = 346432652631L;

	private float scale;
	private int availW;
	private int originalWidth;
	private int originalHeight;
	private float tableScale = 1f;
	private String filename = null;
	private transient Bitmap bitmap = null;

	/** A XWPF picture object for a picture in paragraph with xwpf file format */
	private IPicture iPicture = null;

	public QOImageSpan(String filename, int _width, int _height, float _scale, int _availW) {
		super(DynamicDrawableSpan.ALIGN_BASELINE);

		this.filename = filename;
		scale = _scale;
		availW = _availW;
		originalWidth = _width;
		originalHeight = _height;
	}

	public QOImageSpan(IPicture picture, String filename, int _width, int _height, float _scale, int _availW) {
		this(filename, _width, _height, _scale, _availW);
		iPicture = picture;
	}

	public IPicture getIPicture() {
		return iPicture;
	}

	public void loadFromFile() {
		if (bitmap == null && filename != null && filename.length() > 0) {
			try {
				// Passes the span itself as the InputStreamProvider, with availW and the current
				// scale; any Throwable is logged and leads to the red-cross frame.
				bitmap = ImageUtil.getScaledBitmap(null, this, null, availW, getScale());
			} catch (Throwable e) {
				Log.error("loadFromFile ", e);
				bitmap = null;
			}

			if (bitmap == null) {
				drawRedX();
			}
		} else if (filename == null) {
			drawRedX();
		}
	}

	public void cleanBitmap() {
		Log.debug("Clear bitmap");
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}

	public void setAvailableWidth(int _availW) {
		if (availW != _availW) {
			availW = _availW;
			// The cached bitmap was decoded for the old width, so it is recycled and reloaded on
			// the next draw.
			cleanBitmap();
		}
	}

	@Override
	public void setWidth2Fit(int width2Fit) {

	}

	@Override
	public void setScale(float _scale) {
		scale = _scale;
	}

	public void setTableScale(float _tableScale) {
		tableScale = _tableScale;
	}

	@Override
	public Drawable getDrawable() {
		if (bitmap == null)
			loadFromFile();

		Drawable actual;
		if (bitmap == null)
			actual = null;
		else {
			// A new drawable wraps the cached bitmap on every call, with bounds taken from the
			// current size rather than the bitmap's own size.
			actual = new BitmapDrawable(bitmap);
			actual.setBounds(0, 0, getCurrentWidth(), getCurrentHeight());
		}
		return actual;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

		Drawable b = getDrawable();
		if (b != null) {
			canvas.save();
			// Moves the origin so the image's bottom edge lands on the line's bottom.
			canvas.translate(x, bottom - getCurrentHeight());
			b.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, android.graphics.Paint.FontMetricsInt fm) {
		if (fm != null) {
			// Reports the whole image height as ascent with zero descent, so the line grows to
			// hold the picture above the baseline.
			fm.ascent = -getCurrentHeight();
			fm.descent = 0;

			fm.top = fm.ascent;
			fm.bottom = 0;
		}

		return getCurrentWidth();
	}

	/** (non-Javadoc)
	 * @see com.qo.android.spans.QOCommonSpanInterface#setOrientationScale(float orientationScale)
	 */
	@Override
	public void setOrientationScale(float orientationScale) {

	}

	/** Draws a placeholder frame with a red cross for a picture that could not be loaded. */
	private void drawRedX() {
		int wX = originalWidth;
		int hX = originalHeight;
		try {
			// On OutOfMemoryError the memory reclaim helper runs and the span is left with no
			// bitmap, so nothing is drawn.
			bitmap = Bitmap.createBitmap(wX, hX, Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			bitmap = null;
			QWDrawUtils.outOfMemoryReclaimHelper();
			return;
		}
		Canvas canvasBitmap = new Canvas(bitmap);
		Paint _paint = new Paint();
		_paint.setColor(android.graphics.Color.GRAY);
		_paint.setStrokeWidth(2);
		_paint.setStyle(Paint.Style.STROKE);
		canvasBitmap.drawRect(2, 2, wX - 2, hX - 2, _paint);

		_paint.setColor(android.graphics.Color.RED);
		_paint.setStrokeWidth(3);

		int wRedCross = 20;
		int hRedCross = 20;
		// The cross is 20 by 20 unless the frame is too small. For example, a 30 by 16 picture has
		// 16-5 below 20 and its width is not smaller than its height, so the side becomes 16/2 =
		// 8.
		if ((wX - 5 < wRedCross) || (hX - 5 < hRedCross)) {
			if (wX < hX) {
				wRedCross = wX / 2;
			} else {
				wRedCross = hX / 2;
			}
			hRedCross = wRedCross;
		}
		canvasBitmap.drawLine(wX - wRedCross, hRedCross + 2, wX - wRedCross / 4, hRedCross / 4 + 2, _paint);
		canvasBitmap.drawLine(wX - wRedCross / 4, hRedCross + 2, wX - wRedCross, hRedCross / 4 + 2, _paint);
	}

	public InputStream getInputStream() throws IOException {
		return StorageHelper.loadBinaryData(filename);
	}

	public float getScale() {
		return scale;
	}

	public int getCurrentWidth() {
		// Width is capped at availW; for example, original 800, availW 400, scale 1.5 and
		// tableScale 1 give 400*1.5 = 600.
		return (int) ((originalWidth < availW ? originalWidth : availW) * getScale() * tableScale);
	}

	public int getCurrentHeight() {
		// When the width is capped, height scales by availW/originalWidth, so 600 tall becomes 300
		// and then 450 at scale 1.5; at equal widths the factor is 1.
		float scaleH = (originalWidth < availW) ? originalHeight : originalHeight * ((float) availW / originalWidth);
		int rslt = (int) (getScale() * scaleH * tableScale);

		return rslt;
	}
}
