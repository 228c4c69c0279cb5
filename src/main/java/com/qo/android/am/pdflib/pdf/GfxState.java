package com.qo.android.am.pdflib.pdf;

/**
 * Holds the graphics state for the PDF interpreter.
 *
 */
public class GfxState implements Cloneable {

	/**
	 * clone() starts from this empty state and then sets each field itself.
	 */
	GfxState() { }

	/** Constructs the initial graphics state for a page. */
	GfxState(final int hDPI, final int vDPI, final PDFRectangle rectangle, final int rotate,
			final boolean upsideDown) {
		double k;

		this.hDPI = hDPI;
		this.vDPI = vDPI;
		this.rotate = rotate;
		this.px1 = rectangle.x1;
		this.py1 = rectangle.y1;
		this.px2 = rectangle.x2;
		this.py2 = rectangle.y2;

		k = this.hDPI / 72.0;
		// The scale is in hundredths and rounded: 144 DPI gives k = 2, so 200; 96 DPI gives
		// 133.33+0.5, truncated to 133.
		final int xScale = (int) ((100 * k) + 0.5); // Pt-to-Pix with 2 decimals
		k = this.vDPI / 72.0;
		final int yScale = (int) ((100 * k) + 0.5); // Pt-to-Pix with 2 decimals

		// initialize the CTM:
		// - scale by horizontal and vertical resolution (each in DPI)
		// - flip the y axis (so 0, 0 is the upper-left corner)
		// - rotate
		// - move (0, 0) to the appropriate corner
		if (this.rotate == 90) {
			this.ctm[0] = 0;
			this.ctm[1] = (upsideDown ? yScale : -yScale);
			this.ctm[2] = xScale;
			this.ctm[3] = 0;
			k = this.hDPI / 72.0;
			this.ctm[4] = (int) (-k * this.py1);
			k = this.vDPI / 72.0;
			this.ctm[5] = (int) (k * (upsideDown ? -this.px1 : this.px2));
			// A quarter turn swaps the axes, so the pixel width comes from the y range and the
			// height from the x range.
			this.pageWidth = (int) (((this.py2 - this.py1) * (this.hDPI / 72.0)) + 0.5);
			this.pageHeight = (int) (((this.px2 - this.px1) * (this.vDPI / 72.0)) + 0.5);
		} else if (this.rotate == 180) {
			this.ctm[0] = -xScale;
			this.ctm[1] = 0;
			this.ctm[2] = 0;
			this.ctm[3] = (upsideDown ? yScale : -yScale);
			this.ctm[4] = (int) (this.px2 * (this.hDPI / 72.0));
			k = this.vDPI / 72.0;
			this.ctm[5] = (int) (k * (upsideDown ? -this.py1 : this.py2));
			k = this.hDPI / 72.0;
			this.pageWidth = (int) ((this.px2 - this.px1) * k + 0.5);
			this.pageHeight = (int) ((this.py2 - this.py1) * (this.vDPI / 72.0) + 0.5);
		} else if (this.rotate == 270) {
			this.ctm[0] = 0;
			this.ctm[1] = (upsideDown ? -yScale : yScale);
			this.ctm[2] = -xScale;
			this.ctm[3] = 0;
			this.ctm[4] = (int) (this.py2 * (this.hDPI / 72.0));
			k = this.vDPI / 72.0;
			this.ctm[5] = (int) (k * (upsideDown ? this.px2 : -this.px1));
			this.pageWidth = (int) (((this.py2 - this.py1) * (this.hDPI / 72.0)) + 0.5);
			this.pageHeight = (int) (((this.px2 - this.px1) * (this.vDPI / 72.0)) + 0.5);
		} else {
			// Any rotate other than 90, 180 or 270, including 360 or a negative value, uses the
			// unrotated set-up.
			this.ctm[0] = xScale;
			this.ctm[1] = 0;
			this.ctm[2] = 0;
			this.ctm[3] = (upsideDown ? -yScale : yScale);
			this.ctm[4] = (int) (-this.px1 * (this.hDPI / 72.0));
			k = this.vDPI / 72.0;
			// upsideDown negates the y scale and takes the offset from py2 instead of py1; either
			// way, that page edge maps to 0.
			this.ctm[5] = (int) (k * (upsideDown ? this.py2 : -this.py1));
			// The +0.5 rounds to the nearest value: a width of 612 at 96 DPI gives 816.
			this.pageWidth = (int) (((this.px2 - this.px1) * (this.hDPI / 72.0)) + 0.5);
			this.pageHeight = (int) (((this.py2 - this.py1) * (this.vDPI / 72.0)) + 0.5);
		}

		this.fillColorSpace = new GfxDeviceGrayColorSpace();
		this.strokeColorSpace = new GfxDeviceGrayColorSpace();
		this.fillColor = new GfxColor();
		this.strokeColor = new GfxColor();
		this.fillPattern = null;
		this.strokePattern = null;
		this.blendMode = gfxBlendNormal;
		this.fillOpacity = 1;
		this.strokeOpacity = 1;
		this.fillOverprint = false;
		this.strokeOverprint = false;
		this.transfer[0] = (this.transfer[1] = (this.transfer[2] = (this.transfer[3] = null)));
		this.lineWidth = 100;
		this.lineDash = null;
		this.lineDashStart = 0;
		this.flatness = 1;
		this.lineJoin = 0;
		this.lineCap = 0;
		this.miterLimit = 1000;
		this.strokeAdjust = false;
		this.font = null;
		this.fontSize = 0;
		// textMat is in hundredths, so 100 is 1.0 and this is the identity text matrix.
		this.textMat[0] = 100;
		this.textMat[1] = 0;
		this.textMat[2] = 0;
		this.textMat[3] = 100;
		this.textMat[4] = 0;
		this.textMat[5] = 0;
		this.charSpace = 0;
		this.wordSpace = 0;
		this.horizScaling = 100;
		this.leading = 0;
		this.rise = 0;
		this.render = 0;

		this.path = new GfxPath();
		this.curX = (this.curY = 0);
		this.lineX = (this.lineY = 0);

		// The clip starts as the whole page and is only narrowed by clip() and clipToStrokePath().
		this.clipBBox = new GfxBBox(0, 0, this.pageWidth, this.pageHeight);

		this.saved = null;
	}

