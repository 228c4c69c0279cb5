/*
 * Parses the vertex and segment-info arrays of an Escher options record into an Android Path,
 * producing one ShapeDrawable per end segment in shapeMultipleDrawable, and draws optional start
 * and end arrowheads. Negative vertex coordinates are resolved through guide formulas, which the
 * record-based constructor loads along with ten adjustment values; evaluateFormula recurses
 * through nested guides. getOutlines builds the arrow drawables and runs getPath only while
 * shapeMultipleDrawable is empty. draw calls getPath on every call, which refills the drawable
 * list and updates closed, geoWidth, geoHeight and drawingHintState, and it paints arrows only
 * once getOutlines has created them.
 */
package org.apache.poi.hslf.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.qo.logger.Log;

import java.util.Vector;

import org.apache.poi.ddf.EscherArrayProperty;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperties;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherShapeGuide;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.hslf.android.PathHelper;
import org.apache.poi.util.LittleEndian;

public class FreeformNew extends AutoShape {
	// Default geometry extent, used when GEOMETRY__RIGHT / GEOMETRY__BOTTOM
	// are absent.
	private int geoWidth = 21600;

	/**
	 * getPath overwrites both extents from GEOMETRY__RIGHT and GEOMETRY__BOTTOM when present, and
	 * divides them by the same integer factor as the coordinates when above 21600.
	 */
	private int geoHeight = 21600;

	/**
	 * getPath sets this to true on a close segment and never resets it, so it stays true across
	 * later calls.
	 */
	private boolean closed = false; // according to whether shape's path is
									// closed

	private ShapeDrawable mStartArrow = null;

	/**
	 * This and mStartArrow are built only by getOutlines and stay null until then, in which case
	 * draw skips the arrowheads.
	 */
	private ShapeDrawable mEndArrow = null;

	/**
	 * Stays null when the shape has no guide array or the array is empty, and getVertexPoint then
	 * keeps negative coordinates as they are.
	 */
	EscherShapeGuide[] shapeGuides = null;

	/**
	 * Filled only by the record-based constructor, which is also the only place shapeGuides is
	 * set, so formula evaluation never runs without this table.
	 */
	short[] shapeAdjustmentValues = null;

	/**
	 * Each end segment resets this to 0, and the NF and NS escape codes set it to 2.
	 */
	private int drawingHintState = 0;

	/**
	 * Segment types sit in the top three bits of each 16-bit segment-info entry, and getPath
	 * extracts them with (segm & 0xE000) >> 13.
	 */
	public static final int SEGMENTINFO_INVALID = 0x7;

	public static final int SEGMENTINFO_LINETO = 0x0;

	public static final int SEGMENTINFO_CURVETO = 0x1;

	public static final int SEGMENTINFO_MOVETO = 0x2;

	public static final int SEGMENTINFO_CLOSE = 0x3;

	public static final int SEGMENTINFO_END = 0x4;

	public static final int SEGMENTINFO_ESCAPE = 0x5;

	public static final int SEGMENTINFO_CLIENTESCAPE = 0x6;

	/**
	 * Escape codes sit in bits 8-12 of an escape segment's 13-bit count. getPath sends AE through
	 * QB to PathHelper, records NF and NS in drawingHintState, and ignores HA through HI.
	 */
	public static final int ESCAPECODE_ACN = 0x0;

	public static final int ESCAPECODE_AE = 0x1;

	public static final int ESCAPECODE_AL = 0x2;

	public static final int ESCAPECODE_AT = 0x3;

	public static final int ESCAPECODE_AR = 0x4;

	public static final int ESCAPECODE_WA = 0x5;

	public static final int ESCAPECODE_WR = 0x6;

	public static final int ESCAPECODE_QX = 0x7;

	public static final int ESCAPECODE_QY = 0x8;

	public static final int ESCAPECODE_QB = 0x9;

	public static final int ESCAPECODE_NF = 0xa;

	public static final int ESCAPECODE_NS = 0xb;

	public static final int ESCAPECODE_HA = 0xc;

	public static final int ESCAPECODE_HB = 0xd;

	public static final int ESCAPECODE_HC = 0xe;

	public static final int ESCAPECODE_HD = 0xf;

