/*
 * Builds an Android Path for a connector shape from the geometry, flip flags, shape type and
 * adjustment strings inherited from AbstractShape, and records the angles that the arrows at its
 * two ends should use. getShapePath scales every coordinate down by koeff, swaps start and end on
 * each flipped axis, and then draws the straight segments or cubic curves for the shape type. The
 * two angles live in fields that only getShapePath writes. getArrowDegrees therefore reports the
 * angles of the most recent path, so call getShapePath first.
 */
package org.apache.poi.xslf.usermodel;

import android.graphics.Path;

import java.util.Vector;

import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

public class Connector extends AbstractShape
{
	/**
	 * Each adjustment string is parsed as a long after skipping this many leading characters. A
	 * shorter string makes substring throw, and a non-numeric remainder makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private static final int START_INDEX_OF_VALUE = 4;
	/**
	 * Arrow angle in degrees at the start point, written by getShapePath; it is 0 until the first
	 * call.
	 */
	private float headDegrees;
	/**
	 * Arrow angle in degrees at the end point, written together with headDegrees.
	 */
	private float tailDegrees;

	public Connector(XmlPullParser xpp)
	{
		super(xpp);
	}

	@Override
	public void init() throws StorageException
	{
		super.init();
		clear();
	}

	/**
	 * koeff divides every size and position, so koeff 10 turns a width of 1000 into 100; it must
	 * not be zero. A shape type the switch does not handle yields a path holding only the initial
	 * moveTo and leaves both arrow angles as they were.
	 */
	public Path getShapePath(int koeff)
	{
		int shapeWidth = super.getWidth() / koeff;
		int shapeHeight = super.getHeight() / koeff;
		Path p = new Path();
		int shapeX = super.getX() / koeff;
		int shapeY = super.getY() / koeff;
		int shapeFinalX = shapeX + shapeWidth;
		int shapeFinalY = shapeY + shapeHeight;
		// A horizontal flip swaps the start and end x: with x 100 and width 50 the path starts at
		// 150 and ends at 100. The vertical flip below does the same for y.
		if ((super.isHorizontalFlip()))
		{
			shapeX = shapeX + shapeWidth;
			shapeFinalX = shapeFinalX - shapeWidth;
		}
		if ((super.isVerticalFlip()))
		{
			shapeY = shapeY + shapeHeight;
			shapeFinalY = shapeFinalY - shapeHeight;
		}
		p.moveTo(shapeX, shapeY);
		// Up to three adjustment values are read in order. A null list or a missing entry leaves
		// its value at 0, which each case later replaces with a default.
		Vector<String> adjValues = super.getAdjustmentValues();
		long adj1 = 0;
		if (adjValues != null && adjValues.size() > 0)
		{
			adj1 = Long.parseLong(adjValues.get(0).substring(START_INDEX_OF_VALUE));
		}
		long adj2 = 0;
		if (adjValues != null && adjValues.size() > 1)
		{
			adj2 = Long.parseLong(adjValues.get(1).substring(START_INDEX_OF_VALUE));
		}
		long adj3 = 0;
		if (adjValues != null && adjValues.size() > 2)
		{
			adj3 = Long.parseLong(adjValues.get(2).substring(START_INDEX_OF_VALUE));
		}
		switch (super.getShapeType())
		{
		// This case draws one straight segment from start to end. degrees is atan(width / height);
		// a square box gives 45, so an unflipped shape gets head 45 and tail 225. Because width is
		// cast to float, a zero height gives Infinity, which arcTan turns into 90.
		case 20:
		case 32:
		{
			p.lineTo(shapeFinalX, shapeFinalY);
			float degrees = arcTan(((float) shapeWidth / shapeHeight));
			if (super.isVerticalFlip())
			{
				headDegrees = 270 + degrees;
				tailDegrees = 90 + degrees;
			}
			else
			{
				headDegrees = 90 - degrees;
				tailDegrees = 270 - degrees;
			}
			if (super.isHorizontalFlip())
			{
				// Mirroring across the vertical axis turns an angle a into 180 - a.
				headDegrees = 180 - headDegrees;
				tailDegrees = 180 - tailDegrees;
			}
		}
			break;
		// This case draws two segments, first along the start row to the end x and then down to
		// the end. The head points along x and the tail along y, with the signs chosen by the
		// flips.
		case 33:
		{
			p.lineTo(shapeFinalX, shapeY);
			p.lineTo(shapeFinalX, shapeFinalY);
			if (super.isVerticalFlip())
			{
				tailDegrees = 90;
			}
			else
			{
				tailDegrees = -90;
			}
			if (super.isHorizontalFlip())
			{
				headDegrees = 180;
			}
			else
			{
				headDegrees = 0;
			}
		}
			break;
		case 34:
		{
			// adj1 is in hundred-thousandths of the unscaled width, and the product is computed in
			// long so it cannot overflow int: width 1000 and adj1 50000 give 500. A result of 0,
			// whether from a missing, zero or tiny adjustment, falls back to half the width.
			adj1 = ((super.getWidth()) * adj1) / 100000;
			if (adj1 == 0)
			{
				adj1 = (super.getWidth()) / 2;
			}
			// The offset is scaled only after the fallback. With koeff 10 the 500 above becomes
			// 50, and when unflipped it is added to shapeX, so a start x of 20 puts the vertical
			// segment at x 70.
			adj1 = adj1 / koeff;
			if ((super.isHorizontalFlip()))
			{
				// The head turns back when the offset lies before the start, and the tail turns
				// when the offset passes the end. When flipped, the offset is subtracted from
				// shapeX, which already holds the right edge.
				headDegrees = adj1 < 0 ? 0 : 180;
				tailDegrees = adj1 > shapeWidth ? 180 : 0;
				adj1 = shapeX - adj1;
			}
			else
			{
				headDegrees = adj1 < 0 ? 180 : 0;
				tailDegrees = adj1 > shapeWidth ? 0 : 180;
				adj1 = adj1 + shapeX;
			}
			p.lineTo(adj1, shapeY);
			p.lineTo(adj1, shapeFinalY);
			p.lineTo(shapeFinalX, shapeFinalY);
		}
			break;
		// This case draws three segments: vertical at x offset adj1, horizontal at y offset adj2
		// taken from the height, then down the end column to the end point.
		case 35:
		{
			adj1 = ((super.getWidth()) * adj1) / 100000;
			adj2 = ((super.getHeight()) * adj2) / 100000;
			if (adj1 == 0)
			{
				adj1 = (super.getWidth()) / 2;
			}
			if (adj2 == 0)
			{
				adj2 = (super.getHeight()) / 2;
			}
			adj1 = adj1 / koeff;
			adj2 = adj2 / koeff;
			if ((super.isHorizontalFlip()))
			{
				headDegrees = adj1 < 0 ? 0 : 180;
				adj1 = shapeX - adj1;
			}
			else
			{
				headDegrees = adj1 < 0 ? 180 : 0;
				adj1 = adj1 + shapeX;
			}
			if ((super.isVerticalFlip()))
			{
				// The tail direction depends only on whether adj2 lies beyond the bottom of the
				// box.
				tailDegrees = adj2 > shapeHeight ? -90 : 90;
				adj2 = shapeY - adj2;
			}
			else
			{
				tailDegrees = adj2 > shapeHeight ? 90 : -90;
				adj2 = adj2 + shapeY;
			}
			p.lineTo(adj1, shapeY);
			p.lineTo(adj1, adj2);
			p.lineTo(shapeFinalX, adj2);
			p.lineTo(shapeFinalX, shapeFinalY);
		}
			break;
		// This case draws four segments alternating vertical and horizontal: at x adj1, at y adj2,
		// at x adj3 (a second fraction of the width), then along the end row to the end point.
		case 36:
		{
			adj1 = ((super.getWidth()) * adj1) / 100000;
			adj2 = ((super.getHeight()) * adj2) / 100000;
			adj3 = ((super.getWidth()) * adj3) / 100000;
			if (adj1 == 0)
			{
				adj1 = (super.getWidth()) / 2;
			}
			if (adj2 == 0)
			{
				adj2 = (super.getHeight()) / 2;
			}
			if (adj3 == 0)
			{
				adj3 = (super.getWidth()) / 2;
			}
			adj1 = adj1 / koeff;
			adj2 = adj2 / koeff;
			adj3 = adj3 / koeff;
			if ((super.isHorizontalFlip()))
			{
				headDegrees = adj1 < 0 ? 0 : 180;
				tailDegrees = adj3 > shapeWidth ? 180 : 0;
				adj1 = shapeX - adj1;
				adj3 = shapeX - adj3;
			}
			else
			{
				headDegrees = adj1 < 0 ? 180 : 0;
				tailDegrees = adj3 > shapeWidth ? 0 : 180;
				adj1 = adj1 + shapeX;
				adj3 = adj3 + shapeX;
			}
			if ((super.isVerticalFlip()))
			{
				adj2 = shapeY - adj2;
			}
			else
			{
				adj2 = adj2 + shapeY;
			}
			p.lineTo(adj1, shapeY);
			p.lineTo(adj1, adj2);
			p.lineTo(adj3, adj2);
			p.lineTo(adj3, shapeFinalY);
			p.lineTo(shapeFinalX, shapeFinalY);
		}
			break;

		case 37:
		{
			// This case draws one cubic whose first control point is halfway along the start row
			// and whose second is halfway down the end column; on a flipped axis the half offset
			// is negated. adg1 and adg2 are half the angles whose tangents are height over three
			// widths and width over three heights, so a square box gives about 9.2 degrees for
			// each.
			int halfX = shapeWidth / 2;
			int halfY = shapeHeight / 2;
			float adg1 = arcTan(((float) shapeHeight / (shapeWidth * 3))) / 2;
			float adg2 = arcTan(((float) shapeWidth / (shapeHeight * 3))) / 2;
			if ((super.isVerticalFlip()))
			{
				halfY = -halfY;
				if ((super.isHorizontalFlip()))
					tailDegrees = 90 - adg2;
				else
					tailDegrees = 90 + adg2;
			}
			else
			{
				if ((super.isHorizontalFlip()))

					tailDegrees = -90 + adg2;
				else
					tailDegrees = -90 - adg2;
			}
			if ((super.isHorizontalFlip()))
			{
				if ((super.isVerticalFlip()))
					headDegrees = 180 + adg1;
				else
					headDegrees = 180 - adg1;
				halfX = -halfX;
			}
			else
			{
				if ((super.isVerticalFlip()))
					headDegrees = -adg1;
				else
					headDegrees = adg1;
			}
			p.cubicTo(halfX + shapeX, shapeY, shapeFinalX, halfY + shapeY, shapeFinalX, shapeFinalY);
			break;
		}
		case 38:
		{
			// This case draws two cubics that meet at the adjustment x halfway down the box;
			// lineDegrees holds the y of that joint, not an angle.
			adj1 = ((super.getWidth()) * adj1) / 100000;
			if (adj1 == 0)
			{
				adj1 = (super.getWidth()) / 2;
			}
			adj1 = adj1 / koeff;
			// The integer divisions shapeHeight / 8 and adj1 / 4 happen before the float cast, so
			// small values become 0 first.
			float adg1 = arcTan(((float) (shapeHeight / 8) / (3 * Math.abs(adj1 / 4)))) / 2;
			float adg2 = arcTan(((float) (shapeHeight / 4) / (3 * Math.abs(shapeWidth - adj1)))) / 2;
			int lineDegrees;
			if ((super.isVerticalFlip()))
			{
				lineDegrees = shapeY - shapeHeight / 2;
				if ((super.isHorizontalFlip()))
				{
					if (adj1 > shapeWidth)
					{
						tailDegrees = -180 - adg2;
					}
					else
					{
						tailDegrees = adg2;
					}

				}
				else
				{
					if (adj1 > shapeWidth)
					{
						tailDegrees = adg2;
					}
					else
					{
						tailDegrees = -180 - adg2;
					}
				}
			}
			else
			{
				lineDegrees = shapeY + shapeHeight / 2;
				if ((super.isHorizontalFlip()))
				{
					if (adj1 > shapeWidth)
					{
						tailDegrees = -180 + adg2;
					}
					else
					{
						tailDegrees = -adg2;
					}
				}
				else
				{
					if (adj1 > shapeWidth)
					{
						tailDegrees = -adg2;
					}
					else
					{
						tailDegrees = -180 + adg2;
					}
				}
			}
			if ((super.isHorizontalFlip()))
			{
				headDegrees = adj1 < 0 ? adg1 : 180 - adg1;
				if ((super.isVerticalFlip()))
				{
					headDegrees = -headDegrees;
				}
			}
			else
			{
				headDegrees = adj1 < 0 ? 180 - adg1 : adg1;
				if ((super.isVerticalFlip()))
				{
					headDegrees = -headDegrees;
				}
			}
			// The offset becomes an absolute x only after the angle tests above, because those
			// tests compare the relative offset with 0 and shapeWidth.
			if ((super.isHorizontalFlip()))
			{
				adj1 = shapeX - adj1;
			}
			else
			{
				adj1 = adj1 + shapeX;
			}
			p.cubicTo(shapeX, shapeY, adj1, shapeY, adj1, lineDegrees);
			p.cubicTo(adj1, lineDegrees, adj1, shapeFinalY, shapeFinalX, shapeFinalY);
			break;
		}
		case 39:
		{
			// This case draws three cubics: down at x adj1 to half of adj2, across at y adj2 to
			// the x midway between adj1 and the width, then on to the end. halfCurrentHeight holds
			// that midway x and halfCurrentWidth holds the first joint y.
			adj1 = ((super.getWidth()) * adj1) / 100000;
			adj2 = ((super.getHeight()) * adj2) / 100000;
			if (adj1 == 0)
			{
				adj1 = (super.getWidth()) / 2;
			}
			if (adj2 == 0)
			{
				adj2 = (super.getHeight()) / 2;
			}
			adj1 = adj1 / koeff;
			adj2 = adj2 / koeff;
			float adg1 = arcTan(((float) Math.abs(adj2 / 4)) / Math.abs(adj1)) / 2;
			float adg2 = arcTan(((float) Math.abs(adj2 / 4)) / Math.abs(shapeWidth - (adj1 + shapeWidth) / 2)) / 2;
			int halfCurrentWidth;
			int halfCurrentHeight;

			if ((super.isHorizontalFlip()))
			{
				if ((super.isVerticalFlip()))
				{
					headDegrees = adj1 < 0 ? -adg1 : 180 + adg1;
				}
				else
				{
					headDegrees = adj1 < 0 ? adg1 : 180 - adg1;
				}
				// The midpoint comes from the relative offset before adj1 becomes absolute: adj1
				// 300 and width 100 put it 200 from shapeX.
				halfCurrentHeight = shapeX - ((int) adj1 + shapeWidth) / 2;
				adj1 = shapeX - adj1;
			}
			else
			{
				if ((super.isVerticalFlip()))
				{
					headDegrees = adj1 < 0 ? 180 + adg1 : -adg1;
				}
				else
				{
					headDegrees = adj1 < 0 ? 180 - adg1 : adg1;
				}
				halfCurrentHeight = shapeX + ((int) adj1 + shapeWidth) / 2;
				adj1 = adj1 + shapeX;
			}
			if ((super.isVerticalFlip()))
			{
				halfCurrentWidth = shapeY - (int) adj2 / 2;
				if ((super.isHorizontalFlip()))
				{
					if (shapeHeight < adj2)
					{
						tailDegrees = -90 + adg2;
					}
					else
					{
						tailDegrees = 90 - adg2;
					}
				}
				else
				{
					if (shapeHeight < adj2)
					{
						tailDegrees = -90 - adg2;
					}
					else
					{
						tailDegrees = 90 + adg2;
					}
				}
				adj2 = shapeY - adj2;
			}
			else
			{
				halfCurrentWidth = shapeY + (int) adj2 / 2;
				if ((super.isHorizontalFlip()))
				{
					if (shapeHeight < adj2)
					{
						tailDegrees = 90 - adg2;
					}
					else
					{
						tailDegrees = -90 + adg2;
					}
				}
				else
				{
					if (shapeHeight < adj2)
					{
						tailDegrees = 90 + adg2;
					}
					else
					{
						tailDegrees = -90 - adg2;
					}
				}
				adj2 = adj2 + shapeY;
			}
			p.cubicTo(shapeX, shapeY, adj1, shapeY, adj1, halfCurrentWidth);
			p.cubicTo(adj1, halfCurrentWidth, adj1, adj2, halfCurrentHeight, adj2);
			p.cubicTo(halfCurrentHeight, adj2, shapeFinalX, adj2, shapeFinalX, shapeFinalY);
			break;
		}
		case 40:
		{
			// This case draws four cubics through x adj1, y adj2 and x adj3, joined at the
			// midpoints between them. halfStartX holds the joint x, halfStartY the first joint y
			// and halfFinalX the last joint y.
			adj1 = ((super.getWidth()) * adj1) / 100000;
			adj2 = ((super.getHeight()) * adj2) / 100000;
			adj3 = ((super.getWidth()) * adj3) / 100000;

			if (adj1 == 0)
			{
				adj1 = (super.getWidth()) / 2;
			}
			if (adj2 == 0)
			{
				adj2 = (super.getHeight()) / 2;
			}
			if (adj3 == 0)
			{
				adj3 = (super.getWidth()) / 2;
			}
			adj1 = adj1 / koeff;
			adj2 = adj2 / koeff;
			adj3 = adj3 / koeff;
			float adg1 = arcTan(((float) Math.abs(adj2 / 4)) / Math.abs(adj1)) / 2;
			float adg2 = arcTan(((float) Math.abs(adj2 / 4)) / (Math.abs(shapeWidth - adj3) / 2)) / 2;
			int halfStartX, halfStartY, halfFinalX;
			if ((super.isHorizontalFlip()))
			{
				if ((super.isVerticalFlip()))
				{
					headDegrees = adj1 < 0 ? -adg1 : 180 + adg1;

					if (adj3 < shapeWidth)
						tailDegrees = -180 + adg2;
					else
						tailDegrees = -180 - adg2;
				}
				else
				{
					headDegrees = adj1 < 0 ? adg1 : 180 - adg1;
					if (adj3 < shapeWidth)
						tailDegrees = -180 - adg2;
					else
						tailDegrees = -180 + adg2;
				}
				halfStartX = shapeX - (int) (adj1 + adj3) / 2;
				adj1 = shapeX - adj1;
				adj3 = shapeX - adj3;
			}
			else
			{
				if ((super.isVerticalFlip()))
				{
					headDegrees = adj1 < 0 ? 180 + adg1 : -adg1;
					// Without a horizontal flip, an adj3 beyond the end overrides the tail angle
					// that was chosen from adj2.
					if (adj2 < shapeHeight)
						tailDegrees = 180 - adg2;
					else
						tailDegrees = adg2;

					if (adj3 > shapeWidth)
						tailDegrees = -adg2;
				}
				else
				{
					headDegrees = adj1 < 0 ? 180 - adg1 : adg1;
					if (adj2 < shapeHeight)
						tailDegrees = 180 + adg2;
					else
						tailDegrees = -adg2;

					if (adj3 > shapeWidth)
						tailDegrees = adg2;
				}
				halfStartX = shapeX + (int) (adj1 + adj3) / 2;
				adj1 = adj1 + shapeX;
				adj3 = adj3 + shapeX;
			}
			if ((super.isVerticalFlip()))
			{
				halfStartY = shapeY - (int) adj2 / 2;
				halfFinalX = shapeY - ((int) adj2 + shapeHeight) / 2;
				adj2 = shapeY - adj2;
			}
			else
			{
				halfStartY = shapeY + (int) adj2 / 2;
				halfFinalX = shapeY + ((int) adj2 + shapeHeight) / 2;
				adj2 = adj2 + shapeY;
			}
			p.cubicTo(shapeX, shapeY, adj1, shapeY, adj1, halfStartY);
			p.cubicTo(adj1, halfStartY, adj1, adj2, halfStartX, adj2);
			p.cubicTo(halfStartX, adj2, adj3, adj2, adj3, halfFinalX);
			p.cubicTo(adj3, halfFinalX, adj3, shapeFinalY, shapeFinalX, shapeFinalY);
			break;
		}
		}
		return p;
	}

	/**
	 * Converts an arctangent to degrees between -90 and 90; Infinity maps to 90 and NaN stays NaN.
	 */
	private float arcTan(float tan)
	{
		return (float) Math.toDegrees(Math.atan(tan));
	}

	/**
	 * return arrow degrees for the shape
	 * 
	 * @param isHead
	 *            if true, commands to return degrees for head of the shape,
	 *            tail otherwise.
	 * @return result degree which shape's arrow must rotate
	 */
	public float getArrowDegrees(boolean isHead)
	{
		// Returns the value last stored by getShapePath, so it reflects that call's flips,
		// adjustments and shape type.
		return isHead ? headDegrees : tailDegrees;
	}
}
