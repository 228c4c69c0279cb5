/*
 * Wraps an Android Path and records its segment count, fill type and bounding box. The float
 * lineTo calls also track whether the path traces an axis-aligned rectangle: each line must be
 * horizontal or vertical, the direction must alternate, and the fourth line must return to the
 * moveTo point. curveTo and short closes clear the rectangle flag. The bounding box is null from
 * the rectangle constructor and is only set once finalize(line_width) runs.
 */
package com.qo.android.am.pdflib.render;

import android.graphics.Path;
import android.graphics.RectF;

/**
* This class represents a general geometric path consisting of points,
* lines, and curves.
*/
public class GeneralPath
{

	/**
	 * setType maps PT_EOFILL to even-odd and PT_FILL to winding; stroke types leave the Path's
	 * fill type as it was.
	 */
	public static final int PT_NONE = -1;
	public static final int PT_EOFILL = 0;
	public static final int PT_FILL = 1;
	public static final int PT_STROKE = 2;
	public static final int PT_THICKSTROKE = 3;

	private int type = PT_NONE;

	public Path path;

	private float firstX, firstY, lastX, lastY;
	private int numSegments; // number of line segments

	/**
	 * Starts true and is only ever cleared, so one bad segment makes the path non-rectangular for
	 * good.
	 */
	private boolean bIsRect = true;

	private boolean closed = true;

	/**
	 * Goes by the code: this is true after a float lineTo that kept x unchanged, a vertical line,
	 * and false after one that kept y.
	 */
	private boolean bLastLineHor = false;

	private XYRect bbox;

	public GeneralPath(int x, int y, int w, int h, float line_width)
	{
		this.path = new Path();
		this.path.addRect(x, y, x + w, y + h, Path.Direction.CW);
		// Counts the four edges of the added rectangle so getNumSegments reflects them.
		this.numSegments += 4;
	}

	public GeneralPath()
	{
		this.path = new Path();

		this.lastX = this.lastY = this.firstX = this.firstY = 0;
		this.bbox = new XYRect();
	}

	public void setType(int type)
	{
		this.type = type;
		if (this.type == PT_EOFILL)
		{
			this.path.setFillType(Path.FillType.EVEN_ODD);
		}
		else if (this.type == PT_FILL)
		{
			this.path.setFillType(Path.FillType.WINDING);
		}
	}

	public void closePath()
	{
		// A path closed after fewer than three segments cannot be a rectangle.
		if (this.numSegments < 3)
			this.bIsRect = false;
		this.path.close();
		// Closing returns the current point to the subpath start, so later lines are checked from
		// there.
		this.lastX = this.firstX;
		this.lastY = this.firstY;
	}

	public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3)
	{
		this.path.cubicTo(x1, y1, x2, y2, x3, y3);

		this.numSegments += 3;
		this.bIsRect = false;
	}

	/**
	 * Only this quadratic float overload updates the last point used by the rectangle check.
	 */
	public void curveTo(float x1, float y1, float x2, float y2)
	{
		this.path.quadTo(x1, y1, x2, y2);
		this.numSegments += 2;
		this.lastX = x2;
		this.lastY = y2;

		this.bIsRect = false;
	}

	public void curveTo(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		this.path.cubicTo(x1, y1, x2, y2, x3, y3);
		this.numSegments += 3;

		this.bIsRect = false;
	}

	/**
	 * Integer overloads only count segments and leave the rectangle flag and last point alone.
	 */
	public void curveTo(int x1, int y1, int x2, int y2)
	{
		this.path.quadTo(x1, y1, x2, y2);
		this.numSegments += 2;
	}

	/**
	 * Grows the bounds by half the line width, at least 0.5 each side: bounds 10..20 with width 3
	 * give 8.5..21.5, so x = 8 and width = 13.
	 */
	public void finalize(float line_width)
	{
		RectF r = new RectF();
		this.path.computeBounds(r, false);
		float f = line_width / 2;
		if (f < .5)
			f = .5f;
		r.inset(-f, -f);
		this.bbox = new XYRect();
		this.bbox.x = (int) r.left;
		this.bbox.y = (int) r.top;
		this.bbox.width = (int) r.right - this.bbox.x;
		this.bbox.height = (int) r.bottom - this.bbox.y;

	}

	public XYRect getBBox()
	{
		return this.bbox;
	}

	public int getNumSegments()
	{
		return this.numSegments;
	}

	public int getType()
	{
		return type;
	}

	public boolean isClosed()
	{
		return this.closed;
	}

	public boolean isRect()
	{
		return this.bIsRect;
	}

	/**
	 * Example: moveTo(0,0), then lines to (10,0), (10,5), (0,5), (0,0) alternate horizontal and
	 * vertical, and the fourth ends at the start, so bIsRect stays true.
	 */
	public void lineTo(float x1, float y1)
	{
		this.path.lineTo(x1, y1);
		if (x1 != this.lastX)
		{
			if (y1 != this.lastY)
			{
				// diagonal line: not a rectangle
				this.bIsRect = false;
			}
			else
			{
				if (this.numSegments > 0)
				{
					if (!bLastLineHor)
					{
						this.bIsRect = false;
					}
					else
					{
						if ((this.numSegments == 3))
						{
							if ((x1 != this.firstX) || (y1 != this.firstY))
							{
								this.bIsRect = false;
							}
						}
					}
				}
				bLastLineHor = false;
			}

		}
		else if (x1 != this.lastX)
		{
			this.bIsRect = false;
		}
		else
		{
			// A zero-length line also lands here and counts as vertical.
			if (this.numSegments > 0)
			{
				if (bLastLineHor)
				{
					this.bIsRect = false;
				}
				else
				{
					if ((this.numSegments == 3))
					{
						if ((x1 != this.firstX) || (y1 != this.firstY))
						{
							this.bIsRect = false;
						}
					}
				}
			}
			bLastLineHor = true;
		}

		this.lastX = x1;
		this.lastY = y1;

		this.numSegments += 1;
	}

	/**
	 * Does not update the last point or the rectangle state.
	 */
	public void lineTo(int x1, int y1)
	{
		this.path.lineTo(x1, y1);
		this.numSegments += 1;

	}

	public void moveTo(float x1, float y1)
	{
		this.path.moveTo(x1, y1);
		this.lastX = this.firstX = x1;
		this.lastY = this.firstY = y1;
	}

	/**
	 * Does not reset the first or last point used by the float rectangle check.
	 */
	public void moveTo(int x1, int y1)
	{
		this.path.moveTo(x1, y1);
	}

}
