package com.qo.android.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * The span used to shift the text to the right in order to receive the indentations from the paragraph
 * Used for calculating the indentation of a paragraph and have implemented correction.
 *
 */
public class QOLeadingMarginSpan extends QOAbstractSpan implements LeadingMarginSpan
{
	/**Class UID */
	private static final long serialVersionUID = 1345324661L;

	/**
	 * The scale of the current zoom
	 */
	float zoomScale;
	/**
	 * The orientation of the loaded device
	 */
	float orientationScale;
	/**
	 * The width to fit
	 */
	public int widthFit = -1;

	/**
	 * The first indentation and the rest of the lines indentation
	 */
	int first;
	int rest;

	/**
	 * Constructor of the class
	 * 
	 * @param first the indentation for the first line (in most cases this is the same with the left indent of the paragraph)
	 * @param rest the indentation of the rest of the lines
	 * @param scale the scale of the current zoom
	 * @param orientationScale the scale of the orientation
	 */
	public QOLeadingMarginSpan(int first, int rest, float scale, float orientationScale)
	{
		// Indents are stored unscaled and scaled on each query, so setScale and
		// setOrientationScale apply on the next layout.
		this.first = first;
		this.rest = rest;
		this.zoomScale = scale;
		this.orientationScale = orientationScale;
	}

	/**
	 * The same indent applies to every line.
	 */
	public QOLeadingMarginSpan(int every, float scale, float orientationScale)
	{
		this(every, every, scale, orientationScale);
	}

	/**
	 * Sets the scale of the orientation.
	 * 
	 * @param _orientationScale the scaling for the orientation
	 */
	@Override
	public void setOrientationScale(float _orientationScale)
	{
		this.orientationScale = _orientationScale;
	}

	/**
	 * Sets the current scale for the document.
	 * 
	 * @param _scale the zoom scale (usually)
	 */
	@Override
	public void setScale(float _scale)
	{
		this.zoomScale = _scale;
	}

	/**
	 * see {@link #widthFit}
	 */
	@Override
	public void setWidth2Fit(int width2Fit)
	{
		this.widthFit = width2Fit;
	}

	/**
	 * Returns either the indentation of the first line / "initial line" or the indentation
	 * of the rest of line. The value depends on the architecture in which the span is used
	 * (List found as a graphical list, a section/table indentation, etc).
	 * 
	 * @return the indent
	 */
	@Override
	public int getLeadingMargin(boolean first)
	{
		// The cast truncates. With first 40, zoom 1.5 and orientation 0.5, the first line gets 30.
		// drawLeadingMargin draws nothing, so this span only shifts text.
		return first ? (int)(this.first * zoomScale * orientationScale) : (int)(this.rest * zoomScale * orientationScale);
	}

	/**
	 * Method left blank for now
	 * If logic is needed for some other architecture
	 */
	@Override
	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout)
	{
	}
}
