/*
 * Holds a text layout together with a touch position, a shape number and a left margin. Each value
 * is set once by the constructor and returned unchanged by its getter.
 */
package org.apache.poi.hslf.model;

import com.qo.android.text.QOStaticLayout;

public class LayoutHolder {
	private QOStaticLayout sl = null;
	private int shapeNumber = 0;
	private float x = 0;
	private float y = 0;
	private float leftMargin = 0;

	public LayoutHolder(QOStaticLayout sl, float x, float y, int shapeNumber,
			float leftMargin) {
		this.x = x;
		this.y = y;
		this.sl = sl;
		this.shapeNumber = shapeNumber;
		this.leftMargin = leftMargin;
	}

	public float getTouchX() {
		return x;
	}

	public float getTouchY() {
		return y;
	}

	public QOStaticLayout getStaticLayout() {
		return sl;
	}

	public int getShapeNumber() {
		return shapeNumber;
	}

	public float getLeftMargin() {
		return leftMargin;
	}
}
