/*
 * Holds one Color for a solid fill, given directly or taken from parsed XML children when init
 * runs.
 */
package org.apache.poi.xslf.model;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public class SolidFill extends Fill {
	private Color color;

	public SolidFill(Color color) {
		this.color = color;
	}

	public SolidFill(XmlPullParser xpp) {
		super(xpp);
	}

	/**
	 * If several children are Color, the last one wins. With no children the color stays null, and
	 * getColorValue then throws NullPointerException.
	 */
	@Override
	public void init() {
		if (m_children != null) {
			for (XPOIStubObject child : m_children) {
				if (child instanceof Color) {
					color = (Color) child;
				}
			}
		}
	}

	public Color getColor() {
		return color;
	}

	public int getColorValue() {
		return color.getValue();
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