	void clearPath() {
		this.path.clear();
	}

	void clip() {
		IPoint minPoint;
		IPoint maxPoint;
		IPoint transformedMinimumPoint;
		IPoint transformedMaximumPoint;
		// The path is closed first, which also moves curX and curY to the path's last point.
		this.closePath();
		final GfxBBox bbox = this.path.getBBox();
		// Two opposite corners bound the transformed box only while the CTM maps axes to axes, as
		// the 0/90/180/270 set-ups in the constructor do.
		transformedMinimumPoint = this.transform(bbox.xMin, bbox.yMin);
		transformedMaximumPoint = this.transform(bbox.xMax, bbox.yMax);
		// The corners are sorted because a flip or rotation can map the minimum corner above or
		// right of the maximum one.
		minPoint = new IPoint(transformedMinimumPoint.x, transformedMinimumPoint.y);
		if (transformedMaximumPoint.x < minPoint.x) {
			minPoint.x = transformedMaximumPoint.x;
		}
		if (transformedMaximumPoint.y < minPoint.y) {
			minPoint.y = transformedMaximumPoint.y;
		}
		maxPoint = new IPoint(transformedMinimumPoint.x, transformedMinimumPoint.y);
		if (transformedMaximumPoint.x > maxPoint.x) {
			maxPoint.x = transformedMaximumPoint.x;
		}
		if (transformedMaximumPoint.y > maxPoint.y) {
			maxPoint.y = transformedMaximumPoint.y;
		}
		// The new box is intersected with the current clip, so clipping can only shrink clipBBox,
		// never grow it.
		if (minPoint.x > this.clipBBox.xMin) {
			this.clipBBox.xMin = minPoint.x;
		}
		if (minPoint.y > this.clipBBox.yMin) {
			this.clipBBox.yMin = minPoint.y;
		}
		if (maxPoint.x < this.clipBBox.xMax) {
			this.clipBBox.xMax = maxPoint.x;
		}
		if (maxPoint.y < this.clipBBox.yMax) {
			this.clipBBox.yMax = maxPoint.y;
		}
	}

	void clipToStrokePath() {
		IPoint minPoint;
		IPoint maxPoint;
		IPoint transformedMinimumPoint;
		IPoint transformedMaximumPoint;
		// Unlike clip(), the path is not closed here, and curX and curY are left alone.
		final GfxBBox bbox = this.path.getBBox();
		transformedMinimumPoint = this.transform(bbox.xMin, bbox.yMin);
		transformedMaximumPoint = this.transform(bbox.xMax, bbox.yMax);
		minPoint = new IPoint(transformedMinimumPoint.x, transformedMinimumPoint.y);
		if (transformedMaximumPoint.x < minPoint.x) {
			minPoint.x = transformedMaximumPoint.x;
		}
		if (transformedMaximumPoint.y < minPoint.y) {
			minPoint.y = transformedMaximumPoint.y;
		}
		maxPoint = new IPoint(transformedMinimumPoint.x, transformedMinimumPoint.y);
		if (transformedMaximumPoint.x > maxPoint.x) {
			maxPoint.x = transformedMaximumPoint.x;
		}
		if (transformedMaximumPoint.y > maxPoint.y) {
			maxPoint.y = transformedMaximumPoint.y;
		}
		// Widen the box horizontally by half the scaled line width.
		final int ctm00 = Math.abs(this.ctm[0]);
		final int ctm20 = Math.abs(this.ctm[2]);
		if (ctm00 > ctm20) {
			// The box is widened by lineWidth*|scale|/2 on each side, both in hundredths. For
			// example, lineWidth 100 and |ctm[0]| 200 widen it by 100*200/20000 = 1.
			minPoint.x -= (int) ((this.lineWidth * ctm00) / 20000);
			maxPoint.x += (int) ((ctm00 * this.lineWidth) / 20000);
		} else {
			minPoint.x -= (int) ((this.lineWidth * ctm20) / 20000);
			maxPoint.x += (int) ((ctm20 * this.lineWidth) / 20000);
		}
		// Widen the box vertically by half the scaled line width.
		final int ctm03 = Math.abs(this.ctm[3]);
		if (ctm00 > ctm03) {
			minPoint.y -= (int) ((this.lineWidth * ctm00) / 20000);
			maxPoint.y += (int) ((ctm00 * this.lineWidth) / 20000);
		} else {
			minPoint.y -= (int) ((this.lineWidth * ctm03) / 20000);
			maxPoint.y += (int) ((ctm03 * this.lineWidth) / 20000);
		}
		if (minPoint.x > this.clipBBox.xMin) {
			this.clipBBox.xMin = minPoint.x;
		}
		if (minPoint.y > this.clipBBox.yMin) {
			this.clipBBox.yMin = minPoint.y;
		}
		if (maxPoint.x < this.clipBBox.xMax) {
			this.clipBBox.xMax = maxPoint.x;
		}
		if (maxPoint.y < this.clipBBox.yMax) {
			this.clipBBox.yMax = maxPoint.y;
		}
	}