	public static final int ESCAPECODE_HE = 0x10;

	public static final int ESCAPECODE_HF = 0x11;

	public static final int ESCAPECODE_HG = 0x12;

	public static final int ESCAPECODE_HH = 0x13;

	public static final int ESCAPECODE_HI = 0x14;

	/**
	 * Both tables are loaded only here, so formula evaluation uses the property values present at
	 * construction.
	 */
	protected FreeformNew(EscherContainerRecord escherRecord, Shape parent) {
		super(escherRecord, parent);

		loadAdjustmentValuesFromShape();
		loadGuideFormulasFromShape();
	}

	/**
	 * Builds a fresh container and loads no guides or adjustment values, so negative vertex
	 * coordinates are used as read.
	 */
	public FreeformNew(Shape parent) {
		super(null, parent);
		_escherContainer = createSpContainer(100,
				parent instanceof ShapeGroup);
	}

	public FreeformNew() {
		this(null);
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Returns (first vertex) as left/top and (last vertex) as right/bottom, reading two 32-bit
	 * ints from 8-byte elements and two shorts otherwise. Returns an empty rect when there are
	 * fewer than two vertices.
	 */
	public Rect getStartEndPos() {
		// return a rect containing startpos and endpos of freeform.
		EscherOptRecord opt = (EscherOptRecord) getEscherChild(_escherContainer,
				EscherOptRecord.RECORD_ID);
		EscherArrayProperty verticesProp = (EscherArrayProperty) getEscherProperty(
				opt, EscherProperties.GEOMETRY__VERTICES);
		if (verticesProp == null) {
			return new Rect(0, 0, 0, 0);
		}
		int num = verticesProp.getNumberOfElementsInArray();
		if (num < 2) {
			return new Rect(0, 0, 0, 0);
		}
		// Coordinates are read as stored, and negative guide references are not resolved here as
		// they are in getVertexPoint.
		byte[] p1 = verticesProp.getElement(0);
		byte[] p2 = verticesProp.getElement(num - 1);

		if (verticesProp.getSizeOfElements() != 8) {
			return new Rect(LittleEndian.getShort(p1, 0), LittleEndian.getShort(p1, 2),
					LittleEndian.getShort(p2, 0), LittleEndian.getShort(p2, 2));
		}
		return new Rect(LittleEndian.getInt(p1, 0), LittleEndian.getInt(p1, 4),
				LittleEndian.getInt(p2, 0), LittleEndian.getInt(p2, 4));
	}

	public void setPath(Path path) {
	}

	/**
	 * A negative coordinate, when guides are loaded, is replaced by the guide whose index is its
	 * low 15 bits. For example, a 16-bit x of 0x8003 reads as negative, so x becomes
	 * evaluateFormula(3).
	 */
	private Point getVertexPoint(byte p[], int size) {
		// vertices are stored either as two 32-bit ints or as two 16-bit
		// shorts
		Point point;
		if (size == 8) {
			point = new Point(LittleEndian.getInt(p, 0), LittleEndian.getInt(
					p, 4));
		} else {
			// 16bit or others
			point = new Point(LittleEndian.getShort(p, 0), LittleEndian
					.getShort(p, 2));
		}
		// negative coordinates refer to guide formulas
		if (point.x < 0 && shapeGuides != null)
			point.x = evaluateFormula((short) (point.x & 0x7FFF));
		if (point.y < 0 && shapeGuides != null)
			point.y = evaluateFormula((short) (point.y & 0x7FFF));
		return point;
	}

	/**
	 * Walks segment-info entries in order and consumes vertices through the shared cursor
	 * curPoint. Each end segment wraps the path so far in a PathShape scaled from geoWidth by
	 * geoHeight to the anchor, then starts a new Path. Returns null when either array is missing
	 * or segment entries are not 2 bytes.
	 */
	public Path getPath() {
		// Replaced on every call, so drawables from earlier calls are discarded rather than
		// accumulated.
		shapeMultipleDrawable = new Vector<ShapeDrawable>();
		EscherOptRecord opt = (EscherOptRecord) getEscherChild(_escherContainer,
				EscherOptRecord.RECORD_ID);
		EscherArrayProperty verticesProp = (EscherArrayProperty) getEscherProperty(
				opt, EscherProperties.GEOMETRY__VERTICES);
		EscherArrayProperty segmentsProp = (EscherArrayProperty) getEscherProperty(
				opt, EscherProperties.GEOMETRY__SEGMENTINFO);
		if (verticesProp == null) {
			Log.warn("FreeformNew is missing GEOMETRY__VERTICES ");
			return null;
		} else if (segmentsProp == null) {
			Log.warn("FreeformNew is missing GEOMETRY__SEGMENTINFO ");
			return null;
		}

		// When the property is absent, the value reduced by a previous call is reused; when
		// present, it is read afresh from the record.
		EscherSimpleProperty geoWidthProp = (EscherSimpleProperty) getEscherProperty(
				opt, EscherProperties.GEOMETRY__RIGHT);
		if (geoWidthProp != null)
			geoWidth = geoWidthProp
					.getPropertyValue();
		EscherSimpleProperty geoHeightProp = (EscherSimpleProperty) getEscherProperty(
				opt, EscherProperties.GEOMETRY__BOTTOM);
		if (geoHeightProp != null)
			geoHeight = geoHeightProp
					.getPropertyValue();
		// Extents above 21600 and their coordinates are divided by the integer quotient. For
		// example, 43200 gives a factor of 2, so x=30000 becomes 15000. An extent of 30000 gives a
		// factor of 1.
		int koeffX = 1;
		int koeffY = 1;
		if (geoWidth > 21600) {
			koeffX = geoWidth / 21600;
			geoWidth = geoWidth / koeffX;
		}
		if (geoHeight > 21600) {
			koeffY = geoHeight / 21600;
			geoHeight = geoHeight / koeffY;
		}
		Path path = new Path();
		int numPoints = verticesProp.getNumberOfElementsInArray();
		int numSegments = segmentsProp.getNumberOfElementsInArray();
		int verElemSize = verticesProp.getSizeOfElements();

		if (segmentsProp.getSizeOfElements() != 2) {
			// List element must be of size 2
			Log.warn("FreeformNew has invalid info");
			Log.warn("segmentsProp size: " + segmentsProp.getSizeOfElements()
					+ " verticesProp size: " + verticesProp.getSizeOfElements());
			return null;
		}
		// The last end point written by a moveto, lineto or curveto, passed to the PathHelper
		// escape calls as the current point.
		PointF pathLatest = new PointF(0, 0);
		int curPoint = 0; // using this index to get current point in shape.

		for (int i = 0; i < numSegments; i++) {
			byte[] elem = segmentsProp.getElement(i);
			int segm = LittleEndian.getShort(elem, 0);
			// Masking before the shift drops the sign extension from getShort, so entries of
			// 0x8000 and above still map to types 4-7. For example, 0x6003 gives type 3 (close)
			// with count 3.
			int type = (segm & 0xE000) >> 13;
			int count = segm & 0x1FFF;
			switch (type) {
			case SEGMENTINFO_MOVETO:
				// a moveto segment always consumes a single vertex
				count = 1;
				// A segment that needs more vertices than remain is skipped without advancing
				// curPoint, so the next segment reads those same vertices.
				if (curPoint + count > numPoints) {
					break;
				}
				while (count-- > 0) {
					byte[] p = verticesProp.getElement(curPoint++);
					Point pnt = getVertexPoint(p, verElemSize);
					// Integer division truncates before the float cast, so x=30001 with a factor
					// of 2 becomes 15000.0.
					path.moveTo((float) (pnt.x / koeffX),
							(float) (pnt.y / koeffY));
					pathLatest.x = (float) (pnt.x / koeffX);
					pathLatest.y = (float) (pnt.y / koeffY);
				}
				break;
			case SEGMENTINFO_LINETO:
				if (curPoint + count > numPoints) {
					break;
				}
				while (count-- > 0) {
					byte[] p = verticesProp.getElement(curPoint++);
					Point pnt = getVertexPoint(p, verElemSize);
					path.lineTo((float) (pnt.x / koeffX),
							(float) (pnt.y / koeffY));
					pathLatest.x = (float) (pnt.x / koeffX);
					pathLatest.y = (float) (pnt.y / koeffY);
				}
				break;
			case SEGMENTINFO_CURVETO:
				// Each curve consumes a control point, a second control point and an end point, so
				// a count of 2 needs six remaining vertices.
				if (curPoint + count * 3 > numPoints) {
					break;
				}
				while (count-- > 0) {
					byte[] p1 = verticesProp.getElement(curPoint++);
					Point pnt1 = getVertexPoint(p1, verElemSize);
					byte[] p2 = verticesProp.getElement(curPoint++);
					Point pnt2 = getVertexPoint(p2, verElemSize);
					byte[] p3 = verticesProp.getElement(curPoint++);
					Point pnt3 = getVertexPoint(p3, verElemSize);
					path.cubicTo((float) (pnt1.x / koeffX),
							(float) (pnt1.y / koeffY),
							(float) (pnt2.x / koeffX),
							(float) (pnt2.y / koeffY),
							(float) (pnt3.x / koeffX),
							(float) (pnt3.y / koeffY));
					pathLatest.x = (float) (pnt3.x / koeffX);
					pathLatest.y = (float) (pnt3.y / koeffY);
				}
				break;
			case SEGMENTINFO_CLOSE:
				// Close consumes no vertices.
				path.close();
				closed = true;
				break;
			case SEGMENTINFO_END:
				// Every drawable gets the current extents and the same anchor bounds, and
				// shapeDrawable ends up holding the last one.
				drawingHintState = 0;
				PathShape pathShape = new PathShape(path, geoWidth, geoHeight);
				shapeDrawable = new ShapeDrawable(pathShape);
				Rect anchor = getAnchor();

				shapeDrawable.setBounds(anchor);
				shapeMultipleDrawable.add(shapeDrawable);

				// start a new path for the following primitives
				path = new Path();
				break;
			case SEGMENTINFO_ESCAPE:
				// For example, 0x0104 yields escape code 1 (AE) with 4 vertices.
				int escapeCode = (count & 0x1F00) >> 8;
				int escapeVerticesNumber = count & 0xFF;
				if (curPoint + escapeVerticesNumber > numPoints) {
					break;
				}
				// Arguments are flattened as x, y pairs already divided by the scale factors, so 4
				// vertices give 8 entries.
				Vector<Integer> args = new Vector(escapeVerticesNumber * 2);
				for (int p = 0; p < escapeVerticesNumber; p++) {
					byte[] points = verticesProp.getElement(curPoint++);
					Point pnt = getVertexPoint(points, verElemSize);
					args.add(new Integer(pnt.x / koeffX));
					args.add(new Integer(pnt.y / koeffY));
				}
				switch (escapeCode) {
				case ESCAPECODE_AE:
					PathHelper.addPathAE(path, pathLatest, args);
					break;
				case ESCAPECODE_AL:
					PathHelper.addPathAL(path, pathLatest, args);
					break;
				case ESCAPECODE_AT:
					PathHelper.addPathAT(path, pathLatest, args);
					break;
				case ESCAPECODE_AR:
					PathHelper.addPathAR(path, pathLatest, args);
					break;
				case ESCAPECODE_WA:
					PathHelper.addPathWA(path, pathLatest, args);
					break;
				case ESCAPECODE_WR:
					PathHelper.addPathWR(path, pathLatest, args);
					break;
				case ESCAPECODE_QX:
					PathHelper.addPathQX(path, pathLatest, args);
					break;
				case ESCAPECODE_QY:
					PathHelper.addPathQY(path, pathLatest, args);
					break;
				case ESCAPECODE_QB:
					// qb needs whole groups of four values
					if ((args.size() != 0) && (args.size() % 4 == 0))
						PathHelper.addPathQB(path, pathLatest, args);
					break;
				case ESCAPECODE_NF:
					drawingHintState = 2;
					break;
				case ESCAPECODE_NS:
					drawingHintState = 2;
					break;
				case ESCAPECODE_HA:
				case ESCAPECODE_HB:
				case ESCAPECODE_HC:
				case ESCAPECODE_HD:
				case ESCAPECODE_HE:
				case ESCAPECODE_HF:
				case ESCAPECODE_HG:
				case ESCAPECODE_HH:
				case ESCAPECODE_HI:
					break;
				default:
					Log.warn("Freeform uses unknown escape code "
							+ escapeCode + " vertices=" + escapeVerticesNumber);
				}
				break;
			// Client escapes are only logged, and curPoint is not advanced.
			case SEGMENTINFO_CLIENTESCAPE:
				Log.warn("FreeformNew has client escape code");
				break;
			default: // invalid
				Log.warn("FreeformNew has invalid segmentinfo");
				break;
			}
		}
		// Returns the primitives after the last end segment; completed pieces are in
		// shapeMultipleDrawable.
		return path;
	}

	@Override
	public Vector<ShapeDrawable> getOutlines() {
		// getPath refills the list, so arrows are rebuilt again only while the path has produced
		// no end segment.
		if (shapeMultipleDrawable.size() == 0) {
			// Only the size set here affects drawing, because draw moves each arrow with offsetTo.
			mStartArrow = getArrowDrawable(EscherProperties.LINESTYLE__LINESTARTARROWHEAD);
			setBounds(mStartArrow, EscherProperties.LINESTYLE__LINEESTARTARROWLENGTH,
					EscherProperties.LINESTYLE__LINESTARTARROWWIDTH, true);
			mEndArrow = getArrowDrawable(EscherProperties.LINESTYLE__LINEENDARROWHEAD);
			setBounds(mEndArrow, EscherProperties.LINESTYLE__LINEENDARROWLENGTH,
					EscherProperties.LINESTYLE__LINEENDARROWWIDTH, true);
			getPath();
		}
		return shapeMultipleDrawable;
	}

	@Override
	public void draw(Canvas graphics) {
		super.draw(graphics);
		// This rebuilds shapeMultipleDrawable and may change geoWidth and geoHeight, which the
		// scale factors below read.
		Path path = getPath();
		if (path == null)
			return;

		EscherOptRecord opt = (EscherOptRecord) getEscherChild(_escherContainer,
				EscherOptRecord.RECORD_ID);
		EscherArrayProperty verticesProp = (EscherArrayProperty) getEscherProperty(
				opt, EscherProperties.GEOMETRY__VERTICES);
		if (verticesProp == null)
			return;
		int num = verticesProp.getNumberOfElementsInArray();
		if (num < 2)
			return;

		int verElemSize = verticesProp.getSizeOfElements();
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		Rect anchor = getAnchor();
		// Maps geometry units to anchor pixels. For example, a 21600-wide geometry in a 216-pixel
		// anchor gives kX = 0.01.
		float kX = anchor.width() / (float) geoWidth;
		float kY = anchor.height() / (float) geoHeight;
		if (mStartArrow != null) {
			byte[] p1 = verticesProp.getElement(0);
			byte[] p2 = verticesProp.getElement(1);

			Point pnt1 = getVertexPoint(p1, verElemSize);
			Point pnt2 = getVertexPoint(p2, verElemSize);
			Rect rect = new Rect(pnt1.x, pnt1.y, pnt2.x, pnt2.y);
			// Rect does not sort its edges, so width and height keep their signs, and atan2 gives
			// the direction from the first vertex to the second.
			float angle = (float) Math.toDegrees(Math.atan2(rect.height(), rect
					.width()));
			graphics.save();
			Rect arrowBounds = mStartArrow.getBounds();
			Point point = new Point(anchor.left + (int) (rect.left * kX),
					anchor.top + (int) (rect.top * kY));
			// Puts the arrow's right edge on the vertex, centred vertically on it, before rotating
			// by 180 + angle around that point.
			arrowBounds.offsetTo(point.x - arrowBounds.width(), point.y
					- arrowBounds.height() / 2);
			mStartArrow.setBounds(arrowBounds);
			graphics.rotate(180 + angle, point.x, point.y);
			mStartArrow.getPaint().setColor(getLineColor());
			mStartArrow.draw(graphics);
			graphics.restore();
		}

		if (mEndArrow != null) {
			// The angle here is measured from the last vertex toward the one before it.
			byte[] p1 = verticesProp.getElement(num - 1);
			byte[] p2 = verticesProp.getElement(num - 2);

			Point pnt1 = getVertexPoint(p1, verElemSize);
			Point pnt2 = getVertexPoint(p2, verElemSize);
			Rect rect = new Rect(pnt1.x, pnt1.y, pnt2.x, pnt2.y);
			float angle = (float) Math.toDegrees(Math.atan2(rect.height(), rect
					.width()));
			graphics.save();
			Rect arrowBounds = mEndArrow.getBounds();
			Point point = new Point(anchor.left + (int) (rect.left * kX),
					anchor.top + (int) (rect.top * kY));
			arrowBounds.offsetTo(point.x - arrowBounds.width(), point.y
					- arrowBounds.height() / 2);
			mEndArrow.setBounds(arrowBounds);
			graphics.rotate(180 + angle, point.x, point.y);
			mEndArrow.getPaint().setColor(getLineColor());
			mEndArrow.draw(graphics);
			graphics.restore();
		}
	}

	/**
	 * Meaningful after getPath: 2 if an NF or NS escape came after the last end segment, otherwise
	 * 0.
	 */
	public int getDrawingHint() {
		return drawingHintState;
	}

	/**
	 * For type 5 the paint switches to stroke with a width of 1000 times the line width, floored
	 * at 1, so a line width of 0.5 gives 1000.
	 */
	private ShapeDrawable getArrowDrawable(short typeId) {
		int arrowType = getEscherProperty(typeId, 0);
		ShapeOutline arrow = Arrows.getShapeOutline(arrowType);
		android.graphics.drawable.shapes.Shape arrowShape = arrow
				.getOutline(this);
		ShapeDrawable arrowDrawable = new ShapeDrawable(arrowShape);
		if (arrowType == 5) {
			Paint paint = arrowDrawable.getPaint();
			paint.setStyle(Paint.Style.STROKE);
			float width = (float) getLineWidth();
			if (width < 1)
				width = 1;
			paint.setStrokeWidth(1000 * width);
		}
		return arrowDrawable;
	}

	/**
	 * Length and width categories map 0 to 12, 1 to 16 and 2 to 24, default to 1, and give 0 for
	 * any other value. From a line width of 3 upward both scale by 0.3 times the width, so
	 * category 1 at width 5 gives (int)(16 * 1.5) = 24.
	 */
	private void setBounds(ShapeDrawable arrow, short lengthId,
			short widthId, boolean start) {
		int lengthType = getEscherProperty(lengthId, 1);
		int widthType = getEscherProperty(widthId, 1);
		int length = 0;
		if (lengthType == 0)
			length = 12;
		else if (lengthType == 1)
			length = 16;
		else if (lengthType == 2)
			length = 24;
		int width = 0;
		if (widthType == 0)
			width = 12;
		else if (widthType == 1)
			width = 16;
		else if (widthType == 2)
			width = 24;
		float w = (float) getLineWidth();
		if (w < 1)
			w = 1;
		if (w >= 3) {
			width = (int) (width * (0.3f * w));
			length = (int) (length * (0.3f * w));
		}
		Rect r = getAnchor();
		if (start)
			arrow.setBounds(new Rect(r.left - length, r.top - width / 2, r.left,
					r.top + width / 2));
		else
			arrow.setBounds(new Rect(r.right - length, r.bottom - width / 2,
					r.right, r.bottom + width / 2));
	}

	private void loadAdjustmentValuesFromShape() {
		// generate adjustment values
		shapeAdjustmentValues = new short[10]; //properties 0x147-0x150
		for (int i = 0; i < shapeAdjustmentValues.length; i++) {
			// A missing property reads as the default 0.
			shapeAdjustmentValues[i] = (short) getEscherProperty(
					(short) (0x147 + i), 0);
		}
	}

	private void loadGuideFormulasFromShape() {
		// generate guide formula array from the geometry guides property
		EscherProperty prop = getEscherProperty((EscherOptRecord) getEscherChild(
				_escherContainer, EscherOptRecord.RECORD_ID),
				342);
		// Guides keep array order, so a vertex or formula reference indexes them directly; an
		// empty array leaves shapeGuides null.
		if (prop != null && prop instanceof EscherArrayProperty) {
			EscherArrayProperty guideArrayProp = (EscherArrayProperty) prop;
			Vector<EscherShapeGuide> shapeGuidesVector = new Vector();
			for (int i = 0; i < guideArrayProp.getNumberOfElementsInArray(); i++) {
				EscherShapeGuide sg = new EscherShapeGuide(guideArrayProp
						.getElement(i));
				shapeGuidesVector.add(sg);
			}
			if (shapeGuidesVector.size() != 0)
				shapeGuides = shapeGuidesVector
						.toArray(new EscherShapeGuide[0]);
		}
	}

	// evaluate the guide formula at the given index
	private short evaluateFormula(short index) {
		// Starts at depth 0 for the cycle check.
		return evaluateFormula(index, 0);
	}

	// look up an adjustment value, 0 when the index is outside the table
	private short getAdjustmentValue(short index) {
		if (index < 0 || index >= shapeAdjustmentValues.length) {
			Log.error("Freeform: adjustment index out of bounds (" + index + ")");
			return 0;
		}
		return shapeAdjustmentValues[index];
	}

	/**
	 * Resolves adjustment references first, then nested formulas one level deeper. A chain deeper
	 * than the number of guides must revisit a guide, so it is treated as circular and yields 0,
	 * as do out-of-range indices.
	 */
	private short evaluateFormula(short index, int depth) {
		if (index < 0 || index >= shapeGuides.length) {
			Log.error("Freeform: formula index out of bounds (" + index + ")");
			return 0;
		}
		if (depth > shapeGuides.length) {
			Log.error("Freeform: circular formula reference (" + index + ")");
			return 0;
		}
		EscherShapeGuide sg = shapeGuides[index];
		short value = sg.getValue();
		short param1 = sg.getParam1();
		short param2 = sg.getParam2();
		// use guide table values
		if (sg.isValueAdjustment()) {
			value = getAdjustmentValue(value);
		}
		if (sg.isParam1Adjustment()) {
			param1 = getAdjustmentValue(param1);
		}
		if (sg.isParam2Adjustment()) {
			param2 = getAdjustmentValue(param2);
		}
		// call recursively on inner formulas
		if (sg.isValueFormula()) {
			value = evaluateFormula(value, depth + 1);
		}
		if (sg.isParam1Formula()) {
			param1 = evaluateFormula(param1, depth + 1);
		}
		if (sg.isParam2Formula()) {
			param2 = evaluateFormula(param2, depth + 1);
		}
		short result = 0;
		switch (sg.getFormulaType()) {
		case 0:
			// sum
			result = (short) (value + param1 - param2);
			break;
		case 1:
			// A zero divisor is treated as 1, so 10 * 5 / 0 gives 50.
			result = (short) (value * param1 / (param2 == 0 ? 1 : param2));
			break;
		case 2:
			result = (short) ((value + param1) / 2);
			break;
		case 3:
			result = (short) Math.abs(value);
			break;
		case 4:
			result = (short) Math.min(value, param1);
			break;
		case 5:
			result = (short) Math.max(value, param1);
			break;
		case 6:
			result = value > 0 ? param1 : param2;
			break;
		case 7:
			// The products are computed as int before the cast, so 3, 4, 0 gives 5, but a result
			// beyond the short range wraps.
			result = (short) Math.sqrt(value * value + param1 * param1 + param2
					* param2);
			break;
		case 8:
			result = (short) Math.toDegrees(Math.atan2(param1, value));
			break;
		case 9:
			result = (short) (value * Math.sin(Math.toRadians(param1)));
			break;
		case 10:
			result = (short) (value * Math.cos(Math.toRadians(param1)));
			break;
		case 11:
			result = (short) (value * Math.cos(Math.atan2(param2, param1)));
			break;
		case 12:
			result = (short) (value * Math.sin(Math.atan2(param2, param1)));
			break;
		case 13:
			result = (short) (Math.sqrt(value));
			break;
		case 14:
			// sumangle
			result = (short) ((((value + param1) - param2)) % 360);
			break;
		case 15:
			// ellipse
			result = (short) (param2 * (Math.sqrt(1.0 - Math.pow((double) value / param1,
					2))));
			break;
		case 16:
			// tan
			result = (short) (value * Math.tan(Math.toRadians(param1)));
			break;
		default:
			// Unknown types leave the result at 0.
			Log.error("Wrong formula type (" + sg.getFormulaType() + ")");
		}
		return result;
	}

}