	@Override
	public Object clone() {
		final GfxState state = new GfxState();

		state.hDPI = this.hDPI;
		state.vDPI = this.vDPI;
		for (int i = 0; i < 6; ++i) {
			state.ctm[i] = this.ctm[i];
		}
		state.px1 = this.px1;
		state.py1 = this.py1;
		state.px2 = this.px2;
		state.py2 = this.py2;
		state.pageWidth = this.pageWidth;
		state.pageHeight = this.pageHeight;
		state.rotate = this.rotate;

		// Color spaces and the font are shared between saved states. The colors get their own
		// copies because setFillColor and setStrokeColor write through set(...) into the existing
		// object instead of replacing it.
		state.fillColorSpace = this.fillColorSpace;
		state.strokeColorSpace = this.strokeColorSpace;
		state.fillColor = (GfxColor) this.fillColor.clone();
		state.strokeColor = (GfxColor) this.strokeColor.clone();
		if (this.fillPattern != null) {
			state.fillPattern = (GfxPattern) this.fillPattern.clone();
		}
		if (this.strokePattern != null) {
			state.strokePattern = (GfxPattern) this.strokePattern.clone();
		}
		state.blendMode = this.blendMode;
		state.fillOpacity = this.fillOpacity;
		state.strokeOpacity = this.strokeOpacity;
		state.fillOverprint = this.fillOverprint;
		state.strokeOverprint = this.strokeOverprint;
		// A fresh array is needed because setTransfer writes its elements in place; reusing the
		// array would alter the saved state too.
		state.transfer = new Function[this.transfer.length];
		for (int i = this.transfer.length - 1; i >= 0; --i) {
			if (this.transfer[i] != null) {
				state.transfer[i] = (Function) this.transfer[i].clone();
			} else {
				state.transfer[i] = null;
			}
		}

		state.lineWidth = this.lineWidth;
		if (this.lineDash != null) {
			state.lineDash = this.lineDash.clone();
		}

		state.lineDashStart = this.lineDashStart;
		state.flatness = this.flatness;
		state.lineJoin = this.lineJoin;
		state.lineCap = this.lineCap;
		state.miterLimit = this.miterLimit;
		state.strokeAdjust = this.strokeAdjust;
		state.font = this.font;
		state.fontSize = this.fontSize;
		for (int i = 0; i < 6; ++i) {
			state.textMat[i] = this.textMat[i];
		}
		state.charSpace = this.charSpace;
		state.wordSpace = this.wordSpace;
		state.horizScaling = this.horizScaling;
		state.leading = this.leading;
		state.rise = this.rise;
		state.render = this.render;
		// The path is shared, not copied.
		state.path = this.path;
		state.curX = this.curX;
		state.curY = this.curY;
		state.lineX = this.lineX;
		state.lineY = this.lineY;
		// clip(), clipToStrokePath() and shiftCTM() modify the box fields in place, so every state
		// needs its own box.
		state.clipBBox = (GfxBBox) this.clipBBox.clone();

		return state;
	}

	void closePath() {
		this.path.close();
		this.curX = this.path.getLastX();
		this.curY = this.path.getLastY();
	}

	void concatCTM(final double a, final double b, final double c, final double d, final double e, final double f) {
		double a1;
		double b1;
		double c1;
		double d1;
		// The old linear part is copied first because ctm[0] and ctm[1] are overwritten before
		// ctm[2] and ctm[3] are computed, and all four need the old values.
		a1 = ctm[0];
		b1 = ctm[1];
		c1 = ctm[2];
		d1 = ctm[3];
		ctm[0] = (int) (a * a1 + b * c1);
		ctm[1] = (int) (a * b1 + b * d1);
		ctm[2] = (int) (c * a1 + d * c1);
		ctm[3] = (int) (c * b1 + d * d1);
		// The translation accumulates through the old a1..d1, so the new matrix is applied before
		// the existing CTM.
		ctm[4] += (int) (e * a1 + f * c1);
		ctm[5] += (int) (e * b1 + f * d1);
		for (int i = 0; i < 6; ++i) {
			// Each entry is clamped to ±1,000,000,000; setCTM applies the same bound.
			if (ctm[i] > 1000000000) {
				ctm[i] = 1000000000;
			} else if (ctm[i] < -1000000000) {
				ctm[i] = -1000000000;
			}
		}
	}

	void curveTo(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {
		// The current point is truncated toward zero, while the path receives the exact floats.
		this.curX = (int) x3;
		this.curY = (int) y3;
		this.path.curveTo(x1, y1, x2, y2, x3, y3);
	}

	void curveTo(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
		this.curX = x3;
		this.curY = y3;
		this.path.curveTo(x1, y1, x2, y2, x3, y3);
	}

	int getBlendMode() {
		return this.blendMode;
	}

	/**
	 * This returns the live array. Writes through it change this state and skip the clamp in
	 * setCTM.
	 */
	int[] getCTM() {
		return this.ctm;
	}

	int getCharSpace() {
		return this.charSpace;
	}

	GfxBBox getClipBBox() {
		return this.clipBBox;
	}

	int getCurX() {
		return this.curX;
	}

	int getCurY() {
		return this.curY;
	}

	GfxCMYK getFillCMYK() {
		return this.fillColorSpace.getCMYK(this.fillColor);
	}

	GfxColor getFillColor() {
		return this.fillColor;
	}

	GfxColorSpace getFillColorSpace() {
		return this.fillColorSpace;
	}

	int getFillGray() {
		return this.fillColorSpace.getGray(this.fillColor);
	}

	double getFillOpacity() {
		return this.fillOpacity;
	}

	boolean getFillOverprint() {
		return this.fillOverprint;
	}

	GfxPattern getFillPattern() {
		return this.fillPattern;
	}

	GfxRGB getFillRGB() {
		return this.fillColorSpace.getRGB(this.fillColor);
	}

	int getFlatness() {
		return this.flatness;
	}

	GfxFont getFont() {
		return this.font;
	}

	/**
	 * Retrieves this GfxState object's font size.
	 * 
	 * @return the font size.
	 */
	int getFontSize() {
		return this.fontSize;
	}

	/**
	 * Returns the font transformation matrix, which is defined as the text
	 * matrix concatenated with the CTM, and with the font size baked in.
	 * 
	 * @return the four values of the Font Scaling Matrix.
	 */
	int[] getFontTransMat() {
		final int[] m = new int[4];

		// textMat and ctm are both in hundredths, so the product is divided by 100 twice. For
		// example, with textMat[0] = 100, ctm[0] = 200 and fontSize 12: 100*200*12/100/100 = 24.
		m[0] = ((((this.textMat[0] * this.ctm[0]) + (this.textMat[1] * this.ctm[2])) * this.fontSize) / 100) / 100;
		m[1] = ((((this.textMat[0] * this.ctm[1]) + (this.textMat[1] * this.ctm[3])) * this.fontSize) / 100) / 100;
		m[2] = ((((this.textMat[2] * this.ctm[0]) + (this.textMat[3] * this.ctm[2])) * this.fontSize) / 100) / 100;
		m[3] = ((((this.textMat[2] * this.ctm[1]) + (this.textMat[3] * this.ctm[3])) * this.fontSize) / 100) / 100;
		// horizScaling is a percentage (100 leaves the value unchanged) and only scales the first
		// row. With 50, the 24 above becomes 12.
		m[0] = (m[0] * this.horizScaling) / 100;
		m[1] = (m[1] * this.horizScaling) / 100;
		return m;
	}

	/**
	 * Gets the horizontal resolution, in DPI.
	 * 
	 * @return the horizontal resolution.
	 */
	int getHDPI() {
		return this.hDPI;
	}

	int getHorizScaling() {
		return this.horizScaling;
	}

	int getLeading() {
		return this.leading;
	}

	int getLineCap() {
		return this.lineCap;
	}

	float[] getLineDash() {
		return this.lineDash;
	}

	float getLineDashStart() {
		return this.lineDashStart;
	}

	int getLineJoin() {
		return this.lineJoin;
	}

	float getLineWidth() {
		return this.lineWidth;
	}

	int getLineX() {
		return this.lineX;
	}

	int getLineY() {
		return this.lineY;
	}

	int getMiterLimit() {
		return this.miterLimit;
	}

	int getPageHeight() {
		return this.pageHeight;
	}

	int getPageWidth() {
		return this.pageWidth;
	}

	GfxPath getPath() {
		return this.path;
	}

	int getRender() {
		return this.render;
	}

	int getRise() {
		return this.rise;
	}

	int getRotate() {
		return this.rotate;
	}

	boolean getStrokeAdjust() {
		return this.strokeAdjust;
	}

	GfxCMYK getStrokeCMYK() {
		return this.strokeColorSpace.getCMYK(this.strokeColor);
	}

	GfxColor getStrokeColor() {
		return this.strokeColor;
	}

	GfxColorSpace getStrokeColorSpace() {
		return this.strokeColorSpace;
	}

	int getStrokeGray() {
		return this.strokeColorSpace.getGray(this.strokeColor);
	}

	double getStrokeOpacity() {
		return this.strokeOpacity;
	}

	boolean getStrokeOverprint() {
		return this.strokeOverprint;
	}

	GfxPattern getStrokePattern() {
		return this.strokePattern;
	}

	GfxRGB getStrokeRGB() {
		return this.strokeColorSpace.getRGB(this.strokeColor);
	}

	int[] getTextMat() {
		return this.textMat;
	}

	Function[] getTransfer() {
		return this.transfer;
	}

	int getTransformedFontSize() {
		double x;
		double y;
		double m11;
		double m22;
		int values;

		// Only the second row of the text matrix is used, so the result is the size along
		// text-space y. Adding 50 before /100 rounds halves up for values of 0 or more.
		values = ((this.textMat[2] * this.fontSize) + 50) / 100;
		m11 = values;
		values = ((this.textMat[3] * this.fontSize) + 50) / 100;
		m22 = values;
		x = m11 * this.ctm[0] + m22 * this.ctm[2];
		y = m11 * this.ctm[1] + m22 * this.ctm[3];

		x = (x + 50.0) / 100.0;
		y = (y + 50.0) / 100.0;
		// The length of the transformed vector is truncated. For example, textMat[3] = 100,
		// fontSize 12 and ctm[3] = 200 give y = (2400+50)/100 = 24.5, so the result is 24.
		return (int) Math.sqrt(x * x + y * y);
	}

	float getTransformedLineWidth() {
		return this.transformWidth(this.lineWidth);
	}

	GfxBBox getUserClipBBox() {
		final double[] matrix;
		final double[] inv;
		double det;
		double x1;
		double y1;
		double x2;
		double y2;
		double x;
		double y;

		inv = new double[6];
		matrix = new double[6];
		for (int i = 0; i < 6; ++i) {
			// The CTM is moved into doubles (200 becomes 2.0) so it can be inverted without losing
			// the fraction.
			matrix[i] = this.ctm[i] / 100.0;
		}
		// A CTM with a zero determinant makes det infinite, and every coordinate below becomes
		// non-finite.
		det = 1 / (matrix[0] * matrix[3] - matrix[1] * matrix[2]);
		inv[0] = det * matrix[3];
		inv[1] = -det * matrix[1];
		inv[2] = -det * matrix[2];
		inv[3] = det * matrix[0];
		inv[4] = det * (matrix[2] * matrix[5] - matrix[3] * matrix[4]);
		inv[5] = det * (matrix[1] * matrix[4] - matrix[0] * matrix[5]);
		// (x2, y2) collects the minimum, (x1, y1) the maximum of the transformed corners
		x1 = x2 = this.clipBBox.xMin * inv[0] + this.clipBBox.yMin * inv[2] + inv[4];
		y1 = y2 = this.clipBBox.xMin * inv[1] + this.clipBBox.yMin * inv[3] + inv[5];
		x = this.clipBBox.xMin * inv[0] + this.clipBBox.yMax * inv[2] + inv[4];
		y = this.clipBBox.xMin * inv[1] + this.clipBBox.yMax * inv[3] + inv[5];
		if (x < x2) {
			x2 = x;
		} else if (x > x1) {
			x1 = x;
		}
		if (y < y2) {
			y2 = y;
		} else if (y > y1) {
			y1 = y;
		}
		x = this.clipBBox.xMax * inv[0] + this.clipBBox.yMin * inv[2] + inv[4];
		y = this.clipBBox.xMax * inv[1] + this.clipBBox.yMin * inv[3] + inv[5];
		if (x < x2) {
			x2 = x;
		} else if (x > x1) {
			x1 = x;
		}
		if (y < y2) {
			y2 = y;
		} else if (y > y1) {
			y1 = y;
		}
		x = this.clipBBox.xMax * inv[0] + this.clipBBox.yMax * inv[2] + inv[4];
		y = this.clipBBox.xMax * inv[1] + this.clipBBox.yMax * inv[3] + inv[5];
		if (x < x2) {
			x2 = x;
		} else if (x > x1) {
			x1 = x;
		}
		if (y < y2) {
			y2 = y;
		} else if (y > y1) {
			y1 = y;
		}
		// All four corners are mapped back because rotation can swap which corner is the minimum.
		// The result is scaled back up by 100.
		return new GfxBBox((int) (x2 * 100.0), (int) (y2 * 100.0), (int) (x1 * 100.0), (int) (y1 * 100.0));
	}

	/**
	 * Gets the vertical resolution, in DPI.
	 * 
	 * @return the vertical resolution.
	 */
	int getVDPI() {
		return this.vDPI;
	}

	int getWordSpace() {
		return this.wordSpace;
	}

	int getX1() {
		return this.px1;
	}

	int getX2() {
		return this.px2;
	}

	int getY1() {
		return this.py1;
	}

	int getY2() {
		return this.py2;
	}

	/** Determines if this object has saves. */
	boolean hasSaves() {
		return this.saved != null;
	}

	boolean isCurPt() {
		return this.path.isCurPt();
	}

	boolean isPath() {
		return this.path.isPath();
	}

	void lineTo(final float x, final float y) {
		this.curX = (int) x;
		this.curY = (int) y;
		this.path.lineTo(x, y);
	}

	void lineTo(final int x, final int y) {
		this.curX = x;
		this.curY = y;
		this.path.lineTo(x, y);
	}

	void moveTo(final float x, final float y) {
		this.curX = (int) x;
		this.curY = (int) y;
		this.path.moveTo(x, y);
	}

	void moveTo(final int x, final int y) {
		this.curX = x;
		this.curY = y;
		this.path.moveTo(x, y);
	}

	Integer parseBlendMode(final Object obj) {
		int i;

		// A single name string is looked up on its own; a value of any other type returns null.
		if (obj instanceof String && ((String) obj).startsWith("/")) {
			for (i = 0; i < gfxBlendModeNames.length; ++i) {
				if ((String) obj == gfxBlendModeNames[i].name) {
					return new Integer(gfxBlendModeNames[i].mode);
				}
			}
		} else if (obj instanceof PDFArray) {
			for (i = 0; i < ((PDFArray) obj).getLength(); ++i) {
				final Object obj2;
				int j;

				obj2 = ((PDFArray) obj).get(i);
				if (obj2 instanceof String && ((String) obj2).startsWith("/")) {
					for (j = 0; j < gfxBlendModeNames.length; ++j) {
						if ((String) obj2 == gfxBlendModeNames[j].name) {
							return new Integer(gfxBlendModeNames[j].mode);
						}
					}
				} else {
					// Any element that is not a name string ends the scan with null, even if a
					// later element would match.
					return null;
				}
			}
			// If no name in the array matched, the result is gfxBlendNormal (0).
			return new Integer(0);
		}
		return null;
	}

	GfxState restore() {
		GfxState oldState;
		oldState = this;
		// With no saved state this is a no-op and returns this, so an unmatched restore leaves the
		// state unchanged.
		if (this.saved != null) {
			oldState = this.saved;
			// Keep up-to-date the state parameters in the
			// saved state that are maintained in the state we're
			// restoring from.
			this.saved.path = this.path;
			this.saved.curX = this.curX;
			this.saved.curY = this.curY;
			this.saved.lineX = this.lineX;
			this.saved.lineY = this.lineY;
		}
		// The caller must replace its reference with the returned state; this object is not
		// changed.
		return oldState;
	}

	/**
	 * Store the state on the stack. The prior value of the stack becomes the
	 * value of the new.
	 * 
	 * @return a clone of the current state, with a new reference to the prior
	 *         state stored on the stack.
	 */
	GfxState save() {
		final GfxState s = (GfxState) this.clone();

		// The path and the current point stay shared with the parent, because clone() copies the
		// path reference.
		s.saved = this;
		return s;
	}

	/**
	 * Sets the blend mode.
	 * 
	 * @param blendMode
	 *            the mode.
	 */
	void setBlendMode(final int blendMode) {
		this.blendMode = blendMode;
	}

	/**
	 * Sets the current transformation matrix. Values are fixed-point numbers
	 * multiplied by 100 to avoid floating-point arithmetic.
	 */
	void setCTM(final int a, final int b, final int c, final int d, final int e, final int f) {
		this.ctm[0] = a;
		this.ctm[1] = b;
		this.ctm[2] = c;
		this.ctm[3] = d;
		this.ctm[4] = e;
		this.ctm[5] = f;
		for (int i = 0; i < 6; ++i) {
			if (this.ctm[i] > 1000000000) {
				this.ctm[i] = 1000000000;
			} else if (this.ctm[i] < -1000000000) {
				this.ctm[i] = -1000000000;
			}
		}
	}

	/**
	 * Sets the character spacing.
	 * 
	 * @param charSpace
	 *            the spacing.
	 */
	void setCharSpace(final int charSpace) {
		this.charSpace = charSpace;
	}

	/**
	 * Sets the fill color.
	 * 
	 * @param color
	 *            the fill color.
	 */
	void setFillColor(final GfxColor color) {
		this.fillColor.set(color);
	}

	/**
	 * Sets the fill color space.
	 * 
	 * @param space
	 *            the fill color space.
	 */
	void setFillColorSpace(final GfxColorSpace space) {
		this.fillColorSpace = space;
	}

	/**
	 * Sets the fill opacity.
	 * 
	 * @param opa
	 *            the opacity value.
	 */
	void setFillOpacity(final double opa) {
		this.fillOpacity = opa;
	}

	/**
	 * Sets the fill overprint.
	 * 
	 * @param of
	 *            whether to fill overprint or not.
	 */
	void setFillOverprint(final boolean of) {
		this.fillOverprint = of;
	}

	/**
	 * Sets the fill pattern.
	 * 
	 * @param pattern
	 *            the pattern to fill with.
	 */
	void setFillPattern(final GfxPattern pattern) {
		this.fillPattern = pattern;
	}

	/**
	 * Sets the line path's flatness parameter.
	 * 
	 * @param flatness
	 *            the new flatness.
	 */
	void setFlatness(final int flatness) {
		this.flatness = flatness;
	}

	/**
	 * Sets the font and font size.
	 * 
	 * @param font
	 *            the new font.
	 * @param size
	 *            the value to set the point size to.
	 */
	void setFont(final GfxFont font, final int size) {
		this.font = font;
		this.fontSize = size;
	}

	/**
	 * Sets the horizontal scaling factor
	 * 
	 * @param horizScaling
	 *            the horizontal scaling factor to set.
	 */
	void setHorizScaling(final int horizScaling) {
		this.horizScaling = horizScaling;
	}

	/**
	 * Sets the leading.
	 * 
	 * @param leading
	 *            the leading value to set.
	 */
	void setLeading(final int leading) {
		this.leading = leading;
	}

	/**
	 * Sets the line cap style.
	 * 
	 * @param lineCap
	 *            the cap style.
	 */
	void setLineCap(final int lineCap) {
		this.lineCap = lineCap;
	}

	/**
	 * Sets the dash pattern.
	 * 
	 * @param dash
	 *            the pattern.
	 * @param start
	 *            the dash-phase.
	 */
	void setLineDash(final float[] dash, final float start) {
		// The caller's array is kept, not copied, so later changes to it show up here. Only
		// clone() makes a copy.
		this.lineDash = dash;
		this.lineDashStart = start;
	}

	/**
	 * Sets the line join style.
	 * 
	 * @param lineJoin
	 *            the join style.
	 */
	void setLineJoin(final int lineJoin) {
		this.lineJoin = lineJoin;
	}

	/**
	 * Sets the current line width.
	 * 
	 * @param width
	 *            the width.
	 */
	void setLineWidth(final float width) {
		this.lineWidth = width;
	}

	/**
	 * Sets the miter limit.
	 * 
	 * @param limit
	 *            the limit to set.
	 */
	void setMiterLimit(final int limit) {
		this.miterLimit = limit;
	}

	/**
	 * Sets the current path.
	 * 
	 * @param path
	 *            the path to set.
	 */
	void setPath(final GfxPath path) {
		this.path = path;
	}

	/**
	 * Sets the rendering mode.
	 * 
	 * @param render
	 *            the mode to set.
	 */
	void setRender(final int render) {
		this.render = render;
	}

	/**
	 * Sets the rise.
	 * 
	 * @param rise
	 *            the rise to set.
	 */
	void setRise(final int rise) {
		this.rise = rise;
	}

	/**
	 * Sets the stroke adjust value.
	 * 
	 * @param strokeAdjust
	 *            stroke adjust value.
	 */
	void setStrokeAdjust(final boolean strokeAdjust) {
		this.strokeAdjust = strokeAdjust;
	}

	/**
	 * Sets the stroke color.
	 * 
	 * @param color
	 *            the new stroke color.
	 */
	void setStrokeColor(final GfxColor color) {
		this.strokeColor.set(color);
	}

	/**
	 * Sets the stroke colour space.
	 * 
	 * @param strokeColorSpace
	 *            the new stroke colour space.
	 */
	void setStrokeColorSpace(final GfxColorSpace strokeColorSpace) {
		this.strokeColorSpace = strokeColorSpace;
	}

	/**
	 * Sets the stroke opacity.
	 * 
	 * @param opa
	 *            the stroke opacity.
	 */
	void setStrokeOpacity(final double opa) {
		this.strokeOpacity = opa;
	}

	/**
	 * Sets the stroke overprint.
	 * 
	 * @param op
	 *            whether to overprint the stroke or not.
	 */
	void setStrokeOverprint(final boolean op) {
		this.strokeOverprint = op;
	}

	/**
	 * Sets the stroke pattern.
	 * 
	 * @param pattern
	 *            the pattern to set.
	 */
	void setStrokePattern(final GfxPattern pattern) {
		this.strokePattern = pattern;
	}

	/**
	 * Sets the text matrix.
	 */
	void setTextMat(final int a00, final int a01, final int a10, final int a11, final int x, final int y) {
		this.textMat[0] = a00;
		this.textMat[1] = a01;
		this.textMat[2] = a10;
		this.textMat[3] = a11;
		this.textMat[4] = x;
		this.textMat[5] = y;
	}

	void setTransfer(final Function[] funcs) {
		// This always reads exactly four entries, so funcs must hold at least four. It stores the
		// references as given.
		for (int i = 0; i < 4; ++i) {
			this.transfer[i] = funcs[i];
		}
	}

	/**
	 * Sets the word spacing.
	 * 
	 * @param wordSpace
	 *            the spacing to set.
	 */
	void setWordSpace(final int wordSpace) {
		this.wordSpace = wordSpace;
	}

	/**
	 * This moves only the current point; the path is left unchanged.
	 */
	void shift(final int dx, final int dy) {
		this.curX += dx;
		this.curY += dy;
	}

	void shiftCTM(final int tx, final int ty) {
		// The clip box moves with the translation so that it stays aligned with the drawn content.
		this.ctm[4] += tx;
		this.ctm[5] += ty;
		this.clipBBox.xMin += tx;
		this.clipBBox.yMin += ty;
		this.clipBBox.xMax += tx;
		this.clipBBox.yMax += ty;
	}

	void textMoveTo(final int tx, final int ty) {
		final IPoint p;

		// The line start stays in unscaled text space, while the current point is mapped through
		// textTransform.
		this.lineX = tx;
		this.lineY = ty;
		p = this.textTransform(tx, ty);
		this.curX = p.x;
		this.curY = p.y;
	}

	void textSetPos(final int tx, final int ty) {
		this.lineX = tx;
		this.lineY = ty;
	}

	void textShift(final int tx, final int ty) {
		final IPoint p;

		// Only the linear part of textMat applies to a relative move; textMat[4] and [5] are not
		// added.
		p = this.textTransformDelta(tx, ty);
		this.curX += p.x;
		this.curY += p.y;
	}

	IPoint textTransform(final int x, final int y) {
		// textMat[0..3] are in hundredths and are rounded away by the /100, but textMat[4] and [5]
		// are added afterwards unscaled. With an identity matrix (100) and x = 500: (50000+50)/100
		// = 500, plus textMat[4].
		return new IPoint((((this.textMat[0] * x) + (this.textMat[2] * y) + 50) / 100) + this.textMat[4], (((this.textMat[1] * x)
				+ (this.textMat[3] * y) + 50) / 100)
				+ this.textMat[5]);
	}

	IPoint textTransformDelta(final int x, final int y) {
		return new IPoint((((this.textMat[0] * x) + (this.textMat[2] * y) + 50) / 100), (((this.textMat[1] * x) + (this.textMat[3] * y) + 50) / 100));
	}

	int textTransformDeltaX(final int x) {
		return (((this.textMat[0] * x) + 50) / 100);
	}

	int textTransformDeltaY(final int y) {
		return (((this.textMat[3] * y) + 50) / 100);
	}

	IPoint transform(final int x1, final int y1) {
		// Two fixed-point stages: the first /100 removes the hundredths of ctm and rounds, then
		// ctm[4] is added and the second /100 truncates. For example, with ctm = {200,0,0,200,0,0}
		// and x1 = 7200: (200*7200+50)/100 = 14400, and 14400/100 = 144.
		return new IPoint((((((this.ctm[0] * x1) + (this.ctm[2] * y1) + 50) / 100) + this.ctm[4]) / 100), (((((this.ctm[1] * x1) + (this.ctm[3] * y1) + 50) / 100) + this.ctm[5]) / 100));
	}

	IPoint transformDelta(final int x1, final int y1) {
		return new IPoint((((this.ctm[0] * x1) + (this.ctm[2] * y1) + 50) / 100), (((this.ctm[1] * x1) + (this.ctm[3] * y1) + 50) / 100));
	}

	float transformWidth(final float w) {
		final float x;
		final float y;
		final float lw;

		// The scale is the root mean square of the summed rows. For ctm {200,0,0,200}: x = y = 2,
		// sqrt(0.5*8) = 2, and w = 100 gives (200+50)/100 = 2.5, with no truncation.
		x = (this.ctm[0] + this.ctm[2]) / 100.0f;
		y = (this.ctm[1] + this.ctm[3]) / 100.0f;
		lw = (float) ((w * Math.sqrt(0.5 * (x * x + y * y)) + 50) / 100.0);
		return lw;
	}

	int transformWidth(final int w) {
		final double x;
		final double y;
		double lw;

		x = (this.ctm[0] + this.ctm[2]) / 100.0;
		y = (this.ctm[1] + this.ctm[3]) / 100.0;
		lw = w * Math.sqrt(0.5 * (x * x + y * y));
		// The int version truncates, so the 2.5 of the float version becomes 2.
		lw = (lw + 50) / 100;
		return (int) lw;
	}

	/**
	 * Transforms the x-location value given for a page with rotation of 0
	 * degrees according to the ctm.
	 */
	int transformXLocRot0(final int x) {
		// This ignores ctm[2], so it equals transform() only when ctm[2] is 0.
		return ((((this.ctm[0] * x) + 50) / 100) + this.ctm[4]) / 100;
	}

	/**
	 * Transforms the y-location value given for a page with rotation of 0
	 * degrees according to the ctm.
	 */
	int transformYLocRot0(final int y) {
		// This ignores ctm[1], so it equals transform() only when ctm[1] is 0.
		return ((((this.ctm[3] * y) + 50) / 100) + this.ctm[5]) / 100;
	}

	// Blend mode names and numbers.
	public static final int gfxBlendNormal = 0;

	public static final int gfxBlendMultiply = 1;

	public static final int gfxBlendScreen = 2;

	public static final int gfxBlendOverlay = 3;

	public static final int gfxBlendDarken = 4;

	public static final int gfxBlendLighten = 5;

	public static final int gfxBlendColorDodge = 6;

	public static final int gfxBlendColorBurn = 7;

	public static final int gfxBlendHardLight = 8;

	public static final int gfxBlendSoftLight = 9;

	public static final int gfxBlendDifference = 10;

	public static final int gfxBlendExclusion = 11;

	public static final int gfxBlendHue = 12;

	public static final int gfxBlendSaturation = 13;

	public static final int gfxBlendColor = 14;

	public static final int gfxBlendLuminosity = 15;

	// Static class data

	// GfxBlendMode
	private static class GfxBlendModeInfo {

		GfxBlendModeInfo(final String name, final int mode) {
			this.name = name;
			this.mode = mode;
		}

		String name;

		int mode;
	}

	// Holds information about blend mode names.
	private static final GfxBlendModeInfo[] gfxBlendModeNames = { new GfxBlendModeInfo("/Normal", GfxState.gfxBlendNormal),
			new GfxBlendModeInfo("/Compatible", GfxState.gfxBlendNormal), new GfxBlendModeInfo("/Multiply", GfxState.gfxBlendMultiply),
			new GfxBlendModeInfo("/Screen", GfxState.gfxBlendScreen), new GfxBlendModeInfo("/Overlay", GfxState.gfxBlendOverlay),
			new GfxBlendModeInfo("/Darken", GfxState.gfxBlendDarken), new GfxBlendModeInfo("/Lighten", GfxState.gfxBlendLighten),
			new GfxBlendModeInfo("/ColorDodge", GfxState.gfxBlendColorDodge), new GfxBlendModeInfo("/ColorBurn", GfxState.gfxBlendColorBurn),
			new GfxBlendModeInfo("/HardLight", GfxState.gfxBlendHardLight), new GfxBlendModeInfo("/SoftLight", GfxState.gfxBlendSoftLight),
			new GfxBlendModeInfo("/Difference", GfxState.gfxBlendDifference), new GfxBlendModeInfo("/Exclusion", GfxState.gfxBlendExclusion),
			new GfxBlendModeInfo("/Hue", GfxState.gfxBlendHue), new GfxBlendModeInfo("/Saturation", GfxState.gfxBlendSaturation),
			new GfxBlendModeInfo("/Color", GfxState.gfxBlendColor), new GfxBlendModeInfo("/Luminosity", GfxState.gfxBlendLuminosity) };

	// Instance data

	private int[] ctm = new int[6];

	private int pageHeight;

	private int pageWidth;

	/**
	 * Only 90, 180 and 270 select a rotated CTM in the constructor.
	 */
	int rotate;

	private GfxColorSpace fillColorSpace;

	private GfxColorSpace strokeColorSpace;

	private GfxColor fillColor;

	private GfxColor strokeColor;

	private GfxPattern fillPattern;

	private GfxPattern strokePattern;

	private int blendMode;

	private double fillOpacity;

	private double strokeOpacity;

	private boolean fillOverprint;

	private boolean strokeOverprint;

	Function[] transfer = new Function[4];

	private float lineWidth;

	private float[] lineDash;

	private float lineDashStart;

	private int flatness;

	private int lineJoin;

	private int lineCap;

	private int miterLimit;

	private boolean strokeAdjust;

	private GfxFont font;

	private int fontSize;

	private int[] textMat = new int[6];

	private int charSpace;

	private int wordSpace;

	private int horizScaling;

	private int leading;

	private int rise;

	private int render;

	private GfxPath path;

	private int curX, curY;

	private int lineX, lineY;

	private GfxBBox clipBBox;

	/**
	 * This is the previous state in the save chain. It is null at the bottom of the chain, and
	 * hasSaves() checks exactly that.
	 */
	private GfxState saved;

	// state information:

	private int hDPI;

	private int vDPI;

	private int px1, py1, px2, py2;

	private GfxPath clipPath;

} // end GfxState class
