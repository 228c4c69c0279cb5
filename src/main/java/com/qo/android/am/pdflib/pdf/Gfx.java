/*
 * Interprets PDF content streams operator by operator and turns them into calls on an OutputDev,
 * while tracking the graphics state in a shared GfxState. display builds a Parser over a stream or
 * an array of streams, go pulls objects and collects operands in a reused args array until an
 * operator name arrives, and execOp dispatches on that name to an op* handler. Most handlers
 * change the state and then tell the device about the change, and path-painting handlers end with
 * doEndPath, which applies any pending clip. Forms, soft masks, tiling patterns and annotations
 * recurse through doForm1, which pushes resources, saves state and swaps baseMatrix and parser
 * around a nested display. Coordinates are fixed-point ints at SCALE (100 per user unit), and
 * every saveState must be matched by a restoreState.
 */
package com.qo.android.am.pdflib.pdf;

import android.os.Debug;

import com.qo.android.am.pdflib.render.RenderComps;

import java.io.ByteArrayOutputStream;

public class Gfx {

	/**
	 * go allocates maxArgs + 1 slots, so 33 operands and the operator name fit. Once 33 operands
	 * are held, "Too many args" is reported and each further object overwrites slot 33.
	 */
	private static final int maxArgs = 33;

	/**
	 * Fixed-point factor used when PDF numbers become GfxState ints: a user-space value of 1.5 is
	 * stored as 150. Matrix entries passed to concatCTM stay unscaled doubles.
	 */
	public static final int SCALE = 100;
	/**
	 * Passed to the top-level GfxResources and used as the floor of go's progress report: progress
	 * = parserProgress * 85 / 100 + 15. Parser progress 0 therefore reports 15 and parser progress
	 * 100 reports 100.
	 */
	private static final int resProgAmount = 15;

	// break down function shadings if any component differs by more than this amount
	private static final int functionColorDelta = GfxColor.dblToCol(1 / 256.0);
	/**
	 * At depth 6, doFunctionShFill1 fills a cell without comparing further. Each level splits a
	 * cell into four, so one function shading yields at most 4^6 = 4096 filled rectangles.
	 */
	private static final int functionMaxDepth = 6;

	// break down axial shadings if any component differs by more than this amount
	private static final int axialColorDelta = GfxColor.dblToCol(1 / 256.0);
	/**
	 * ut and sz have axialMaxSplits + 1 entries, indexed 0..16. Strips are found by bisecting this
	 * index range, so no more than 16 strips are drawn and the thinnest strip covers 1/16 of the
	 * [tMin, tMax] range.
	 */
	private static final int axialMaxSplits = 16;

	// break down radial shadings if any component differs by more than this amount
	private static final int radialColorDelta = GfxColor.dblToCol(1 / 256.0);
	/**
	 * doRadialShFill divides [sMin, sMax] into 16 equal index steps, and each painted ring spans a
	 * whole number of those steps.
	 */
	private static final int radialMaxSplits = 16;

	// break down triangles if any component differs by more than this amount
	private static final int gouraudColorDelta = GfxColor.dblToCol(1 / 256.0);
	/**
	 * Each level cuts a triangle into four, so one input triangle yields at most 4^6 = 4096 flat
	 * fills.
	 */
	private static final int gouraudMaxDepth = 6; // max recursive subdivision

	// break down patches if any component differs by more than this amount
	private static final int patchColorDelta = GfxColor.dblToCol(1 / 256.0);
	/**
	 * doPatchMeshShFill can start fillPatch at depth 1 to 3 for large meshes, which leaves fewer
	 * levels before this cap is reached.
	 */
	private static final int patchMaxDepth = 6;

	/**
	 * Shared with every GfxResources created here and with each Parser and Lexer built in display.
	 * Its colorMapCache holds GfxImageColorMap objects that doImage reuses across images.
	 */
	private XRef xref;

	// output device
	private OutputDev out;

	/**
	 * Top of a linked stack of GfxResources. pushResources wraps the current frame as the next one
	 * and popResources unwinds it through getNext, so doForm1 and the Type3 glyph path must pop
	 * exactly what they push.
	 */
	private GfxResources res;

	// graphics state
	private GfxState state;
	/**
	 * Set by BT, cm, Tm, Tz and Tf. The text-showing handlers call out.updateFont once while it is
	 * true and then clear it, so repeated strings in one font do not re-send the font.
	 */
	private boolean fontChanged; // font has changed since last 'Tf' operator
	/**
	 * Holds clipNone, clipNormal or clipEO. W and W* only record the request; the next path-ending
	 * operator applies it in doEndPath and resets it, which is how "W n" clips without painting.
	 */
	private int clip; // do a clip?

	/**
	 * Replaced on each display call and set to null when that call returns, so getPos reports -1
	 * between streams. doForm1 and the Type3 glyph path keep the outer parser and put it back
	 * after nested display.
	 */
	private Parser parser; // parser for page content stream(s)
	/**
	 * Only when this is false does done() call out.endPage, so sub-page rendering never closes a
	 * device page.
	 */
	private boolean subPage; // is this a sub-page object?

	/**
	 * doForm and doSoftMask raise this around doForm1 and refuse to go on once it exceeds 20,
	 * which bounds recursion through forms that draw themselves.
	 */
	private int formDepth;

	// base CTM for new sub-page
	private int baseMatrix[] = new int[6];
	/**
	 * BX raises it and EX lowers it, never below zero.
	 */
	private int ignoreUndef; // current BX/EX nesting level

	/**
	 * Values for the clip field: no pending clip, nonzero-winding clip (W) or even-odd clip (W*).
	 */
	private static final int clipNone = 0;
	private static final int clipNormal = 1;
	private static final int clipEO = 2;

	/**
	 * Starting length of the three glyph buffers used by showSpaceTextStringFast. growTextBuffers
	 * enlarges all three together when a TJ array holds more glyphs than fit.
	 */
	private static final int TEXTBUFFERSIZE = 1000;
	/**
	 * Slot k holds the Unicode value of glyph k in the current TJ run, in step with glyphBuffer
	 * and xPtsBuffer.
	 */
	private char[] textBuffer = new char[TEXTBUFFERSIZE];
	/**
	 * Slot k holds the raw single-byte character code of glyph k.
	 */
	private char[] glyphBuffer = new char[TEXTBUFFERSIZE];
	/**
	 * Slot k holds the starting x of glyph k. One extra slot after the last glyph holds the end x
	 * of the run, so this array needs one more entry than the glyph count.
	 */
	private int[] xPtsBuffer = new int[TEXTBUFFERSIZE];

	/**
	 * Decided per page in go. While it is true, opXObject stops skipping small images, and go
	 * dumps collected objects to the device whenever more than 50 are queued.
	 */
	private boolean drawWithBitmap = false;

	// constructor used for parsing page content streams
	Gfx(XRef xrefA, OutputDev outA, int pageNum, PDFDict resDict, int hDPI, int vDPI,
		PDFRectangle box, PDFRectangle cropBox, int rotate) {
		// Page constructor: the resource stack starts with the page's resource dict and gets the
		// device and progress amount, which only the top-level frame receives.
		xref = xrefA;
		out = outA;
		subPage = false;

		// start the resource stack
		res = new GfxResources(xref, resDict, null, out, 0, resProgAmount);

		// initialize
		state = new GfxState(hDPI, vDPI, box, rotate, out.upsideDown());
		fontChanged = false;
		clip = clipNone;
		ignoreUndef = 0;
		// The device learns the page and its default CTM before updateAll pushes every state
		// field, so later incremental update* calls have a baseline.
		out.startPage(pageNum, state);
		out.setDefaultCTM(state.getCTM());
		out.updateAll(state);
		// baseMatrix starts as the page's initial CTM. Tiling and shading patterns and annotations
		// are mapped through it, which keeps them anchored to page space after later cm operators
		// change the CTM.
		for (int i = 0; i < 6; ++i) {
			baseMatrix[i] = state.getCTM()[i];
		}
		formDepth = 0;

		// set crop box
		if (cropBox != null) {
			// The crop box becomes a closed rectangle, is intersected into the state's clip, sent
			// to the device and then cleared, so the first content operator starts with an empty
			// path.
			state.moveTo(cropBox.x1, cropBox.y1);
			state.lineTo(cropBox.x2, cropBox.y1);
			state.lineTo(cropBox.x2, cropBox.y2);
			state.lineTo(cropBox.x1, cropBox.y2);
			state.closePath();
			state.clip();
			out.clip(state);
			state.clearPath();
		}
	}

	// constructor used for sub-pages
	Gfx(XRef xrefA, OutputDev outA, PDFDict resDict, PDFRectangle box, PDFRectangle cropBox) {
		// Sub-page constructor: the resource frame gets no device and no progress amount, and
		// out.startPage is not called here.
		xref = xrefA;
		subPage = true;

		// start the resource stack
		res = new GfxResources(xref, resDict, null, null, 0, 0);

		// initialize
		out = outA;
		// When the device already reports cancellation, the state and crop clip are left unset.
		// Otherwise a fresh 72-DPI, unrotated, not upside-down state is built.
		if (!out.cancelled()) {
			state = new GfxState(72, 72, box, 0, false);
			fontChanged = false;
			clip = clipNone;
			ignoreUndef = 0;
			for (int i = 0; i < 6; ++i) {
				baseMatrix[i] = state.getCTM()[i];
			}
			formDepth = 0;

			// set crop box
			if (cropBox != null) {
				state.moveTo(cropBox.x1, cropBox.y1);
				state.lineTo(cropBox.x2, cropBox.y1);
				state.lineTo(cropBox.x2, cropBox.y2);
				state.lineTo(cropBox.x1, cropBox.y2);
				state.closePath();
				state.clip();
				out.clip(state);
				state.clearPath();
			}
		}
	}

	/**
	 * Reads an inline image that follows BI. Key/value pairs come from the parser until the ID
	 * operator or end of input. A key that is not a name is reported and only that one object is
	 * skipped. A value of type 12 or 13 ends the dictionary early. Returns null only when end of
	 * input is reached before ID.
	 */
	private PDFStream buildImageStream() {
		// build dictionary
		PDFDict dict = new PDFDict(xref);
		PDFObject obj = new PDFObject();
		parser.getObj(obj);
		// The loop stops on an operator object whose text is "ID" or on type 12, which the check
		// below reports as end of file.
		while ((obj.type != 5 || obj.obj != "ID") && obj.type != 12) {
			if (obj.type != 4) {
				PDFError.error(getPos(), "Inline image dictionary key must be a name object");
			}
			else {
				String objStr = (String) obj.obj;
				parser.getObj(obj);
				if (obj.type == 12 || obj.type == 13)
					break;
				dict.add(objStr, obj);
			}
			parser.getObj(obj);
		}
		if (obj.type == 12) {
			PDFError.error(getPos(), "End of file in inline image");
			return null;
		}

		// copy the stream data up to the "EI" operator
		ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
		// The image bytes are read straight from the lexer, bypassing the parser's tokenizing, so
		// binary data is copied byte for byte.
		Lexer lexer = parser.getLexer();
		int c1 = lexer.getRawChar();
		int c2 = lexer.getRawChar();
		int prev = 0;
		int length = 0;
		int next;
		// c1 is the byte being considered, c2 the one after it, and prev the byte before c1. Each
		// pass writes c1 and shifts the window by one byte until the lexer returns -1.
		for (; c2 != -1; c2 = next) {
			if (c1 == 'E' && c2 == 'I') {
				int c3 = lexer.lookRawChar();
				if (Lexer.isSpace(prev) && Lexer.isSpace(c3)) {
					break;
				}
			}
			stream.write((byte) c1);
			++length;
			next = lexer.getRawChar();
			prev = c1;
			c1 = c2;
		}
		byte[] buff = stream.toByteArray();

		// The dictionary built above serves both as the stream dictionary and as the source for
		// addFilters, whose result is returned.
		return new MemStream(buff, 0, length - 1, dict).addFilters(dict);
	}

	/**
	 * Paints an axial shading as flat-colored quadrilaterals perpendicular to the axis. t runs in
	 * hundredths from 0 at the start point to 100 at the end point, and s measures along each
	 * perpendicular edge. When the device can draw axial shadings itself, this returns at once.
	 */
	private void doAxialShFill(GfxAxialShading shading) {
		int[] sVals = new int[4];
		int[] ut = new int[axialMaxSplits + 1];
		int[] sz = new int[axialMaxSplits + 1];

		if (out.useShadedFills() && out.axialShadedFill(state, shading)) {
			return;
		}

		GfxBBox clipBBox = state.getUserClipBBox();

		xMinLabel:
		;
		int xMin = shading.getCoordX0();
		int yMin = shading.getCoordY0();
		int xMax = shading.getCoordX1();
		int yMax = shading.getCoordY1();
		int dx = xMax - xMin;
		int dy = yMax - yMin;
		// An axis shorter than one fixed-point unit in x counts as vertical, and in y as
		// horizontal. When both hold, t and s collapse to 0.
		boolean vertical = Math.abs(dx) < 1;
		boolean horiz = Math.abs(dy) < 1;

		// compute the t range covered by the clip region
		int tMin;
		int tMax;
		if (vertical && horiz) {
			tMin = 0;
			tMax = 0;
		}
		else {
			// Each clip-box corner is projected onto the axis as t = ((corner - start) · d) * 100
			// / |d|². Example: axis (0,0) to (1000,0), corner x = 250 gives 250 * 1000 * 100 /
			// 1,000,000 = 25. The range is then clamped to [0,100] on each side whose extend flag
			// is false.
			double mul = (double) dx * dx + (double) dy * dy;
			tMin = (int) (((double) (clipBBox.xMin - xMin) * dx + (double) (clipBBox.yMin - yMin) * dy) * 100.0 / mul);
			tMax = tMin;
			int t = (int) (((double) (clipBBox.xMin - xMin) * dx + (double) (clipBBox.yMax - yMin) * dy) * 100 / mul);
			if (t < tMin) {
				tMin = t;
			}
			else if (t > tMax) {
				tMax = t;
			}
			t = (int) (((double) (clipBBox.xMax - xMin) * dx + (double) (clipBBox.yMin - yMin) * dy) * 100 / mul);
			if (t < tMin) {
				tMin = t;
			}
			else if (t > tMax) {
				tMax = t;
			}
			t = (int) (((double) (clipBBox.xMax - xMin) * dx + (double) (clipBBox.yMax - yMin) * dy) * 100 / mul);
			if (t < tMin) {
				tMin = t;
			}
			else if (t > tMax) {
				tMax = t;
			}
			if (tMin < 0 && !shading.getExtend0()) {
				tMin = 0;
			}
			if (tMax > 100 && !shading.getExtend1()) {
				tMax = 100;
			}
		}

		// get the function domain
		int t0 = shading.getDomain0();
		// Domain values are in hundredths; below they are divided by 100.0 before getColor.
		int t1 = shading.getDomain1();

		int nComps = shading.getColorSpace().getNComps();

		// set up the split list
		ut[0] = tMin;
		// ut[k] is the t value at split index k, and sz[i] is the index where the strip starting
		// at i currently ends. The list starts as two halves, 0 to 8 and 8 to 16.
		sz[0] = 8;
		ut[8] = (tMin + tMax) / 2;
		sz[8] = 16;
		ut[16] = tMax;
		// A t outside [0,100] uses the domain end, and otherwise t is mapped linearly into [t0,
		// t1]. Example: t0 = 0, t1 = 100, tMin = 25 gives getColor(0.25).
		GfxColor color0 = shading.getColor((tMin < 0 ? t0
				: tMin > 100 ? t1 : (t1 - t0) * tMin / 100 + t0) / 100.0);

		// starting edge of the first strip, perpendicular to the axis
		int x0 = tMin * dx / 100 + xMin;
		// (x0, y0) is the axis point at tMin. The near edge of the first strip runs through it
		// along (-dy, dx), and sMin/sMax, in hundredths of that direction, are chosen to reach the
		// clip box.
		int y0 = tMin * dy / 100 + yMin;
		int sMin;
		int sMax;
		if (vertical && horiz) {
			sMin = 0;
			sMax = 0;
		}
		else if (vertical) {
			// For a vertical axis the edge is horizontal, so s comes from the clip box's x limits.
			// The two values are swapped when dy's sign reverses them.
			sMax = (clipBBox.xMin - x0) * 100 / -dy;
			sMin = (clipBBox.xMax - x0) * 100 / -dy;
			if (sMax <= sMin) {
				int s = sMin;
				sMin = sMax;
				sMax = s;
			}
		}
		else if (!horiz) {
			// For a slanted axis, s is computed where the edge line meets each of the four
			// clip-box lines. A selection sort orders the four values, and the second and third
			// smallest become the range.
			sVals[0] = (clipBBox.yMin - y0) * 100 / dx;
			sVals[1] = (clipBBox.yMax - y0) * 100 / dx;
			sVals[2] = (clipBBox.xMin - x0) * 100 / -dy;
			sVals[3] = (clipBBox.xMax - x0) * 100 / -dy;
			for (int k = 0; k < 3; k++) {
				int minIdx = k;
				for (int n = k + 1; n < 4; n++) {
					if (sVals[n] < sVals[minIdx]) {
						minIdx = n;
					}
				}
				int s = sVals[k];
				sVals[k] = sVals[minIdx];
				sVals[minIdx] = s;
			}
			sMin = sVals[1];
			sMax = sVals[2];
		}
		else {
			sMax = (clipBBox.yMin - y0) * 100 / dx;
			sMin = (clipBBox.yMax - y0) * 100 / dx;
			if (sMax <= sMin) {
				int s = sMin;
				sMin = sMax;
				sMax = s;
			}
		}
		// Edge end points are (x0, y0) + s/100 * (-dy, dx), evaluated at sMin (point A) and at
		// sMax (point B).
		int xA = x0 - sMin * dy / 100;
		int yA = sMin * dx / 100 + y0;
		int xB = x0 - sMax * dy / 100;
		int yB = y0 + sMax * dx / 100;

		int i = 0;
		GfxColor color1 = null;
		// Each pass paints one strip from index i to the end index j that the inner loop settles
		// on, then moves i to sz[i]. The far edge C-D of one strip becomes the near edge A-B of
		// the next, so strips meet without gaps.
		while (i < axialMaxSplits) {
			// split the interval until the end color is close enough to the start color
			int j;
			int mid;
			// The strip ending at j is halved until the color at ut[j] lies within axialColorDelta
			// of color0 in every component, or j is i + 1. Example: from i = 0, j = 8 is too far,
			// so mid = 4, ut[4] = (ut[0] + ut[8]) / 2, sz[0] = 4 and sz[4] = 8. The next pass
			// starting at 4 then ends at 8.
			for (j = sz[i]; j > i + 1; j = mid) {
				color1 = shading.getColor((ut[j] < 0 ? t0
						: ut[j] > 100 ? t1 : (t1 - t0) * ut[j] / 100 + t0) / 100.0);
				int k;
				for (k = 0; k < nComps && Math.abs(color1.c[k] - color0.c[k]) <= axialColorDelta; k++) {
				}
				if (k == nComps) {
					break;
				}
				mid = (i + j) / 2;
				ut[mid] = (ut[i] + ut[j]) / 2;
				sz[i] = mid;
				sz[mid] = j;
			}
			// The strip is painted with the average of its two end colors, written into color0 in
			// place; color0 is then replaced by color1 for the next strip.
			for (int k = 0; k < nComps; k++) {
				color0.c[k] = (color0.c[k] + color1.c[k]) / 2;
			}

			// far edge of this strip
			int x1 = ut[j] * dx / 100 + xMin;
			int y1 = ut[j] * dy / 100 + yMin;
			int sMin1;
			int sMax1;
			if (vertical && horiz) {
				sMin1 = 0;
				sMax1 = 0;
			}
			else if (vertical) {
				sMax1 = (clipBBox.xMin - x1) * 100 / -dy;
				sMin1 = (clipBBox.xMax - x1) * 100 / -dy;
				if (sMax1 <= sMin1) {
					int s = sMin1;
					sMin1 = sMax1;
					sMax1 = s;
				}
			}
			else if (!horiz) {
				sVals[0] = (clipBBox.yMin - y1) * 100 / dx;
				sVals[1] = (clipBBox.yMax - y1) * 100 / dx;
				sVals[2] = (clipBBox.xMin - x1) * 100 / -dy;
				sVals[3] = (clipBBox.xMax - x1) * 100 / -dy;
				for (int k = 0; k < 3; k++) {
					int minIdx = k;
					for (int n = k + 1; n < 4; n++) {
						if (sVals[n] < sVals[minIdx]) {
							minIdx = n;
						}
					}
					int s = sVals[k];
					sVals[k] = sVals[minIdx];
					sVals[minIdx] = s;
				}
				sMin1 = sVals[1];
				sMax1 = sVals[2];
			}
			else {
				sMax1 = (clipBBox.yMin - y1) * 100 / dx;
				sMin1 = (clipBBox.yMax - y1) * 100 / dx;
				if (sMax1 <= sMin1) {
					int s = sMin1;
					sMin1 = sMax1;
					sMax1 = s;
				}
			}
			int xC = x1 - sMin1 * dy / 100;
			int yC = sMin1 * dx / 100 + y1;
			int xD = x1 - sMax1 * dy / 100;
			int yD = y1 + sMax1 * dx / 100;

			// The fill color is set and the device told before the path is built, since out.fill
			// reads the color from state.
			state.setFillColor(color0);
			out.updateFillColor(state);
			state.moveTo(xA, yA);
			state.lineTo(xB, yB);
			state.lineTo(xD, yD);
			state.lineTo(xC, yC);
			state.closePath();
			out.fill(state, false);
			state.clearPath();

			i = sz[i];
			color0 = color1;
			yB = yD;
			xB = xD;
			yA = yC;
			xA = xC;
		}
	}

	/**
	 * A pending clip is applied only when a current point exists. state.clip() intersects the
	 * state's clip, and the device gets clip or eoClip according to the recorded mode. In every
	 * case the pending mode is reset and the path cleared, so a clip never carries over to a later
	 * path.
	 */
	private void doEndPath() {
		if (state.isCurPt() && clip != clipNone) {
			state.clip();
			if (clip == clipNormal) {
				out.clip(state);
			}
			else if (clip == clipEO) {
				out.eoClip(state);
			}
		}
		clip = clipNone;
		state.clearPath();
	}

	/**
	 * Draws a form XObject. A missing /FormType or the value 1 is accepted. /BBox must be four
	 * numbers, stored ×SCALE, while /Matrix, if present, must be six numbers kept as unscaled
	 * doubles, and defaults to identity. Any malformed entry reports an error and draws nothing.
	 */
	private void doForm(PDFStream str) {
		Object obj1;
		Object obj2;

		double[] mat = new double[6];
		int[] bbox = new int[4];
		boolean transpGroup;
		boolean isolated;
		boolean knockout;

		// check for excessive recursion
		if (formDepth > 20) {
			return;
		}

		// get stream dict
		PDFDict dict = str.getDict();

		// check form type
		obj1 = dict.lookup("/FormType");
		if (obj1 != null && (!(obj1 instanceof Integer) || ((Integer) obj1).intValue() != 1)) {
			PDFError.error(getPos(), "Unknown form type");
			return;
		}

		// get bounding box
		obj1 = dict.lookup("/BBox");
		if (!(obj1 instanceof PDFArray) || ((PDFArray) obj1).getLength() != 4) {
			PDFError.error(getPos(), "Bad form bounding box");
			return;
		}

		PDFArray array = (PDFArray) obj1;
		for (int i = 0; i < 4; i++) {
			obj2 = array.get(i);
			if (obj2 instanceof Number) {
				bbox[i] = (int) (((Number) obj2).doubleValue() * SCALE);
			}
			else {
				PDFError.error(getPos(), "Bad form bounding box");
				return;
			}
		}

		// get matrix
		obj1 = dict.lookup("/Matrix");
		if (obj1 instanceof PDFArray && ((PDFArray) obj1).getLength() == 6) {
			array = (PDFArray) obj1;
			for (int i = 0; i < 6; i++) {
				obj2 = array.get(i);
				if (obj2 instanceof Number) {
					mat[i] = ((Number) obj2).doubleValue();
				}
				else {
					PDFError.error(getPos(), "Bad form bounding box");
					return;
				}
			}
		}
		else {
			mat[0] = 1;
			mat[1] = 0;
			mat[2] = 0;
			mat[3] = 1;
			mat[4] = 0;
			mat[5] = 0;
		}

		// get resources
		PDFDict resources;
		obj1 = dict.lookup("/Resources");
		resources = obj1 instanceof PDFDict ? (PDFDict) obj1 : null;

		// check for a transparency group
		GfxColorSpace blendingColorSpace = null;
		transpGroup = false;
		isolated = false;
		knockout = false;
		obj1 = dict.lookup("/Group");
		// A /Group dictionary whose /S is /Transparency makes doForm1 draw the form as a
		// transparency group. /CS, /I and /K supply its blending space, isolated flag and knockout
		// flag.
		if (obj1 instanceof PDFDict && ((PDFDict) obj1).lookup("/S") == "/Transparency") {
			transpGroup = true;
			obj2 = ((PDFDict) obj1).lookup("/CS");
			if (obj2 != null) {
				blendingColorSpace = GfxColorSpace.parse(obj2);
			}
			obj2 = ((PDFDict) obj1).lookup("/I");
			if (obj2 instanceof Boolean) {
				isolated = (Boolean) obj2;
			}
			obj2 = ((PDFDict) obj1).lookup("/K");
			if (obj2 instanceof Boolean) {
				knockout = (Boolean) obj2;
			}
		}

		// draw it
		++formDepth;
		// softMask is false here, so doForm1 paints the group into the page rather than turning it
		// into a soft mask.
		doForm1(str, resources, mat, bbox, transpGroup, false, blendingColorSpace, isolated, knockout, false, null, null);
		--formDepth;
	}

	/**
	 * When the device cannot fill function shadings itself, recursion starts over the whole domain
	 * with corner colors in the order (x0,y0), (x0,y1), (x1,y0), (x1,y1).
	 */
	private void doFunctionShFill(GfxFunctionShading shading) {
		int x0;
		int y0;
		int x1;
		int y1;
		GfxColor[] colors = new GfxColor[4];

		if (out.useShadedFills() && out.functionShadedFill(state, shading)) {
			return;
		}

		x0 = shading.getDomainX0();
		y0 = shading.getDomainY0();
		x1 = shading.getDomainX1();
		y1 = shading.getDomainY1();
		colors[0] = shading.getColor(x0, y0);
		colors[1] = shading.getColor(x0, y1);
		colors[2] = shading.getColor(x1, y0);
		colors[3] = shading.getColor(x1, y1);
		doFunctionShFill1(shading, x0, y0, x1, y1, colors, 0);
	}

	/**
	 * Recursively fills one domain cell of a function shading. The corner order matches
	 * doFunctionShFill, and each recursive call keeps that order for its quadrant.
	 */
	private void doFunctionShFill1(GfxFunctionShading shading, int x0, int y0, int x1, int y1, GfxColor[] colors,
								   int depth) {
		GfxColor[] colors1 = new GfxColor[4];
		GfxColor fillColor;

		int nComps = shading.getColorSpace().getNComps();
		int[] matrix = shading.getMatrix();

		// compare the four corner colors
		int i;
		// Compares corner pairs 0-1, 1-2, 2-3 and 3-0 through (i + 1) & 3; i stops below 4 at the
		// first pair with a component differing by more than functionColorDelta.
		for (i = 0; i < 4; ++i) {
			int j;
			for (j = 0; j < nComps; ++j) {
				if (Math.abs(colors[i].c[j] - colors[(i + 1) & 3].c[j]) > functionColorDelta) {
					break;
				}
			}
			if (j < nComps) {
				break;
			}
		}
		int xm = (x0 + x1) / 2;
		int ym = (y0 + y1) / 2;
		// At depth 0 the cell is always split once. Deeper cells with all pairs within tolerance,
		// or cells at functionMaxDepth, are filled with the color at their center.
		if ((i == 4 && depth > 0) || depth == functionMaxDepth) {
			fillColor = shading.getColor(xm, ym);
			state.setFillColor(fillColor);
			out.updateFillColor(state);
			// Domain corners map through the shading matrix: the 2×2 part is in hundredths and
			// divided out, and the translation is added as is. Example: matrix {100,0,0,100,500,0}
			// and x0 = 200 give device x 700.
			state.moveTo((matrix[0] * x0 + matrix[2] * y0) / 100 + matrix[4], (matrix[1] * x0 + matrix[3] * y0) / 100 + matrix[5]);
			state.lineTo((matrix[0] * x1 + matrix[2] * y0) / 100 + matrix[4], (matrix[1] * x1 + matrix[3] * y0) / 100 + matrix[5]);
			state.lineTo((matrix[0] * x1 + matrix[2] * y1) / 100 + matrix[4], (matrix[1] * x1 + matrix[3] * y1) / 100 + matrix[5]);
			state.lineTo((matrix[0] * x0 + matrix[2] * y1) / 100 + matrix[4], (matrix[1] * x0 + matrix[3] * y1) / 100 + matrix[5]);
			state.closePath();
			out.fill(state, true);
			state.clearPath();
		}
		else {
			GfxColor c0m = shading.getColor(x0, ym);
			GfxColor c1m = shading.getColor(x1, ym);
			GfxColor cm0 = shading.getColor(xm, y0);
			GfxColor cm1 = shading.getColor(xm, y1);
			GfxColor cmm = shading.getColor(xm, ym);
			// colors1 is refilled for each quadrant. This works because each recursive call
			// finishes before the next overwrite and allocates its own colors1.
			colors1[0] = colors[0];
			colors1[1] = c0m;
			colors1[2] = cm0;
			colors1[3] = cmm;
			doFunctionShFill1(shading, x0, y0, xm, ym, colors1, depth + 1);
			colors1[0] = c0m;
			colors1[1] = colors[1];
			colors1[2] = cmm;
			colors1[3] = cm1;
			doFunctionShFill1(shading, x0, ym, xm, y1, colors1, depth + 1);
			colors1[0] = cm0;
			colors1[1] = cmm;
			colors1[2] = colors[2];
			colors1[3] = c1m;
			doFunctionShFill1(shading, xm, y0, x1, ym, colors1, depth + 1);
			colors1[0] = cmm;
			colors1[1] = cm1;
			colors1[2] = c1m;
			colors1[3] = colors[3];
			doFunctionShFill1(shading, xm, ym, x1, y1, colors1, depth + 1);
		}
	}

	//------------------------------------------------------------------------
	// image drawing
	//------------------------------------------------------------------------
	private void doImage(Object ref, PDFStream str, boolean inlineImg) {
		// Filled from a /Mask array of up to 64 entries, with non-integer entries stored as 0;
		// passed to the device only for color-key masking.
		int colorKeyMaskValues[] = new int[64];
		PDFStream.ImageParams params = str.getImageParams();
		// Image parameters already found on the stream take priority; a bit depth of 0 means the
		// dictionary must supply it.
		int bits = params.bits;

		// get stream dict
		PDFDict dict = str.getDict();

		// get size
		Object obj1 = dict.lookup("/Width");
		// Each key is tried in full and then in its abbreviated inline-image form, here /W.
		if (obj1 == null) {
			obj1 = dict.lookup("/W");
		}
		if (!(obj1 instanceof Integer)) {
			PDFError.error(getPos(), "Bad image parameters");
			return;
		}
		int width = ((Integer) obj1).intValue();
		obj1 = dict.lookup("/Height");
		if (obj1 == null) {
			obj1 = dict.lookup("/H");
		}
		if (!(obj1 instanceof Integer)) {
			PDFError.error(getPos(), "Bad image parameters");
			return;
		}
		int height = ((Integer) obj1).intValue();

		// image or mask?
		obj1 = dict.lookup("/ImageMask");
		if (obj1 == null) {
			obj1 = dict.lookup("/IM");
		}
		// A missing /ImageMask means a normal image. Any value other than a boolean aborts the
		// image.
		boolean mask = false;
		if (obj1 instanceof Boolean) {
			mask = ((Boolean) obj1).booleanValue();
		}
		else if (obj1 != null) {
			PDFError.error(getPos(), "Bad image parameters");
			return;
		}

		// bit depth
		if (bits == 0) {
			// A mask with no bit depth defaults to 1 bit. A normal image with no bit depth is
			// rejected.
			obj1 = dict.lookup("/BitsPerComponent");
			if (obj1 == null) {
				obj1 = dict.lookup("/BPC");
			}
			if (obj1 instanceof Integer) {
				bits = ((Integer) obj1).intValue();
			}
			else if (mask) {
				bits = 1;
			}
			else {
				PDFError.error(getPos(), "Bad image parameters");
				return;
			}
		}

		// display a mask
		if (mask) {

			// check for inverted mask
			if (bits != 1) {
				// Only 1-bit stencil masks are drawn; any other depth is reported and nothing is
				// drawn.
				PDFError.error(getPos(), "Bad image parameters");
			}
			else {
				boolean invert = false;
				obj1 = dict.lookup("/Decode");
				if (obj1 == null) {
					obj1 = dict.lookup("/D");
				}
				// A /Decode array whose first entry is the integer 1 inverts the stencil, so 1
				// bits paint instead of 0 bits.
				if (obj1 instanceof PDFArray) {
					Object obj2 = ((PDFArray) obj1).get(0);
					if (obj2 instanceof Integer && ((Integer) obj2).intValue() == 1) {
						invert = true;
					}
				}
				else if (obj1 != null) {
					PDFError.error(getPos(), "Bad image parameters");
					return;
				}
				out.drawImageMask(state, ref, str, width, height, invert, inlineImg);
			}
		}
		else {
			// The color space is read without resolving references. A name is first looked up in
			// the resources' color space dictionary. A reference then goes through the
			// reference-keyed cache and anything else through the name cache. With no entry at
			// all, csMode 1, 2 or 3 from the stream picks gray, RGB or CMYK.
			obj1 = dict.lookupNF("/ColorSpace");
			if (obj1 == null) {
				obj1 = dict.lookupNF("/CS");
			}
			Object obj2;
			if ((obj1 instanceof String) && ((String) obj1).startsWith("/")) {
				obj2 = res.lookupColorSpaceNF((String) obj1);
				if (obj2 != null) {
					obj1 = obj2;
				}
			}

			GfxColorSpace colorSpace;
			if (obj1 instanceof PDFRef) {
				colorSpace = res.getColorSpaceViaRefCache((PDFRef) obj1);
			}
			else if (obj1 != null) {
				colorSpace = res.getColorSpaceViaNameCache(obj1);
			}
			else if (params.csMode == 1) {
				colorSpace = new GfxDeviceGrayColorSpace();
			}
			else if (params.csMode == 2) {
				colorSpace = new GfxDeviceRGBColorSpace();
			}
			else if (params.csMode == 3) {
				colorSpace = new GfxDeviceCMYKColorSpace();
			}
			else {
				colorSpace = null;
			}

			if (colorSpace == null) {
				PDFError.error(getPos(), "Bad image parameters");
			}
			else {
				GfxImageColorMap colorMap;

				Object decode = dict.lookup("/Decode");
				if (decode == null) {
					decode = dict.lookup("/D");
				}
				int hashcode;
				// Color maps are cached on xref under a hash of bit depth, decode array and color
				// space, so repeated images with the same parameters share one map. A
				// SyntaxException from construction aborts the image.
				try {
					hashcode = GfxImageColorMap.makeHashCode(bits, decode, colorSpace);
					colorMap = (GfxImageColorMap) xref.colorMapCache.get(hashcode);
					if (colorMap == null) {
						colorMap = new GfxImageColorMap(bits, decode, colorSpace);
						xref.colorMapCache.put(hashcode, colorMap);
					}
				}
				catch (SyntaxException e) {
					PDFError.error(getPos(), e.getMessage());
					return;
				}
				Object maskObj;
				PDFStream maskStr = null;
				boolean haveColorKeyMask = false;
				boolean haveExplicitMask = false;
				boolean haveSoftMask = false;
				boolean maskInvert = false;
				GfxImageColorMap maskColorMap = null;
				int maskWidth = 0;
				int maskHeight = 0;

				// get the mask
				obj1 = dict.lookup("/Mask");
				// A stream /SMask takes precedence over /Mask. After it come a /Mask array (color
				// key) and then a /Mask stream (explicit stencil).
				obj2 = dict.lookup("/SMask");
				// check for a soft mask
				if (obj2 instanceof PDFStream) {
					// Inline images cannot carry stream masks; such an image is reported and not
					// drawn.
					if (inlineImg) {
						PDFError.error(getPos(), "Bad image parameters");
						return;
					}
					haveSoftMask = true;
					maskStr = (PDFStream) obj2;
					PDFDict smaskDict = maskStr.getDict();

					// get mask info
					maskObj = smaskDict.lookup("/Width");
					if (maskObj == null) {
						maskObj = smaskDict.lookup("/W");
					}
					if (!(maskObj instanceof Integer)) {
						PDFError.error(getPos(), "Bad image parameters");
						return;
					}
					maskWidth = ((Integer) maskObj).intValue();
					maskObj = smaskDict.lookup("/Height");
					if (maskObj == null) {
						maskObj = smaskDict.lookup("/H");
					}
					if (!(maskObj instanceof Integer)) {
						PDFError.error(getPos(), "Bad image parameters");
						return;
					}
					maskHeight = ((Integer) maskObj).intValue();
					maskObj = smaskDict.lookup("/BitsPerComponent");
					if (maskObj == null) {
						maskObj = smaskDict.lookup("/BPC");
					}
					if (!(maskObj instanceof Integer)) {
						PDFError.error(getPos(), "Bad image parameters");
						return;
					}
					int maskBits = ((Integer) maskObj).intValue();
					maskObj = smaskDict.lookupNF("/ColorSpace");
					if (maskObj == null) {
						maskObj = smaskDict.lookupNF("/CS");
					}
					if ((maskObj instanceof String) && ((String) maskObj).startsWith("/")) {
						Object obj3 = res.lookupColorSpaceNF((String) maskObj);
						if (obj3 != null) {
							maskObj = obj3;
						}
					}

					GfxColorSpace maskColorSpace;
					if (maskObj instanceof PDFRef) {
						maskColorSpace = res.getColorSpaceViaRefCache((PDFRef) maskObj);
					}
					else {
						maskColorSpace = res.getColorSpaceViaNameCache(maskObj);
					}

					// The soft mask's color space must exist and report mode 0; anything else
					// aborts the image.
					if (maskColorSpace == null || maskColorSpace.getMode() != 0) {
						PDFError.error(getPos(), "Bad image parameters");
						return;
					}

					decode = smaskDict.lookup("/Decode");
					if (decode == null) {
						decode = smaskDict.lookup("/D");
					}
					try {
						hashcode = GfxImageColorMap.makeHashCode(maskBits, decode, maskColorSpace);
						maskColorMap = (GfxImageColorMap) xref.colorMapCache.get(hashcode);
						if (maskColorMap == null) {
							maskColorMap = new GfxImageColorMap(maskBits, decode, maskColorSpace);
							xref.colorMapCache.put(hashcode, maskColorMap);
						}
					}
					catch (SyntaxException e) {
						PDFError.error(getPos(), e.getMessage());
						return;
					}
				} // check for a color key mask
				else if (obj1 instanceof PDFArray) {
					PDFArray array = (PDFArray) obj1;
					// At most 64 entries are read; an array of 2 × nComps values needs no more for
					// up to 32 components.
					for (int i = 0; i < array.getLength() && i < 64; ++i) {
						Object obj3 = array.get(i);
						if (obj3 instanceof Integer) {
							colorKeyMaskValues[i] = ((Integer) obj3).intValue();
						}
						else {
							colorKeyMaskValues[i] = 0;
						}
					}
					haveColorKeyMask = true;
				} // check for an explicit mask
				else if (obj1 instanceof PDFStream) {
					if (inlineImg) {
						PDFError.error(getPos(), "Bad image parameters");
						return;
					}
					maskStr = (PDFStream) obj1;
					PDFDict maskDict = maskStr.getDict();

					// get mask info
					maskObj = maskDict.lookup("/Width");
					if (maskObj == null) {
						maskObj = maskDict.lookup("/W");
					}
					if (!(maskObj instanceof Integer)) {
						PDFError.error(getPos(), "Bad image parameters");
						return;
					}
					maskWidth = ((Integer) maskObj).intValue();
					maskObj = maskDict.lookup("/Height");
					if (maskObj == null) {
						maskObj = maskDict.lookup("/H");
					}
					if (!(maskObj instanceof Integer)) {
						PDFError.error(getPos(), "Bad image parameters");
						return;
					}
					maskHeight = ((Integer) maskObj).intValue();
					maskObj = maskDict.lookup("/ImageMask");
					if (maskObj == null) {
						maskObj = maskDict.lookup("/IM");
					}
					// An explicit mask stream must declare /ImageMask true, otherwise the image is
					// rejected.
					if (!(maskObj instanceof Boolean) || !((Boolean) maskObj).booleanValue()) {
						PDFError.error(getPos(), "Bad image parameters");
						return;
					}
					maskObj = maskDict.lookup("/Decode");
					if (maskObj == null) {
						maskObj = maskDict.lookup("/D");
					}
					if (maskObj instanceof PDFArray) {
						Object obj3 = ((PDFArray) maskObj).get(0);
						if (obj3 instanceof Integer && ((Integer) obj3).intValue() == 1) {
							maskInvert = true;
						}
					}
					else if (maskObj != null) {
						PDFError.error(getPos(), "Bad image parameters");
						return;
					}
					haveExplicitMask = true;
				}

				// draw it
				if (haveSoftMask) {
					// Exactly one draw call is made. Soft mask beats explicit mask, which beats
					// plain drawing with an optional color key.
					out.drawSoftMaskedImage(out.pdfObserver, state, ref, str, width, height, colorMap, maskStr,
							maskWidth, maskHeight, maskColorMap);
				}
				else if (haveExplicitMask) {
					out.drawMaskedImage(state, ref, str, width, height, colorMap, maskStr, maskWidth, maskHeight,
							maskInvert);
				}
				else {
					// the color key mask is only used with the normal blend mode
					boolean useColorKeyMask = state.getBlendMode() == 0 && haveColorKeyMask;
					out.drawImage(state, ref, str, width, height, colorMap, useColorKeyMask ? colorKeyMaskValues : null,
							inlineImg);
				}
			}
		}
	}

	/**
	 * Fills the current path with the fill pattern when the device draws non-text content. Type 1
	 * goes to tiling and type 2 to shading; other types are reported. A null pattern draws
	 * nothing.
	 */
	private void doPatternFill(boolean eoFill) {
		if (!out.needNonText()) {
			return;
		}
		GfxPattern pattern = state.getFillPattern();
		if (pattern != null) {
			switch (pattern.getType()) {
				case 1:
					doTilingPatternFill((GfxTilingPattern) pattern, false, eoFill);
					break;
				case 2:
					doShadingPatternFill((GfxShadingPattern) pattern, false, eoFill);
					break;
				default:
					PDFError.error(getPos(), "Unimplemented pattern type (" + pattern.getType() + ") in fill");
					break;
			}
		}
	}

	/**
	 * Paints a radial shading as a series of rings or tangent-bounded bands. s runs in hundredths
	 * from the start circle (s = 0) to the end circle (s = 100), with center and radius
	 * interpolated linearly between them.
	 */
	private void doRadialShFill(GfxRadialShading shading) {
		if (out.useShadedFills() && out.radialShadedFill(state, shading)) {
			return;
		}

		int x0 = shading.getCoordX0();
		int y0 = shading.getCoordY0();
		int r0 = shading.getCoordR0();
		int x1 = shading.getCoordX1();
		int y1 = shading.getCoordY1();
		int r1 = shading.getCoordR1();
		int t0 = shading.getDomain0();
		int t1 = shading.getDomain1();
		int nComps = shading.getColorSpace().getNComps();

		// s value where the radius becomes zero, and whether one circle encloses the other
		int sZ;
		boolean enclosed;
		double theta;
		// Concentric circles are always treated as nested. Equal radii with distinct centers give
		// a band of constant width. Otherwise the geometry comes from the cone apex.
		if (x0 == x1 && y0 == y1) {
			sZ = 0;
			enclosed = true;
			theta = 0.0;
		}
		else if (r0 == r1) {
			sZ = 0;
			enclosed = false;
			theta = 0.0;
		}
		else {
			// sZ is the s at which the interpolated radius reaches zero. Example: r0 = 100, r1 =
			// 300 gives sZ = -100 * 100 / 200 = -50.
			sZ = -r0 * 100 / (r1 - r0);
			int xz = (x1 - x0) * sZ / 100 + x0;
			int yz = (y1 - y0) * sZ / 100 + y0;
			// The shading counts as enclosed when the apex lies inside the start circle; then
			// whole rings cover every s.
			enclosed = (xz - x0) * (xz - x0) + (yz - y0) * (yz - y0) <= r0 * r0;
			// theta is the half-angle of the cone through the two circles, asin(r0 / distance from
			// start center to apex). It is negated when the circles shrink.
			theta = Math.asin(r0 / Math.sqrt((x0 - xz) * (x0 - xz) + (y0 - yz) * (y0 - yz)));
			if (r0 > r1) {
				theta = -theta;
			}
		}
		double alpha;
		if (enclosed) {
			alpha = 0.0;
		}
		else {
			alpha = Math.atan2(y1 - y0, x1 - x0);
		}

		// compute the s range covered by the clip region
		GfxBBox clipBBox = state.getUserClipBBox();
		// Nested circles use the fixed range 0..100. Otherwise the range is widened from an empty
		// start by the s at which each side's extreme circle point reaches the matching clip-box
		// edge.
		int sMin;
		int sMax;
		if (enclosed) {
			sMin = 0;
			sMax = 100;
		}
		else {
			sMin = 100;
			sMax = 0;
			// den is how far the rightmost point x + r moves from s = 0 to s = 100; zero means
			// that point never moves and gives no bound. Example: x0 = 0, r0 = 100, x1 = 1000, r1
			// = 100 and clip xMin = -500 give s = -600 * 100 / 1000 = -60.
			int den = x1 + r1 - (x0 + r0);
			if (den != 0) {
				int s = (clipBBox.xMin - (x0 + r0)) * 100 / den;
				if (s < sMin) {
					sMin = s;
				}
				else if (s > sMax) {
					sMax = s;
				}
			}
			den = x1 - r1 - (x0 - r0);
			if (den != 0) {
				int s = (clipBBox.xMax - (x0 - r0)) * 100 / den;
				if (s < sMin) {
					sMin = s;
				}
				else if (s > sMax) {
					sMax = s;
				}
			}
			den = y1 + r1 - (y0 + r0);
			if (den != 0) {
				int s = (clipBBox.yMin - (y0 + r0)) * 100 / den;
				if (s < sMin) {
					sMin = s;
				}
				else if (s > sMax) {
					sMax = s;
				}
			}
			den = y1 - r1 - (y0 - r0);
			if (den != 0) {
				int s = (clipBBox.yMax - (y0 - r0)) * 100 / den;
				if (s < sMin) {
					sMin = s;
				}
				else if (s > sMax) {
					sMax = s;
				}
			}
			// s is kept on the side of sZ where the radius is positive, then clamped to [0,100] on
			// each side whose extend flag is false.
			if (r0 < r1) {
				if (sMin < sZ) {
					sMin = sZ;
				}
			}
			else if (r0 > r1) {
				if (sMax > sZ) {
					sMax = sZ;
				}
			}
			if (!shading.getExtend0() && sMin < 0) {
				sMin = 0;
			}
			if (!shading.getExtend1() && sMax > 100) {
				sMax = 100;
			}
		}

		// compute the number of steps around the circle from the device radius
		int[] ctm = state.getCTM();
		// The largest absolute CTM scale entry, in hundredths, turns the larger radius into rMax
		// in device terms.
		int maxScale = Math.abs(ctm[0]);
		if (Math.abs(ctm[1]) > maxScale) {
			maxScale = Math.abs(ctm[1]);
		}
		if (Math.abs(ctm[2]) > maxScale) {
			maxScale = Math.abs(ctm[2]);
		}
		if (Math.abs(ctm[3]) > maxScale) {
			maxScale = Math.abs(ctm[3]);
		}
		int rMax;
		if (r0 > r1) {
			rMax = maxScale * r0 / 100;
		}
		else {
			rMax = maxScale * r1 / 100;
		}
		int nSteps;
		if (rMax < 1) {
			nSteps = 3;
		}
		else {
			// With a step angle of 2π/nSteps, each chord deviates from the circle by 0.1 in rMax's
			// units. Example: rMax = 10 gives π / acos(0.99) ≈ 22 steps, while rMax = 1000 gives
			// about 222, capped at 200.
			nSteps = (int) (Math.PI / Math.acos(1.0 - 0.1 / rMax));
			if (nSteps < 3) {
				nSteps = 3;
			}
			else if (nSteps > 200) {
				nSteps = 200;
			}
		}

		int ia = 0;
		// ta is the function input at sMin; values outside [t0, t1] use the domain ends.
		int ta = (t1 - t0) * sMin / 100 + t0;
		int xa = (x1 - x0) * sMin / 100 + x0;
		int ya = (y1 - y0) * sMin / 100 + y0;
		int ra = (r1 - r0) * sMin / 100 + r0;
		GfxColor colorA;
		if (ta < t0) {
			colorA = shading.getColor(t0 / 100.0);
		}
		else if (ta > t1) {
			colorA = shading.getColor(t1 / 100.0);
		}
		else {
			colorA = shading.getColor(ta / 100.0);
		}
		int ib;
		// ia and ib are split indices 0..16 over [sMin, sMax]. Each outer pass paints the ring
		// from ia to ib and then starts the next one at ib.
		for (; ia < radialMaxSplits; ia = ib) {
			ib = radialMaxSplits;
			int tb = (t1 - t0) * sMax / 100 + t0;
			GfxColor colorB;
			int sb;
			if (tb < t0) {
				colorB = shading.getColor(t0 / 100.0);
				sb = sMax;
			}
			else if (tb > t1) {
				colorB = shading.getColor(t1 / 100.0);
				sb = sMax;
			}
			else {
				colorB = shading.getColor(tb / 100.0);
				sb = sMax;
			}
			// halve the step until the end color is close enough to the start color
			while (ib - ia > 1) {
				int k;
				for (k = 0; k < nComps && Math.abs(colorB.c[k] - colorA.c[k]) <= radialColorDelta; k++) {
				}
				// The full remaining range (ib = 16) is never accepted in one step, so every ring
				// is halved at least once while more than one index remains. Example: sMin = 0,
				// sMax = 100, ia = 0 first tries ib = 8, sb = 50.
				if (k == nComps && ib < radialMaxSplits) {
					break;
				}
				ib = (ib + ia) / 2;
				sb = (int) (ib / 16.0 * (sMax - sMin)) + sMin;
				int tb1 = (t1 - t0) * sb / 100 + t0;
				if (tb1 < t0) {
					colorB = shading.getColor(t0 / 100.0);
					continue;
				}
				if (tb1 > t1) {
					colorB = shading.getColor(t1 / 100.0);
					continue;
				}
				colorB = shading.getColor(tb1 / 100.0);
			}
			// Center and radius of the ring's outer edge at sb, in the same fixed-point units as
			// the inputs.
			int xb = (x1 - x0) * sb / 100 + x0;
			int yb = (y1 - y0) * sb / 100 + y0;
			int rb = sb * (r1 - r0) / 100 + r0;
			// Each ring is filled with the average of its two edge colors, written into colorA in
			// place before colorA moves on to colorB.
			for (int k = 0; k < nComps; k++) {
				colorA.c[k] = (colorA.c[k] + colorB.c[k]) / 2;
			}
			state.setFillColor(colorA);
			out.updateFillColor(state);
			// For nested circles the two edges are traced in opposite directions, so the area
			// inside both has winding number zero and only the band between them is covered.
			if (enclosed) {
				// ring between the two circles
				state.moveTo(xa + ra, ya);
				for (int k = 1; k < nSteps; k++) {
					double angle = (double) k / nSteps * 2.0 * Math.PI;
					state.lineTo((int) (ra * Math.cos(angle)) + xa, (int) (Math.sin(angle) * ra) + ya);
				}
				state.closePath();
				state.moveTo(xb + rb, yb);
				for (int k = 1; k < nSteps; k++) {
					double angle = -((double) k / nSteps) * 2.0 * Math.PI;
					state.lineTo((int) (rb * Math.cos(angle)) + xb, (int) (Math.sin(angle) * rb) + yb);
				}
				state.closePath();
			}
			else {
				// two half-sectors between the tangent lines of the circles
				state.moveTo((int) (ra * Math.cos(alpha + theta + Math.PI / 2)) + xa,
						(int) (ra * Math.sin(alpha + theta + Math.PI / 2)) + ya);
				for (int k = 0; k < nSteps; k++) {
					double angle = alpha + theta + Math.PI / 2 - (double) k / nSteps * (2.0 * theta + Math.PI);
					state.lineTo((int) (rb * Math.cos(angle)) + xb, (int) (Math.sin(angle) * rb) + yb);
				}
				for (int k = 0; k < nSteps; k++) {
					double angle = alpha - theta - Math.PI / 2 + (double) k / nSteps * (2.0 * theta - Math.PI);
					state.lineTo((int) (ra * Math.cos(angle)) + xa, (int) (Math.sin(angle) * ra + ya));
				}
				state.closePath();
				// Otherwise the band is two closed halves, each running from the start circle's
				// tangent point across an arc of the far circle and back across an arc of the near
				// circle. The tangent angle is alpha ± (theta + π/2).
				state.moveTo((int) (ra * Math.cos(alpha + theta + Math.PI / 2)) + xa,
						(int) (ra * Math.sin(alpha + theta + Math.PI / 2)) + ya);
				for (int k = 0; k < nSteps; k++) {
					double angle = alpha + theta + Math.PI / 2 + (double) k / nSteps * (-2.0 * theta + Math.PI);
					state.lineTo((int) (rb * Math.cos(angle)) + xb, (int) (Math.sin(angle) * rb) + yb);
				}
				for (int k = 0; k < nSteps; k++) {
					double angle = alpha - theta - Math.PI / 2 + (double) k / nSteps * (2.0 * theta + Math.PI);
					state.lineTo((int) (ra * Math.cos(angle)) + xa, (int) (Math.sin(angle) * ra) + ya);
				}
				state.closePath();
			}
			out.fill(state, false);
			state.clearPath();
			// The far edge becomes the near edge of the next ring, so rings meet without gaps.
			ra = rb;
			ya = yb;
			xa = xb;
			colorA = colorB;
		}

		// Only nested circles need extra painting here. In the other case the extends already
		// widened sMin/sMax beyond 0 and 100, and the ring loop covered them.
		if (enclosed) {
			// extend the smaller circle inwards
			if (shading.getExtend0() && r0 <= r1 || shading.getExtend1() && r1 < r0) {
				// The smaller circle is filled solid with the color of its end of the domain,
				// covering the area the innermost ring leaves open.
				int t;
				int rt;
				int yt;
				int xt;
				if (r0 <= r1) {
					t = t0;
					rt = r0;
					yt = y0;
					xt = x0;
				}
				else {
					t = t1;
					rt = r1;
					yt = y1;
					xt = x1;
				}
				GfxColor color = shading.getColor(t / 100.0);
				state.setFillColor(color);
				out.updateFillColor(state);
				state.moveTo(xt + rt, yt);
				for (int k = 1; k < nSteps; k++) {
					double angle = (double) k / nSteps * 2.0 * Math.PI;
					state.lineTo((int) (rt * Math.cos(angle)) + xt, (int) (Math.sin(angle) * rt) + yt);
				}
				state.closePath();
				out.fill(state, false);
				state.clearPath();
			}
			// extend the larger circle outwards to the clip region
			if (shading.getExtend0() && r0 > r1 || shading.getExtend1() && r1 >= r0) {
				// The larger circle's color fills the clip box minus a circular hole. The
				// rectangle and circle are traced in opposite directions, so the hole keeps
				// winding number zero.
				int t;
				int rt;
				int yt;
				int xt;
				if (r0 > r1) {
					t = t0;
					rt = r0;
					yt = y0;
					xt = x0;
				}
				else {
					t = t1;
					rt = r1;
					yt = y1;
					xt = x1;
				}
				GfxColor color = shading.getColor(t / 100.0);
				state.setFillColor(color);
				out.updateFillColor(state);
				state.moveTo(clipBBox.xMin, clipBBox.yMin);
				state.lineTo(clipBBox.xMin, clipBBox.yMax);
				state.lineTo(clipBBox.xMax, clipBBox.yMax);
				state.lineTo(clipBBox.xMax, clipBBox.yMin);
				state.closePath();
				state.moveTo(xt + rt, yt);
				for (int k = 1; k < nSteps; k++) {
					double angle = (double) k / nSteps * 2.0 * Math.PI;
					state.lineTo((int) (rt * Math.cos(angle)) + xt, (int) (Math.sin(angle) * rt) + yt);
				}
				state.closePath();
				out.fill(state, false);
				state.clearPath();
			}
		}
	}

	/**
	 * Shows one string with the current font. Strings in font type 5 are passed to
	 * doShowTextType3. Other fonts are drawn glyph by glyph only when the device uses drawChar;
	 * otherwise nothing is drawn and the text position is not advanced.
	 */
	private void doShowText(String s) {
		GfxFont font = state.getFont();
		int fontSize = state.getFontSize();
		int wMode = font.getWMode();

		if (out.useDrawChar()) {
			out.beginString(state, s);
		}

		if (font.getType() == 5) {
			doShowTextType3(s, font);
		}
		else if (out.useDrawChar()) {
			// Positions are accumulated relative to the starting point cur in text-space units,
			// then mapped through textTransformDelta for each glyph, so rounding does not build up
			// across the string.
			IPoint rise = new IPoint(0, state.getRise());
			int len = s.length();
			IPoint cur = new IPoint(state.getCurX(), state.getCurY());
			int nCharLen = 0;
			int y = 0;
			int x = 0;
			while (len > 0) {
				GfxFontChar fontchar = font.getNextChar(s, nCharLen, len);
				// A glyph with no Unicode mapping falls back to its character code.
				if (fontchar.uLen == 0) {
					fontchar.u[0] = fontchar.code;
					fontchar.uLen = 1;
				}

				int tdx;
				int tdy;
				// In vertical writing mode, spacing is added to the y advance and horizontal
				// scaling is not applied.
				if (wMode != 0) {
					tdx = fontchar.dx * fontSize / 1000;
					tdy = fontchar.dy * fontSize / 1000 + state.getCharSpace();
					if (fontchar.n == 1 && s.charAt(nCharLen) == ' ') {
						tdy += state.getWordSpace();
					}
				}
				else {
					// Horizontal advance = width * fontSize / 1000 + charSpace, plus wordSpace for
					// a single-byte space, then scaled by Tz/100. Example: width 500, size 1200
					// and no spacing give 600, which is 6 user units at 100% scaling.
					int w = fontchar.dx * fontSize / 1000 + state.getCharSpace();
					if (fontchar.n == 1 && s.charAt(nCharLen) == ' ') {
						w += state.getWordSpace();
					}
					tdx = w * state.getHorizScaling() / 100;
					tdy = fontchar.dy * fontSize / 1000;
				}
				IPoint trot = state.textTransformDelta(tdx, tdy);
				// The glyph origin offset is in glyph space, so it is scaled by font size just
				// like the advance.
				IPoint origin = state.textTransformDelta(fontchar.originX * fontSize / 1000,
						fontchar.originY * fontSize / 1000);
				IPoint offset = state.textTransformDelta(rise.x + x, rise.y + y);
				out.drawChar(state, cur.x + offset.x, offset.y + cur.y, trot.x, trot.y, origin.x, origin.y,
						(char) fontchar.code, fontchar.n, (char) fontchar.u[0]);

				nCharLen += fontchar.n;
				len -= fontchar.n;
				y += tdy;
				x += tdx;
			}

			// After the loop the text position moves by the whole accumulated advance in a single
			// shift.
			IPoint trot = state.textTransformDelta(x, y);
			state.shift(trot.x, trot.y);
		}
		if (out.useDrawChar()) {
			out.endString(state);
		}
	}

	/**
	 * Shows a Type3 string through the device's drawCharType3, giving each glyph a 2×2
	 * glyph-to-device matrix. Translation entries stay 0, since each glyph's position is passed
	 * separately.
	 */
	private void doShowTextType3(String s, GfxFont font) {
		int[] oldCTM = new int[6];
		int[] newCTM = new int[6];

		int[] ctm = state.getCTM();
		for (int i = 0; i < 6; ++i) {
			oldCTM[i] = ctm[i];
		}
		int[] textMat = state.getTextMat();
		// The 2×2 part of textMat × CTM, both in hundredths, so the product is divided by 100
		// once.
		newCTM[0] = (textMat[0] * oldCTM[0] + textMat[1] * oldCTM[2]) / 100;
		newCTM[1] = (textMat[0] * oldCTM[1] + textMat[1] * oldCTM[3]) / 100;
		newCTM[2] = (textMat[2] * oldCTM[0] + textMat[3] * oldCTM[2]) / 100;
		newCTM[3] = (oldCTM[3] * textMat[3] + textMat[2] * oldCTM[1]) / 100;

		// Example: with identity text matrix and CTM (100 each), fontSize 1200 makes the diagonal
		// 1200. Horizontal scaling, as a percentage, then scales only the x column.
		newCTM[0] = newCTM[0] * state.getFontSize() / 100;
		newCTM[1] = newCTM[1] * state.getFontSize() / 100;
		newCTM[2] = newCTM[2] * state.getFontSize() / 100;
		newCTM[3] = newCTM[3] * state.getFontSize() / 100;
		newCTM[0] = newCTM[0] * state.getHorizScaling() / 100;
		newCTM[2] = newCTM[2] * state.getHorizScaling() / 100;
		double[] mat = font.getFontMatrix();
		int ctm0 = newCTM[0];
		int ctm1 = newCTM[1];
		// The font matrix, as doubles, is applied last. A common 0.001 glyph scale turns 1200 into
		// 1.
		newCTM[0] = (int) (mat[0] * ctm0 + mat[1] * newCTM[2]);
		newCTM[1] = (int) (mat[0] * ctm1 + mat[1] * newCTM[3]);
		newCTM[2] = (int) (mat[2] * ctm0 + mat[3] * newCTM[2]);
		newCTM[3] = (int) (mat[2] * ctm1 + mat[3] * newCTM[3]);

		// display a string
		out.beginString(state, s);

		// The returned rise offset is not used; glyphs are placed at the current point.
		state.textTransformDelta(0, state.getRise());

		int curX = state.getCurX();
		int curY = state.getCurY();
		int lineX = state.getLineX();
		int lineY = state.getLineY();

		int n = s.length();
		int nLen = 0;
		GfxFontChar fontchar;
		for (; n > 0; n -= fontchar.n) {
			fontchar = font.getNextChar(s, nLen, n);
			// The advance formula matches doShowText's horizontal mode.
			int dx = fontchar.dx * state.getFontSize() / 1000 + state.getCharSpace();
			if (fontchar.n == 1 && s.charAt(nLen) == ' ') {
				dx += state.getWordSpace();
			}
			dx = dx * state.getHorizScaling() / 100;
			int dy = fontchar.dy * state.getFontSize() / 1000;

			IPoint point = state.textTransformDelta(dx, dy);
			out.drawCharType3(state, curX, curY, point.x, point.y, 0, 0, (char) fontchar.code, fontchar.n,
					(char) fontchar.u[0], newCTM);
			curX = point.x + curX;
			curY = point.y + curY;
			// The current point moves by the transformed advance, and textSetPos puts the line
			// start back, so the next line operator begins from the line start and not from the
			// last glyph.
			state.moveTo(curX, curY);
			state.textSetPos(lineX, lineY);
			nLen += fontchar.n;
		}
		out.endString(state);
	}

	/**
	 * Runs each Type3 glyph's CharProc as nested content. Each glyph runs inside its own
	 * saveState/restoreState with the CTM set to the glyph matrix. Here the font matrix is applied
	 * before font size and scaling, and the glyph origin includes the text rise.
	 */
	private void doShowTextType3OLD(String s, GfxFont font) {
		int[] oldCTM = new int[6];
		int[] newCTM = new int[6];

		int[] ctm = state.getCTM();
		for (int i = 0; i < 6; ++i) {
			oldCTM[i] = ctm[i];
		}
		int[] textMat = state.getTextMat();
		newCTM[0] = (textMat[0] * oldCTM[0] + textMat[1] * oldCTM[2]) / 100;
		newCTM[1] = (textMat[0] * oldCTM[1] + textMat[1] * oldCTM[3]) / 100;
		newCTM[2] = (textMat[2] * oldCTM[0] + textMat[3] * oldCTM[2]) / 100;
		newCTM[3] = (oldCTM[3] * textMat[3] + textMat[2] * oldCTM[1]) / 100;
		double[] mat = font.getFontMatrix();
		newCTM[0] = (int) (mat[0] * newCTM[0] + mat[1] * newCTM[2]);
		newCTM[1] = (int) (mat[0] * newCTM[1] + mat[1] * newCTM[3]);
		newCTM[2] = (int) (mat[2] * newCTM[0] + mat[3] * newCTM[2]);
		newCTM[3] = (int) (mat[2] * newCTM[1] + mat[3] * newCTM[3]);
		newCTM[0] = newCTM[0] * state.getFontSize() / 100;
		newCTM[1] = newCTM[1] * state.getFontSize() / 100;
		newCTM[2] = newCTM[2] * state.getFontSize() / 100;
		newCTM[3] = newCTM[3] * state.getFontSize() / 100;
		newCTM[0] = newCTM[0] * state.getHorizScaling() / 100;
		newCTM[2] = newCTM[2] * state.getHorizScaling() / 100;

		IPoint risepoint = state.textTransformDelta(0, state.getRise());
		int curX = state.getCurX();
		int curY = state.getCurY();
		int lineX = state.getLineX();
		int lineY = state.getLineY();
		Parser oldParser = this.parser;

		int n = s.length();
		int nLen = 0;
		GfxFontChar fontchar;
		for (; n > 0; n -= fontchar.n) {
			fontchar = font.getNextChar(s, nLen, n);
			int dx = fontchar.dx * state.getFontSize() / 1000 + state.getCharSpace();
			if (fontchar.n == 1 && s.charAt(nLen) == ' ') {
				dx += state.getWordSpace();
			}
			dx = dx * state.getHorizScaling() / 100;
			int dy = fontchar.dy * state.getFontSize() / 1000;

			IPoint delta = state.textTransformDelta(dx, dy);
			// The glyph origin in device space is the current point plus the transformed rise.
			IPoint point = state.transform(risepoint.x + curX, risepoint.y + curY);

			saveState();
			// The translation is passed ×100, while the 2×2 part is passed as computed.
			state.setCTM(newCTM[0], newCTM[1], newCTM[2], newCTM[3], point.x * 100, point.y * 100);
			Object charProc = ((Gfx8BitFont) font).getCharProc(fontchar.code);
			PDFDict resDict = ((Gfx8BitFont) font).getResources();
			// Resources are pushed only when the font has its own, and the pop below mirrors that
			// test so the stack stays balanced.
			if (resDict != null) {
				pushResources(resDict);
			}
			if (charProc instanceof PDFStream) {
				display(charProc, false);
			}
			else {
				PDFError.error(getPos(), "Missing or bad Type3 CharProc entry");
			}
			// endType3Char is called whether or not the CharProc was valid.
			out.endType3Char(state);
			if (resDict != null) {
				popResources();
			}
			restoreState();

			curX = delta.x + curX;
			curY = delta.y + curY;
			state.moveTo(curX, curY);
			state.textSetPos(lineX, lineY);
			nLen += fontchar.n;
		}
		// display sets parser to null when it returns, so the outer content stream's parser is put
		// back here.
		this.parser = oldParser;
	}

	/**
	 * Renders an ExtGState soft-mask group as a transparency group that doForm1 turns into the
	 * device's soft mask. Checks are looser than in doForm: a bad /FormType is only reported, and
	 * bbox or matrix entries that are not numbers are left at 0.
	 */
	private void doSoftMask(Object str, boolean alpha,
							GfxColorSpace blendingColorSpace,
							boolean isolated, boolean knockout,
							Function transferFunc, GfxColor backdropColor) {
		double mat[] = new double[6];
		int bbox[] = new int[4];
		Object obj1, obj2;

		// check for excessive recursion
		if (formDepth > 20) {
			return;
		}

		// get stream dict
		PDFDict dict = ((PDFStream) str).getDict();

		// check form type
		obj1 = dict.lookup("/FormType");
		if (obj1 != null && (!(obj1 instanceof Integer) || ((Integer) obj1).intValue() != 1)) {
			PDFError.error(getPos(), "Unknown form type");
		}

		// get bounding box
		obj1 = dict.lookup("/BBox");
		if (!(obj1 instanceof PDFArray)) {
			PDFError.error(getPos(), "Bad form bounding box");
			return;
		}
		for (int i = 0; i < 4; ++i) {
			obj2 = ((PDFArray) obj1).get(i);
			if (obj2 instanceof Number) {
				bbox[i] = (int) (((Number) obj2).doubleValue() * SCALE);
			}
		}

		// get matrix
		obj1 = dict.lookup("/Matrix");
		if (obj1 instanceof PDFArray) {
			for (int i = 0; i < 6; ++i) {
				obj2 = ((PDFArray) obj1).get(i);
				if (obj2 instanceof Number) {
					mat[i] = ((Number) obj2).doubleValue();
				}
			}
		}
		else {
			mat[0] = 1;
			mat[1] = 0;
			mat[2] = 0;
			mat[3] = 1;
			mat[4] = 0;
			mat[5] = 0;
		}

		// get resources
		obj1 = dict.lookup("/Resources");
		PDFDict resDict = obj1 instanceof PDFDict ? (PDFDict) obj1 : null;

		// draw it
		++formDepth;
		// transpGroup and softMask are both true, so doForm1 opens a group and then calls
		// setSoftMask with alpha, transfer function and backdrop.
		doForm1((PDFStream) str, resDict, mat, bbox, true, true,
				blendingColorSpace, isolated, knockout, alpha,
				transferFunc, backdropColor);
		--formDepth;
	}

	/**
	 * Dispatches an operator by name length and then by characters. Unknown names are ignored
	 * silently. For many operators the operand count and types are checked first; on a mismatch
	 * the operator is dropped without an error.
	 */
	private void execOp(String name, PDFObject[] args, int numArgs) {
		char cmd0 = name.charAt(0);
		switch (name.length()) {
			case 1:
				switch (cmd0) {
					case '"':
						opMoveSetShowText(args, numArgs);
						break;
					case '\'':
						// ' requires exactly one operand of type 6, which opMoveShowText reads as
						// a PDFString.
						if (numArgs == 1 && args[0].type == 6) {
							opMoveShowText(args, numArgs);
						}
						break;
					case 'B':
						opFillStroke(args, numArgs);
						break;
					case 'G':
						if (numArgs == 1 && ((args[0].type == 1 || args[0].type == 2))) {
							opSetStrokeGray(args, numArgs);
						}
						break;
					case 'J':
						if (numArgs == 1 && args[0].type == 1) {
							opSetLineCap(args, numArgs);
						}
						break;
					case 'K':
						opSetStrokeCMYKColor(args, numArgs);
						break;
					case 'M':
						if (numArgs == 1 && ((args[0].type == 1 || args[0].type == 2))) {
							opSetMiterLimit(args, numArgs);
						}
						break;
					case 'Q':
						opRestore(args, numArgs);
						break;
					case 'S':
						opStroke(args, numArgs);
						break;
					case 'W':
						opClip(args, numArgs);
						break;
					case 'b':
						opCloseFillStroke(args, numArgs);
						break;
					case 'c':
						opCurveTo(args, numArgs);
						break;
					case 'd':
						if ((numArgs == 2) && ((args[0].type == 7)) &&
								((args[1].type == 1) || args[1].type == 2)) {
							opSetDash(args, numArgs);
						}
						break;
					case 'f':
						opFill(args, numArgs);
						break;
					case 'g':
						if (numArgs == 1 && ((args[0].type == 1 || args[0].type == 2))) {
							opSetFillGray(args, numArgs);
						}
						break;
					case 'h':
						opClosePath(args, numArgs);
						break;
					case 'i':
						if (numArgs == 1 && ((args[0].type == 1 || args[0].type == 2))) {
							opSetFlat(args, numArgs);
						}
						break;
					case 'j':
						if (numArgs == 1 && ((args[0].type == 1 || args[0].type == 2))) {
							opSetLineJoin(args, numArgs);
						}
						break;
					case 'k':
						opSetFillCMYKColor(args, numArgs);
						break;
					case 'l':
						if (numArgs == 2 && ((args[0].type == 1 || args[0].type == 2)) &&
								((args[1].type == 1 || args[1].type == 2))) {
							opLineTo(args, numArgs);
						}
						break;
					case 'm':
						if (numArgs == 2 && ((args[0].type == 1 || args[0].type == 2)) &&
								((args[1].type == 1 || args[1].type == 2))) {
							opMoveTo(args, numArgs);
						}
						break;
					case 'n':
						opEndPath(args, numArgs);
						break;
					case 'q':
						opSave(args, numArgs);
						break;
					case 's':
						opCloseStroke(args, numArgs);
						break;
					case 'v':
						opCurveTo1(args, numArgs);
						break;
					case 'w':
						if (numArgs == 1 && ((args[0].type == 1) || (args[0].type == 2))) {
							opSetLineWidth(args, numArgs);
						}
						break;
					case 'y':
						opCurveTo2(args, numArgs);
						break;
				}
				break;
			case 2: {
				char cmd1 = name.charAt(1);
				switch (cmd0) {
					case 'B':
						if (cmd1 == 'T') {
							opBeginText(args, numArgs);
						}
						else if (cmd1 == '*') {
							opEOFillStroke(args, numArgs);
						}
						else if (cmd1 == 'I') {
							opBeginImage(args, numArgs);
						}
						else if (cmd1 == 'X') {
							opBeginIgnoreUndef(args, numArgs);
						}
						break;
					case 'C':
						if ((cmd1 == 'S') && numArgs == 1 && (args[0].type == 4)) {
							opSetStrokeColorSpace(args, numArgs);
						}
						break;
					case 'D':
						if (cmd1 == 'o') {
							if (numArgs == 1 && (args[0].type == 4)) {
								opXObject(args, numArgs);
							}
						}
						else if ((cmd1 == 'P') && numArgs == 1 && (args[0].type == 4)) {
							opMarkPoint(args, numArgs);
						}
						break;
					case 'E':
						if (cmd1 == 'T') {
							opEndText(args, numArgs);
						}
						else if (cmd1 == 'I') {
							opEndImage(args, numArgs);
						}
						else if (cmd1 == 'X') {
							opEndIgnoreUndef(args, numArgs);
						}
						break;
					case 'I':
						if (cmd1 == 'D') {
							opImageData(args, numArgs);
						}
						break;
					case 'M':
						if (cmd1 == 'P') {
							opMarkPoint(args, numArgs);
						}
						break;
					case 'R':
						if (cmd1 == 'G') {
							opSetStrokeRGBColor(args, numArgs);
						}
						break;
					case 'S':
						if (cmd1 == 'C') {
							opSetStrokeColor(args, numArgs);
						}
						break;
					case 'T':
						switch (cmd1) {
							case '*':
								opTextNextLine(args, numArgs);
								break;
							case 'D':
								if ((numArgs == 2) && ((args[0].type == 1) || (args[0].type == 2)) &&
										((args[1].type == 1) || (args[1].type == 2))) {
									opTextMoveSet(args, numArgs);
								}
								break;
							case 'J':
								if ((numArgs == 1) && ((args[0].type == 7))) {
									opShowSpaceText(args, numArgs);
								}
								break;
							case 'L':
								if ((numArgs == 1) && ((args[0].type == 1) || (args[0].type == 2))) {
									opSetTextLeading(args, numArgs);
								}
								break;
							case 'c':
								if ((numArgs == 1) && ((args[0].type == 1) || (args[0].type == 2))) {
									opSetCharSpacing(args, numArgs);
								}
								break;
							case 'd':
								if ((numArgs == 2) && ((args[0].type == 1) || (args[0].type == 2)) &&
										((args[1].type == 1) || (args[1].type == 2))) {
									opTextMove(args, numArgs);
								}
								break;
							case 'f':
								if ((numArgs == 2) && ((args[0].type == 4)) &&
										((args[1].type == 1) || args[1].type == 2)) {
									opSetFont(args, numArgs);
								}
								break;
							case 'j':
								if ((numArgs == 1) && ((args[0].type == 6))) {
									opShowText(args, numArgs);
								}
								break;
							case 'm':
								opSetTextMatrix(args, numArgs);
								break;
							case 'r':
								if ((numArgs == 1) && (args[0].type == 1)) {
									opSetTextRender(args, numArgs);
								}
								break;
							case 's':
								if ((numArgs == 1) && ((args[0].type == 1) || args[0].type == 2)) {
									opSetTextRise(args, numArgs);
								}
								break;
							case 'w':
								if ((numArgs == 1) && ((args[0].type == 1) || (args[0].type == 2))) {
									opSetWordSpacing(args, numArgs);
								}
								break;
							case 'z':
								if ((numArgs == 1) && ((args[0].type == 1) || (args[0].type == 2))) {
									opSetHorizScaling(args, numArgs);
								}
								break;
						}
						break;
					case 'W':
						if (cmd1 == '*') {
							opEOClip(args, numArgs);
						}
						break;
					case 'b':
						if (cmd1 == '*') {
							opCloseEOFillStroke(args, numArgs);
						}
						break;
					case 'c':
						if (cmd1 == 'm') {
							opConcat(args, numArgs);
						}
						else if ((cmd1 == 's') && numArgs == 1 && (args[0].type == 4)) {
							opSetFillColorSpace(args, numArgs);
						}
						break;
					case 'd':
						// d0 and d1 pass Type3 glyph width and bounding box to the device.
						if (cmd1 == '0') {
							if ((numArgs == 2) && ((args[0].type == 1) || (args[0].type == 2)) &&
									((args[1].type == 1) || (args[1].type == 2))) {
								opSetCharWidth(args, numArgs);
							}
						}
						else if (cmd1 == '1') {
							opSetCacheDevice(args, numArgs);
						}
						break;
					case 'f':
						if (cmd1 == '*') {
							opEOFill(args, numArgs);
						}
						break;
					case 'g':
						if ((cmd1 == 's') && numArgs == 1 && (args[0].type == 4)) {
							opSetExtGState(args, numArgs);
						}
						break;
					case 'r':
						if (cmd1 == 'e') {
							opRectangle(args, numArgs);
						}
						else if (cmd1 == 'g') {
							opSetFillRGBColor(args, numArgs);
						}
						else if ((cmd1 == 'i') && numArgs == 1 && (args[0].type == 4)) {
							opSetRenderingIntent(args, numArgs);
						}
						break;
					case 's':
						if (cmd1 == 'c') {
							opSetFillColor(args, numArgs);
						}
						else if ((cmd1 == 'h') && numArgs == 1 && (args[0].type == 4)) {
							opShFill(args, numArgs);
						}
						break;
				}
				break;
			}
			// Three-letter operators: marked content is accepted and ignored, and SCN/scn may
			// carry a pattern name.
			case 3: {
				char cmd1 = name.charAt(1);
				char cmd2 = name.charAt(2);
				switch (cmd0) {
					case 'B':
						if (cmd1 == 'D' && cmd2 == 'C') {
							if ((numArgs == 1) && (args[0].type == 4)) {
								opBeginMarkedContent(args, numArgs);
							}
						}
						else if (cmd1 == 'M' && cmd2 == 'C') {
							opBeginMarkedContent(args, numArgs);
						}
						break;
					case 'E':
						if (cmd1 == 'M' && cmd2 == 'C') {
							opEndMarkedContent(args, numArgs);
						}
						break;
					case 'S':
						if (cmd1 == 'C' && cmd2 == 'N') {
							opSetStrokeColorN(args, numArgs);
						}
						break;
					case 's':
						if (cmd1 == 'c' && cmd2 == 'n') {
							opSetFillColorN(args, numArgs);
						}
						break;
				}
				break;
			}
		}
	}

	/**
	 * Returns -1 when no stream is being parsed, such as in sub-page setup or between displays.
	 */
	private int getPos() {
		return parser == null ? -1 : parser.getPos();
	}

	/**
	 * Main interpreter loop for one content stream. updateProgress is true only for top-level
	 * display, and only then are progress, memory limits and bitmap mode handled.
	 */
	private void go(boolean updateProgress) {
		// Slots are reused for every operator, with parser.getObj overwriting them in place. A
		// slot beyond the operands always receives the operator object.
		PDFObject[] args = new PDFObject[maxArgs + 1];
		for (int i = 0; i <= maxArgs; i++) {
			args[i] = new PDFObject();
		}

		Debug.MemoryInfo meminfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(meminfo);
		// Debug.MemoryInfo reports dalvikPrivateDirty in kilobytes. Above 6000, a collection is
		// requested before parsing starts.
		if (meminfo.dalvikPrivateDirty > 6000) {
			System.gc();
		}

		parser.getObj(args[0]);
		PDFObject obj = args[0];

		// go requires the device to be a RenderOutputDev; any other device type fails this cast.
		RenderOutputDev rodev = (RenderOutputDev) this.out;
		drawWithBitmap = false;
		int loadingPageNum = 0;
		CpdfRender pdfRender;

		if (updateProgress) {
			pdfRender = rodev.pdfRender;
			loadingPageNum = pdfRender.getLoadingPageNum();
			drawWithBitmap = pdfRender.getDrawWithBitmap(loadingPageNum);
			// pages with many XObjects are drawn into a bitmap
			if (!drawWithBitmap && res.getXObjectDictSize() > 100) {
				pdfRender.setDrawWithBitmap(loadingPageNum);
				drawWithBitmap = true;
			}
			if (drawWithBitmap) {
				// A page drawn to a bitmap is rendered only when it is the focus page; other pages
				// drop their objects and return at once.
				if (!pdfRender.isFocusPage(loadingPageNum)) {
					rodev.clearObjs();
					return;
				}
				pdfRender.getPageBitmapObj().adjustBitmapSize(loadingPageNum, 2000000, rodev.getPageWidth(),
						rodev.getPageHeight(), pdfRender.getColorMode());
			}
			else if (pdfRender.isFocusPage(loadingPageNum) && !pdfRender.isBitmapCacheEnabled()) {
				RenderComps renderComp = pdfRender.getPageBitmapObj().getRenderComps();
				if (renderComp != null) {
					renderComp.recycleObjs();
				}
			}
		}
		else {
			pdfRender = null;
		}

		int lastSuccessProgress = 0;
		int opCount = 0;
		int numArgs = 0;

		// Operands are read into args[0], args[1], …. When an operator arrives it sits in
		// args[numArgs] and its operands in the slots before it. Example: "10 20 m" fills args[0]
		// = 10 and args[1] = 20, then reads m into args[2] and calls execOp("m", args, 2).
		while (obj.type != 12) {
			if (obj.type == 5) {
				execOp((String) obj.obj, args, numArgs);
				numArgs = 0;

				// Cancellation and progress are checked only every 20th operator to keep the loop
				// cheap.
				if (++opCount % 20 == 0) {
					if (this.out.cancelled()) {
						return;
					}
					if (updateProgress) {
						int progress = parser.getProgress() * 85 / 100 + resProgAmount;
						// Progress is reported only after rising by at least 3 points and is
						// capped at 100.
						if (progress >= lastSuccessProgress + 3) {
							this.out.updateProgress(6, Math.min(100, progress));
							lastSuccessProgress = progress;
						}
						// switch to bitmap drawing when the collected objects grow too large
						if (opCount > 20000 && opCount % 100 == 0 && !drawWithBitmap) {
							// After 20000 operators, every 100th operator checks the size of the
							// collected objects. Above 2000000 the renderer may trim its cache;
							// failing that, objects are dropped and parsing stops.
							int memory = rodev.getObjsSize();
							if (memory > 2000000) {
								if (!pdfRender.optimizeCache(memory)) {
									rodev.clearObjs();
									break;
								}
								Debug.getMemoryInfo(meminfo);
								// When memory is still high, a non-focus page stops here. The
								// focus page switches to bitmap drawing and dumps what it has. If
								// memory stays above 10000 after a collection, completion is
								// reported and parsing stops.
								if (meminfo.dalvikPrivateDirty > 7000) {
									if (!pdfRender.isFocusPage(loadingPageNum)) {
										rodev.clearObjs();
										break;
									}

									System.gc();

									Debug.getMemoryInfo(meminfo);
									int dirtyAfterGc = meminfo.dalvikPrivateDirty;
									pdfRender.getPageBitmapObj().adjustBitmapSize(loadingPageNum, 2000000,
											rodev.getPageWidth(), rodev.getPageHeight(), pdfRender.getColorMode());
									pdfRender.setDrawWithBitmap(loadingPageNum);
									drawWithBitmap = true;
									this.out.dump(true);
									if (dirtyAfterGc > 10000) {
										this.out.updateProgress(14, 100);
										break;
									}
								}
							}
						}
						// In bitmap mode, queued objects are sent to the device once more than 50
						// are waiting, which keeps the queue small.
						if (drawWithBitmap && rodev.getObjs().size() > 50) {
							this.out.dump(true);
						}
					}
				}
			}
			else if (numArgs < maxArgs) {
				++numArgs;
			}
			else {
				PDFError.error(getPos(), "Too many args in content stream");
			}

			// The next object goes into the slot after the operands read so far, or into slot 0
			// right after an operator.
			parser.getObj(args[numArgs], null, 0, 0, 0, 0);
			obj = args[numArgs];
		}

		// Operands left without an operator at end of stream are reported and discarded.
		if (numArgs > 0) {
			PDFError.error(getPos(), "Leftover args in content stream");
		}
		this.out.dump(true);
	}

	private void opBeginIgnoreUndef(PDFObject args[], int numArgs) {
		++ignoreUndef;
	}

	// BI: begin image
	private void opBeginImage(PDFObject args[], int numArgs) {
		// buildImageStream reads the data through EI directly from the lexer, so the parser's next
		// object is whatever follows EI. A null return means end of input came first.
		PDFStream str;
		str = buildImageStream();
		if (str != null) {
			doImage(null, str, true);
			str.close();
		}
	}

	// BDC/BMC: begin marked content
	private void opBeginMarkedContent(PDFObject args[], int numArgs) {
	}

	/**
	 * BT resets the text matrix to identity (100 = 1.0) and both line start and current text
	 * position to the origin.
	 */
	private void opBeginText(PDFObject args[], int numArgs) {
		state.setTextMat(100, 0, 0, 100, 0, 0);
		state.textMoveTo(0, 0);
		out.updateTextMat(state);
		out.updateTextPos(state);
		fontChanged = true;
	}

	private void opClip(PDFObject args[], int numArgs) {
		clip = clipNormal;
	}

	/**
	 * b* closes the path, fills it even-odd, then strokes it. Each part takes the pattern path
	 * when its color space has mode 10.
	 */
	private void opCloseEOFillStroke(PDFObject args[], int numArgs) {
		if (!state.isCurPt())
			return;
		if (state.isPath()) {
			state.closePath();
			if (state.getFillColorSpace().getMode() == 10) {
				doPatternFill(true);
			}
			else {
				out.eoFill(state, true);
			}
			if (state.getStrokeColorSpace().getMode() == 10) {
				doPatternStroke();
			}
			else {
				out.stroke(state);
			}
		}
		doEndPath();
	}

	/**
	 * b closes, fills with the nonzero rule, then strokes. Without a current point nothing is
	 * painted and no pending clip is applied.
	 */
	private void opCloseFillStroke(PDFObject args[], int numArgs) {
		if (!state.isCurPt())
			return;
		if (state.isPath()) {
			state.closePath();
			if (state.getFillColorSpace().getMode() == 10) {
				doPatternFill(false);
			}
			else {
				out.fill(state, true);
			}
			if (state.getStrokeColorSpace().getMode() == 10) {
				doPatternStroke();
			}
			else {
				out.stroke(state);
			}
		}
		doEndPath();
	}

	/**
	 * An empty path is reported rather than closed.
	 */
	private void opClosePath(PDFObject args[], int numArgs) {
		if (!state.isPath()) {
			PDFError.error(getPos(), "No current point in closepath");
		}
		else {
			state.closePath();
		}
	}

	/**
	 * s closes the path before stroking; S does not close it.
	 */
	private void opCloseStroke(PDFObject args[], int numArgs) {
		if (!state.isCurPt())
			return;
		if (state.isPath()) {
			state.closePath();
			if (state.getStrokeColorSpace().getMode() == 10) {
				doPatternStroke();
			}
			else {
				out.stroke(state);
			}
		}
		doEndPath();
	}

	/**
	 * cm passes unscaled doubles to both the state and the device. Because the CTM also moves
	 * text, the font is flagged for re-sending.
	 */
	private void opConcat(PDFObject args[], int numArgs) {
		double m11, m12, m21, m22, m31, m32;

		m11 = args[0].doubleValue();
		m12 = args[1].doubleValue();
		m21 = args[2].doubleValue();
		m22 = args[3].doubleValue();
		m31 = args[4].doubleValue();
		m32 = args[5].doubleValue();
		state.concatCTM(m11, m12, m21, m22, m31, m32);
		out.updateCTM(state, m11, m12, m21, m22, m31, m32);
		fontChanged = true;
	}

	/**
	 * Operands are floats scaled ×100 into the fixed-point space GfxState uses.
	 */
	private void opCurveTo(PDFObject args[], int numArgs) {
		float x1, y1, x2, y2, x3, y3;

		if (!state.isCurPt()) {
			PDFError.error(getPos(), "No current point in curveto");
		}
		else {
			x1 = args[0].floatNum * 100.0F;
			y1 = args[1].floatNum * 100.0F;
			x2 = args[2].floatNum * 100.0F;
			y2 = args[3].floatNum * 100.0F;
			x3 = args[4].floatNum * 100.0F;
			y3 = args[5].floatNum * 100.0F;
			state.curveTo(x1, y1, x2, y2, x3, y3);
		}
	}

	/**
	 * v uses the current point as the first control point.
	 */
	private void opCurveTo1(PDFObject args[], int numArgs) {
		float x1, y1, x2, y2, x3, y3;

		if (!state.isCurPt()) {
			PDFError.error(getPos(), "No current point in curveto1");
		}
		else {
			x1 = state.getCurX();
			y1 = state.getCurY();
			x2 = args[0].floatNum * 100.0F;
			y2 = args[1].floatNum * 100.0F;
			x3 = args[2].floatNum * 100.0F;
			y3 = args[3].floatNum * 100.0F;
			state.curveTo(x1, y1, x2, y2, x3, y3);
		}
	}

	/**
	 * y uses its own end point also as the second control point.
	 */
	private void opCurveTo2(PDFObject args[], int numArgs) {
		float x1, y1, x2, y2, x3, y3;

		if (!state.isCurPt()) {
			PDFError.error(getPos(), "No current point in curveto2");
		}
		else {
			x1 = args[0].floatNum * 100.0F;
			y1 = args[1].floatNum * 100.0F;
			x2 = args[2].floatNum * 100.0F;
			y2 = args[3].floatNum * 100.0F;
			x3 = x2;
			y3 = y2;
			state.curveTo(x1, y1, x2, y2, x3, y3);
		}
	}

	private void opEOClip(PDFObject args[], int numArgs) {
		clip = clipEO;
	}

	/**
	 * f* closes the path, fills it even-odd or with the pattern, then ends the path.
	 */
	private void opEOFill(PDFObject args[], int numArgs) {
		if (!state.isCurPt())
			return;
		if (state.isPath()) {
			state.closePath();
			if (state.getFillColorSpace().getMode() == 10) {
				doPatternFill(true);
			}
			else {
				out.eoFill(state, true);
			}
		}
		doEndPath();
	}

	/**
	 * B* fills even-odd and strokes without first closing the path.
	 */
	private void opEOFillStroke(PDFObject args[], int numArgs) {
		if (!state.isCurPt())
			return;
		if (state.isPath()) {
			if (state.getFillColorSpace().getMode() == 10) {
				doPatternFill(true);
			}
			else {
				out.eoFill(state, true);
			}
			if (state.getStrokeColorSpace().getMode() == 10) {
				doPatternStroke();
			}
			else {
				out.stroke(state);
			}
		}
		doEndPath();
	}

	/**
	 * The count never goes below zero, even when EX outnumbers BX.
	 */
	private void opEndIgnoreUndef(PDFObject args[], int numArgs) {
		if (ignoreUndef > 0)
			--ignoreUndef;
	}

	private void opEndImage(PDFObject args[], int numArgs) {
		// this should never be executed -- opBeginImage skips over the
		// entire mess between BI and EI
		PDFError.error(getPos(), "Internal: got 'EI' operator");
	}

	// EMC: end marked content
	private void opEndMarkedContent(PDFObject args[], int numArgs) {
	}

	/**
	 * n paints nothing but still applies any clip pending from W or W*.
	 */
	private void opEndPath(PDFObject args[], int numArgs) {
		doEndPath();
	}

	private void opEndText(PDFObject args[], int numArgs) {
		out.endTextObject(state);
	}

	/**
	 * f closes the path and fills it with the nonzero rule, or with the fill pattern when the fill
	 * color space has mode 10.
	 */
	private void opFill(PDFObject args[], int numArgs) {
		if (!state.isCurPt())
			return;
		if (state.isPath()) {
			state.closePath();
			if (state.getFillColorSpace().getMode() == 10) {
				doPatternFill(false);
			}
			else {
				out.fill(state, true);
			}
		}
		doEndPath();
	}

	/**
	 * B fills with the nonzero rule, then strokes, without closing the path first.
	 */
	private void opFillStroke(PDFObject args[], int numArgs) {
		if (!state.isCurPt())
			return;
		if (state.isPath()) {
			if (state.getFillColorSpace().getMode() == 10) {
				doPatternFill(false);
			}
			else {
				out.fill(state, true);
			}
			if (state.getStrokeColorSpace().getMode() == 10) {
				doPatternStroke();
			}
			else {
				out.stroke(state);
			}
		}
		doEndPath();
	}

	// ID: begin image data
	private void opImageData(PDFObject args[], int numArgs) {
		// this should never be executed -- opBeginImage skips over the
		// image data
		PDFError.error(getPos(), "Internal: got 'ID' operator");
	}

	/**
	 * Without a current point the segment is reported and dropped.
	 */
	private void opLineTo(PDFObject args[], int numArgs) {
		if (!state.isCurPt()) {
			PDFError.error(getPos(), "No current point in lineto");
		}
		else {
			state.lineTo(args[0].floatNum * 100.0F, args[1].floatNum * 100.0F);
		}
	}

	// MP/DP: mark point
	private void opMarkPoint(PDFObject args[], int numArgs) {
	}

	private void opMoveSetShowText(PDFObject args[], int numArgs) {
		if (state.getFont() == null) {
			PDFError.error(getPos(), "No font in move/set/show");
		}
		else {
			if (fontChanged) {
				out.updateFont(state);
				fontChanged = false;
			}
			double tmp = args[0].doubleValue();
			state.setWordSpace((int) (tmp * SCALE));
			tmp = args[1].doubleValue();
			state.setCharSpace((int) (tmp * SCALE));
			int currX = state.getLineX();
			int currY = state.getLineY() - state.getLeading();
			state.textMoveTo(currX, currY);
			out.updateWordSpace(state);
			out.updateCharSpace(state);
			out.updateTextPos(state);
			out.beginStringOp(state);
			doShowText(((PDFString) args[2].obj).getString());
			out.endStringOp(state);
		}
	}

	/**
	 * ' moves to the next line (line start y minus leading) and shows the string there.
	 */
	private void opMoveShowText(PDFObject args[], int numArgs) {
		if (state.getFont() == null)
			PDFError.error(getPos(), "No font in move/show");
		else {
			if (fontChanged) {
				out.updateFont(state);
				fontChanged = false;
			}
			int currX = state.getLineX();
			int currY = state.getLineY() - state.getLeading();
			state.textMoveTo(currX, currY);
			out.updateTextPos(state);
			out.beginStringOp(state);
			doShowText(((PDFString) args[0].obj).getString());
			out.endStringOp(state);
		}
	}

	/**
	 * m needs no current point; it starts a new subpath at the scaled coordinates.
	 */
	private void opMoveTo(PDFObject args[], int numArgs) {
		state.moveTo(args[0].floatNum * 100.0F, args[1].floatNum * 100.0F);
	}

	/**
	 * re appends a closed rectangle. Negative width or height is kept, which reverses the winding
	 * direction.
	 */
	private void opRectangle(PDFObject args[], int numArgs) {
		int x, y, w, h;

		x = (int) (args[0].doubleValue() * SCALE);
		y = (int) (args[1].doubleValue() * SCALE);
		w = (int) (args[2].doubleValue() * SCALE);
		h = (int) (args[3].doubleValue() * SCALE);
		state.moveTo(x, y);
		state.lineTo(x + w, y);
		state.lineTo(x + w, y + h);
		state.lineTo(x, y + h);
		state.closePath();
	}

	/**
	 * Q restores both state and device through restoreState.
	 */
	private void opRestore(PDFObject args[], int numArgs) {
		restoreState();
	}

	private void opSave(PDFObject args[], int numArgs) {
		saveState();
	}

	/**
	 * d1: glyph width and bounding box, each scaled ×SCALE, for the device's Type3 handling.
	 */
	private void opSetCacheDevice(PDFObject args[], int numArgs) {
		out.type3D1(state, (int) (args[0].doubleValue() * SCALE), (int) (args[1].doubleValue() * SCALE),
				(int) (args[2].doubleValue() * SCALE), (int) (args[3].doubleValue() * SCALE),
				(int) (args[4].doubleValue() * SCALE), (int) (args[5].doubleValue() * SCALE));
	}

	/**
	 * Tc: character spacing stored ×SCALE and added to every glyph advance in doShowText.
	 */
	private void opSetCharSpacing(PDFObject args[], int numArgs) {
		state.setCharSpace((int) (args[0].doubleValue() * SCALE));
		out.updateCharSpace(state);
	}

	private void opSetCharWidth(PDFObject args[], int numArgs) {
		out.type3D0(state, (int) (args[0].doubleValue() * SCALE), (int) (args[1].doubleValue() * SCALE));
	}

	/**
	 * An empty dash array becomes null, which means a solid line. Entries that are not numbers
	 * become 0 and are reported without a stream position.
	 */
	private void opSetDash(PDFObject args[], int numArgs) {
		PDFArray dashArray = (PDFArray) args[0].obj;

		int length = dashArray.getLength();
		float dash[];
		if (length == 0) {
			dash = null;
		}
		else {
			dash = new float[length];
			for (int i = 0; i < length; ++i) {
				Object obj = dashArray.get(i);
				if (obj instanceof Number) {
					dash[i] = ((Number) obj).floatValue() * SCALE;
				}
				else {
					dash[i] = 0;
					PDFError.error(-1, "Bad dash array element");
				}
			}
		}

		// The dash phase is scaled like the dash lengths.
		float start = (float) (args[1].doubleValue() * SCALE);
		state.setLineDash(dash, start);
		out.updateLineDash(state);
	}

	/**
	 * Applies an ExtGState resource. An unknown name is ignored silently. Each key present updates
	 * the state and notifies the device; invalid values are reported and skipped, leaving other
	 * keys applied.
	 */
	private void opSetExtGState(PDFObject args[], int numArgs) {
		Function[] funcs = new Function[4];

		Object obj1 = res.lookupGState((String) args[0].obj);
		if (obj1 == null) {
			return;
		}
		if (!(obj1 instanceof PDFDict)) {
			PDFError.error(getPos(), "ExtGState '" + ((String) args[0].obj) + "' is wrong type");
			return;
		}
		PDFDict gsDict = (PDFDict) obj1;

		// blend mode
		obj1 = gsDict.lookup("/BM");
		if (obj1 != null) {
			// parseBlendMode returns null for an unrecognized value; then the blend mode is left
			// unchanged.
			Integer mode = state.parseBlendMode(obj1);
			if (mode != null) {
				state.setBlendMode(mode.intValue());
				out.updateBlendMode(state);
			}
			else {
				PDFError.error(getPos(), "Invalid blend mode in ExtGState");
			}
		}

		// fill opacity
		obj1 = gsDict.lookup("/ca");
		if (obj1 instanceof Number) {
			state.setFillOpacity(((Number) obj1).doubleValue());
			out.updateFillOpacity(state);
		}

		// stroke opacity
		obj1 = gsDict.lookup("/CA");
		if (obj1 instanceof Number) {
			state.setStrokeOpacity(((Number) obj1).doubleValue());
			out.updateStrokeOpacity(state);
		}

		// stroke adjust
		obj1 = gsDict.lookup("/SA");
		if (obj1 instanceof Boolean) {
			state.setStrokeAdjust((Boolean) obj1);
			out.updateStrokeAdjust(state);
		}

		// overprint; "OP" also sets the fill overprint when "op" is absent
		obj1 = gsDict.lookup("/op");
		boolean hasOp = obj1 instanceof Boolean;
		if (hasOp) {
			state.setFillOverprint((Boolean) obj1);
			out.updateFillOverprint(state);
		}
		obj1 = gsDict.lookup("/OP");
		if (obj1 instanceof Boolean) {
			state.setStrokeOverprint((Boolean) obj1);
			out.updateStrokeOverprint(state);
			if (!hasOp) {
				state.setFillOverprint((Boolean) obj1);
				out.updateFillOverprint(state);
			}
		}

		// transfer function
		obj1 = gsDict.lookup("/TR2");
		// /TR2 is preferred over /TR. Identity and Default clear all four transfer functions.
		if (obj1 == null) {
			obj1 = gsDict.lookup("/TR");
		}
		if (obj1 == "/Default" || obj1 == "/Identity") {
			funcs[0] = null;
			funcs[1] = null;
			funcs[2] = null;
			funcs[3] = null;
			state.setTransfer(funcs);
			out.updateTransfer(state);
		}
		else if (obj1 instanceof PDFArray && ((PDFArray) obj1).getLength() == 4) {
			// Four functions are applied only if all four parse; one bad entry leaves the transfer
			// unchanged.
			int i;
			for (i = 0; i < 4; ++i) {
				funcs[i] = Function.parse(((PDFArray) obj1).get(i));
				if (funcs[i] == null) {
					break;
				}
			}
			if (i == 4) {
				state.setTransfer(funcs);
				out.updateTransfer(state);
			}
		}
		else if ((obj1 instanceof String && ((String) obj1).startsWith("/")) || (obj1 instanceof PDFDict)
				|| (obj1 instanceof PDFStream)) {
			// A single function goes into slot 0 with the other three null.
			funcs[0] = Function.parse(obj1);
			if (funcs[0] != null) {
				funcs[1] = funcs[2] = funcs[3] = null;
				state.setTransfer(funcs);
				out.updateTransfer(state);
			}
		}
		else if (obj1 != null) {
			PDFError.error(getPos(), "Invalid transfer function in ExtGState");
		}

		// soft mask
		obj1 = gsDict.lookup("/SMask");
		if (obj1 != null) {
			// /None removes any active soft mask.
			if (obj1 == "/None") {
				out.clearSoftMask(state);
			}
			else if (obj1 instanceof PDFDict) {
				PDFDict smaskDict = (PDFDict) obj1;
				// alpha is true only for /S /Alpha; any other subtype is passed to doSoftMask as
				// false.
				boolean alpha = smaskDict.lookup("/S") == "/Alpha";

				// transfer function
				funcs[0] = null;
				Object obj2 = smaskDict.lookup("/TR");
				if (obj2 != null) {
					funcs[0] = Function.parse(obj2);
					// A soft-mask transfer function must take one input and give one output;
					// otherwise it is dropped and no transfer function is used.
					if (funcs[0] != null && (funcs[0].getInputSize() != 1 || funcs[0].getOutputSize() != 1)) {
						PDFError.error(getPos(), "Invalid transfer function in soft mask in ExtGState");
						funcs[0] = null;
					}
				}

				// backdrop color
				GfxColor backdropColor = new GfxColor();
				obj2 = smaskDict.lookup("/BC");
				// An explicit /BC array sets up to 32 components, and the rest stay 0.
				boolean haveBackdropColor = obj2 instanceof PDFArray;
				if (haveBackdropColor) {
					for (int i = 0; i < 32; ++i) {
						backdropColor.c[i] = 0;
					}
					for (int i = 0; i < ((PDFArray) obj2).getLength() && i < 32; ++i) {
						Object obj3 = ((PDFArray) obj2).get(i);
						if (obj3 instanceof Number) {
							backdropColor.c[i] = GfxColor.dblToCol(((Number) obj3).doubleValue());
						}
					}
				}

				// the soft mask form with its transparency group
				obj2 = smaskDict.lookup("/G");
				if (obj2 instanceof PDFStream) {
					Object group = ((PDFStream) obj2).getDict().lookup("/Group");
					if (group instanceof PDFDict) {
						boolean knockout = false;
						Object obj3 = ((PDFDict) group).lookup("/CS");
						GfxColorSpace blendingColorSpace;
						if (obj3 != null) {
							blendingColorSpace = GfxColorSpace.parse(obj3);
						}
						else {
							blendingColorSpace = null;
						}
						obj3 = ((PDFDict) group).lookup("/I");
						boolean isolated = (obj3 instanceof Boolean) ? ((Boolean) obj3).booleanValue() : false;
						obj3 = ((PDFDict) group).lookup("/K");
						if (obj3 instanceof Boolean) {
							knockout = (Boolean) obj3;
						}
						// Without /BC the backdrop is the blending space's default color, or all
						// zeros when the group names no space.
						if (!haveBackdropColor) {
							if (blendingColorSpace != null) {
								backdropColor = blendingColorSpace.getDefaultColor();
							}
							else {
								for (int i = 0; i < 32; ++i) {
									backdropColor.c[i] = 0;
								}
							}
						}
						doSoftMask(obj2, alpha, blendingColorSpace, isolated, knockout, funcs[0], backdropColor);
					}
					else {
						PDFError.error(getPos(), "Invalid soft mask in ExtGState - missing group");
					}
				}
				else {
					PDFError.error(getPos(), "Invalid soft mask in ExtGState - missing group");
				}
			}
			else {
				PDFError.error(getPos(), "Invalid soft mask in ExtGState");
			}
		}
	}

	/**
	 * k selects a fresh device CMYK fill space, clears the fill pattern and sets four components,
	 * each converted by dblToCol.
	 */
	private void opSetFillCMYKColor(PDFObject args[], int numArgs) {
		state.setFillPattern(null);
		state.setFillColorSpace(new GfxDeviceCMYKColorSpace());
		out.updateFillColorSpace(state);
		GfxColor color = new GfxColor();
		for (int i = 0; i < 4; ++i) {
			color.c[i] = GfxColor.dblToCol(args[i].doubleValue());
		}
		state.setFillColor(color);
		out.updateFillColor(state);
	}

	private void opSetFillColor(PDFObject args[], int numArgs) {
		// sc needs exactly one operand per component of the current fill space; otherwise the
		// whole operator is dropped.
		if (numArgs != state.getFillColorSpace().getNComps()) {
			PDFError.error(getPos(), "Incorrect number of arguments in 'sc' command");
			return;
		}

		state.setFillPattern(null);
		GfxColor color = new GfxColor();
		for (int i = 0; i < numArgs; ++i) {
			color.c[i] = GfxColor.dblToCol(args[i].doubleValue());
		}
		state.setFillColor(color);
		out.updateFillColor(state);
	}

	/**
	 * Sets the fill color or pattern. In a mode 10 (pattern) space the operands before the final
	 * name are the underlying color, which must match the underlying space's component count, and
	 * the final name selects the pattern. An unknown pattern name leaves the previous pattern in
	 * place. Operands that are not numbers leave their component at 0.
	 */
	private void opSetFillColorN(PDFObject args[], int numArgs) {
		GfxColor color = new GfxColor();

		if (state.getFillColorSpace().getMode() == 10) {
			if (numArgs > 1) {
				GfxPatternColorSpace colorSpace = (GfxPatternColorSpace) state.getFillColorSpace();
				if (colorSpace.getUnder() == null || numArgs - 1 != colorSpace.getUnder().getNComps()) {
					PDFError.error(getPos(), "Incorrect number of arguments in 'scn' command");
					return;
				}
				for (int i = 0; i < numArgs - 1 && i < (32); ++i) {
					if (args[i].isNumber()) {
						color.c[i] = GfxColor.dblToCol(args[i].doubleValue());
					}
				}
				state.setFillColor(color);
				out.updateFillColor(state);
			}
			if (args[numArgs - 1].type == 4) {
				GfxPattern pattern = res.lookupPattern((String) args[numArgs - 1].obj);
				if (pattern != null) {
					state.setFillPattern(pattern);
				}
			}
		}
		else {
			if (numArgs != state.getFillColorSpace().getNComps()) {
				PDFError.error(getPos(), "Incorrect number of arguments in 'scn' command");
				return;
			}
			state.setFillPattern(null);
			for (int i = 0; i < numArgs && i < (32); ++i) {
				if (args[i].isNumber()) {
					color.c[i] = GfxColor.dblToCol(args[i].doubleValue());
				}
			}
			state.setFillColor(color);
			out.updateFillColor(state);
		}
	}

	/**
	 * The operand is looked up in the resources' color space dictionary. If it is not there, the
	 * name itself is resolved through the name cache. A reference goes through the reference
	 * cache, and any other value is parsed directly.
	 */
	private void opSetFillColorSpace(PDFObject args[], int numArgs) {
		GfxColorSpace colorSpace;
		GfxColor color;

		state.setFillPattern(null);
		Object value = res.lookupColorSpaceNF((String) args[0].obj);
		if (value == null) {
			colorSpace = res.getColorSpaceViaNameCache(args[0].obj);
		}
		else if (value instanceof PDFRef) {
			colorSpace = res.getColorSpaceViaRefCache((PDFRef) value);
		}
		else {
			colorSpace = GfxColorSpace.parse(value);
		}

		// Selecting a space also resets the fill color to that space's default color.
		if (colorSpace != null) {
			state.setFillColorSpace(colorSpace);
			out.updateFillColorSpace(state);
			color = colorSpace.getDefaultColor();
			state.setFillColor(color);
			out.updateFillColor(state);
		}
		else {
			PDFError.error(getPos(), "Bad color space (fill)");
		}
	}

	private void opSetFillGray(PDFObject args[], int numArgs) {
		state.setFillPattern(null);
		state.setFillColorSpace(new GfxDeviceGrayColorSpace());
		out.updateFillColorSpace(state);
		GfxColor color = new GfxColor();
		color.c[0] = GfxColor.dblToCol(args[0].doubleValue());
		state.setFillColor(color);
		out.updateFillColor(state);
	}

	private void opSetFillRGBColor(PDFObject args[], int numArgs) {
		state.setFillPattern(null);
		state.setFillColorSpace(new GfxDeviceRGBColorSpace());
		out.updateFillColorSpace(state);
		GfxColor color = new GfxColor();
		for (int i = 0; i < 3; ++i) {
			color.c[i] = GfxColor.dblToCol(args[i].doubleValue());
		}
		state.setFillColor(color);
		out.updateFillColor(state);
	}

	/**
	 * Flatness is stored as an int; any fraction in the operand is dropped.
	 */
	private void opSetFlat(PDFObject args[], int numArgs) {
		state.setFlatness(args[0].intValue());
		out.updateFlatness(state);
	}

	/**
	 * An unknown font name leaves the current font unchanged. The size is stored ×SCALE, so Tf 12
	 * stores 1200.
	 */
	private void opSetFont(PDFObject args[], int numArgs) {
		GfxFont font = res.lookupFont((String) args[0].obj);
		if (font != null) {
			state.setFont(font, (int) (args[1].doubleValue() * SCALE));
			fontChanged = true;
		}
	}

	/**
	 * Tz is stored as a whole percentage; doShowText multiplies advances by it and divides by 100.
	 */
	private void opSetHorizScaling(PDFObject args[], int numArgs) {
		state.setHorizScaling(args[0].intValue());
		out.updateHorizScaling(state);
		fontChanged = true;
	}

	private void opSetLineCap(PDFObject args[], int numArgs) {
		state.setLineCap(args[0].intValue());
		out.updateLineCap(state);
	}

	private void opSetLineJoin(PDFObject args[], int numArgs) {
		state.setLineJoin(args[0].intValue());
		out.updateLineJoin(state);
	}

	/**
	 * Line width is kept as a float ×SCALE.
	 */
	private void opSetLineWidth(PDFObject args[], int numArgs) {
		state.setLineWidth(args[0].floatNum * SCALE);
		out.updateLineWidth(state);
	}

	private void opSetMiterLimit(PDFObject args[], int numArgs) {
		state.setMiterLimit((int) (args[0].doubleValue() * SCALE));
		out.updateMiterLimit(state);
	}

	private void opSetRenderingIntent(PDFObject args[], int numArgs) {
	}

	/**
	 * K selects a fresh device CMYK stroke space, clears the stroke pattern and sets four
	 * components.
	 */
	private void opSetStrokeCMYKColor(PDFObject args[], int numArgs) {
		state.setStrokePattern(null);
		state.setStrokeColorSpace(new GfxDeviceCMYKColorSpace());
		out.updateStrokeColorSpace(state);
		GfxColor color = new GfxColor();
		for (int i = 0; i < 4; ++i) {
			color.c[i] = GfxColor.dblToCol(args[i].doubleValue());
		}
		state.setStrokeColor(color);
		out.updateStrokeColor(state);
	}

	/**
	 * SC needs exactly one operand per component of the current stroke space; otherwise the whole
	 * operator is dropped.
	 */
	private void opSetStrokeColor(PDFObject args[], int numArgs) {
		if (numArgs != state.getStrokeColorSpace().getNComps()) {
			PDFError.error(getPos(), "Incorrect number of arguments in 'SC' command");
			return;
		}

		state.setStrokePattern(null);
		GfxColor color = new GfxColor();
		for (int i = 0; i < numArgs; ++i) {
			color.c[i] = GfxColor.dblToCol(args[i].doubleValue());
		}
		state.setStrokeColor(color);
		out.updateStrokeColor(state);
	}

	/**
	 * SCN mirrors opSetFillColorN for the stroke side.
	 */
	private void opSetStrokeColorN(PDFObject args[], int numArgs) {
		GfxColor color = new GfxColor();

		if (state.getStrokeColorSpace().getMode() == 10) {
			if (numArgs > 1) {
				GfxPatternColorSpace colorSpace = (GfxPatternColorSpace) state.getStrokeColorSpace();
				if (colorSpace.getUnder() == null || numArgs - 1 != colorSpace.getUnder().getNComps()) {
					PDFError.error(getPos(), "Incorrect number of arguments in 'SCN' command");
					return;
				}
				for (int i = 0; i < numArgs - 1 && i < (32); ++i) {
					if (args[i].isNumber()) {
						color.c[i] = GfxColor.dblToCol(args[i].doubleValue());
					}
				}
				state.setStrokeColor(color);
				out.updateStrokeColor(state);
			}
			if (args[numArgs - 1].type == 4) {
				GfxPattern pattern = res.lookupPattern((String) args[numArgs - 1].obj);
				if (pattern != null) {
					state.setStrokePattern(pattern);
				}
			}
		}
		else {
			if (numArgs != state.getStrokeColorSpace().getNComps()) {
				PDFError.error(getPos(), "Incorrect number of arguments in 'SCN' command");
				return;
			}
			state.setStrokePattern(null);
			for (int i = 0; i < numArgs && i < (32); ++i) {
				if (args[i].isNumber()) {
					color.c[i] = GfxColor.dblToCol(args[i].doubleValue());
				}
			}
			state.setStrokeColor(color);
			out.updateStrokeColor(state);
		}
	}

	/**
	 * CS resolves its space the same way as cs and resets the stroke color to the space's default.
	 */
	private void opSetStrokeColorSpace(PDFObject args[], int numArgs) {
		GfxColorSpace colorSpace;
		GfxColor color;

		state.setStrokePattern(null);
		Object value = res.lookupColorSpaceNF((String) args[0].obj);
		if (value == null) {
			colorSpace = res.getColorSpaceViaNameCache(args[0].obj);
		}
		else if (value instanceof PDFRef) {
			colorSpace = res.getColorSpaceViaRefCache((PDFRef) value);
		}
		else {
			colorSpace = GfxColorSpace.parse(value);
		}

		if (colorSpace != null) {
			state.setStrokeColorSpace(colorSpace);
			out.updateStrokeColorSpace(state);
			color = colorSpace.getDefaultColor();
			state.setStrokeColor(color);
			out.updateStrokeColor(state);
		}
		else {
			PDFError.error(getPos(), "Bad color space (fill)");
		}
	}

	private void opSetStrokeGray(PDFObject args[], int numArgs) {
		state.setStrokePattern(null);
		state.setStrokeColorSpace(new GfxDeviceGrayColorSpace());
		out.updateStrokeColorSpace(state);
		GfxColor color = new GfxColor();
		color.c[0] = GfxColor.dblToCol(args[0].doubleValue());
		state.setStrokeColor(color);
		out.updateStrokeColor(state);
	}

	private void opSetStrokeRGBColor(PDFObject args[], int numArgs) {
		state.setStrokePattern(null);
		state.setStrokeColorSpace(new GfxDeviceRGBColorSpace());
		out.updateStrokeColorSpace(state);
		GfxColor color = new GfxColor();
		for (int i = 0; i < 3; ++i) {
			color.c[i] = GfxColor.dblToCol(args[i].doubleValue());
		}
		state.setStrokeColor(color);
		out.updateStrokeColor(state);
	}

	/**
	 * Leading is stored ×SCALE. T*, ' and " subtract it from the line start y.
	 */
	private void opSetTextLeading(PDFObject args[], int numArgs) {
		state.setLeading((int) (args[0].doubleValue() * SCALE));
	}

	private void opSetTextMatrix(PDFObject args[], int numArgs) {
		// each entry is scaled and rounded half away from zero
		int _a = (args[0].doubleValue() * SCALE > 0) ? (int) (args[0].doubleValue() * SCALE + .5) : (int) (args[0].doubleValue() * SCALE - .5);
		// Example: 0.015 scales to 1.5 and becomes 2, while -0.015 scales to -1.5 and becomes -2.
		int _b = (args[1].doubleValue() * SCALE > 0) ? (int) (args[1].doubleValue() * SCALE + .5) : (int) (args[1].doubleValue() * SCALE - .5);
		int _c = (args[2].doubleValue() * SCALE > 0) ? (int) (args[2].doubleValue() * SCALE + .5) : (int) (args[2].doubleValue() * SCALE - .5);
		int _d = (args[3].doubleValue() * SCALE > 0) ? (int) (args[3].doubleValue() * SCALE + .5) : (int) (args[3].doubleValue() * SCALE - .5);
		int _e = (args[4].doubleValue() * SCALE > 0) ? (int) (args[4].doubleValue() * SCALE + .5) : (int) (args[4].doubleValue() * SCALE - .5);
		int _f = (args[5].doubleValue() * SCALE > 0) ? (int) (args[5].doubleValue() * SCALE + .5) : (int) (args[5].doubleValue() * SCALE - .5);
		state.setTextMat(_a, _b, _c, _d, _e, _f);
		state.textMoveTo(0, 0);
		out.updateTextMat(state);
		out.updateTextPos(state);
		fontChanged = true;
	}

	/**
	 * Tr: the render mode is stored as given and forwarded to the device.
	 */
	private void opSetTextRender(PDFObject args[], int numArgs) {
		state.setRender(args[0].intValue());
		out.updateRender(state);
	}

	/**
	 * Ts: rise is stored ×SCALE and added as a vertical offset in doShowText.
	 */
	private void opSetTextRise(PDFObject args[], int numArgs) {
		state.setRise((int) (args[0].doubleValue() * SCALE));
		out.updateRise(state);
	}

	/**
	 * Tw: word spacing is stored ×SCALE and added only for single-byte space characters.
	 */
	private void opSetWordSpacing(PDFObject args[], int numArgs) {
		state.setWordSpace((int) (args[0].doubleValue() * SCALE));
		out.updateWordSpace(state);
	}

	/**
	 * sh paints a shading across the current clip. A copy of the current path is put back at the
	 * end, so sh leaves any path under construction untouched. An unknown shading name does
	 * nothing.
	 */
	private void opShFill(PDFObject args[], int numArgs) {
		GfxShading shading;
		GfxPath savedPath;

		shading = res.lookupShading((String) args[0].obj);
		if (shading != null) {
			savedPath = (GfxPath) state.getPath().clone();
			saveState();
			// A shading /BBox becomes an extra clip that lasts only until the restoreState below.
			if (shading.getHasBBox()) {
				GfxBBox bbox = shading.getBBox();
				state.moveTo(bbox.xMin, bbox.yMin);
				state.lineTo(bbox.xMax, bbox.yMin);
				state.lineTo(bbox.xMax, bbox.yMax);
				state.lineTo(bbox.xMin, bbox.yMax);
				state.closePath();
				state.clip();
				out.clip(state);
				state.clearPath();
			}
			// The fill space must match the shading before any do*ShFill sets colors in it.
			state.setFillColorSpace(shading.getColorSpace());
			out.updateFillColorSpace(state);
			switch (shading.getType()) {
				case 1:
					doFunctionShFill((GfxFunctionShading) shading);
					break;
				case 2:
					doAxialShFill((GfxAxialShading) shading);
					break;
				case 3:
					doRadialShFill((GfxRadialShading) shading);
					break;
				case 4:
				case 5:
					doGouraudTriangleShFill((GfxGouraudTriangleShading) shading);
					break;
				case 6:
				case 7:
					doPatchMeshShFill((GfxPatchMeshShading) shading);
					break;
			}
			restoreState();
			state.setPath(savedPath);
		}
	}

	/**
	 * TJ shows strings with position adjustments. Numbers move the text position by -n/1000 of the
	 * font size. Example: -250 at size 1200 moves 250 * 1200 / 1000 = 300, which is 3 units
	 * forward.
	 */
	private void opShowSpaceText(PDFObject args[], int numArgs) {
		if (state.getFont() == null) {
			PDFError.error(getPos(), "No font in show/space");
		}
		else {
			if (fontChanged) {
				out.updateFont(state);
				fontChanged = false;
			}
			out.beginStringOp(state);
			// On the fast path the font is cast to Gfx8BitFont, and the whole array becomes one
			// drawStringFast call.
			if (out.fastText()) {
				showSpaceTextStringFast(args, numArgs);
				out.endStringOp(state);
			}
			else {
				int wMode = state.getFont().getWMode();
				int sz = Math.abs(state.getFontSize());
				PDFArray a = (PDFArray) args[0].obj;
				int n = a.getLength();
				for (int i = 0; i < n; ++i) {
					Object obj = a.get(i);
					if (obj instanceof Number) {
						int tmp = ((Number) obj).intValue();
						// In vertical writing mode adjustments move y instead of x.
						if (wMode != 0) {
							state.textShift(0, -tmp * sz / 1000);
						}
						else {
							state.textShift(-tmp * sz / 1000, 0);
						}
					}
					else if (obj instanceof PDFString) {
						doShowText(((PDFString) obj).getString());
					}
					else {
						PDFError.error(getPos(), "Element of show/space array must be number or string");
					}
				}
				out.endStringOp(state);
			}
		}
	}

	/**
	 * Tj: flushes a pending font change, then shows one string between beginStringOp and
	 * endStringOp.
	 */
	private void opShowText(PDFObject args[], int numArgs) {
		if (state.getFont() == null) {
			PDFError.error(getPos(), "No font in show");
		}
		else {
			if (fontChanged) {
				out.updateFont(state);
				fontChanged = false;
			}
			out.beginStringOp(state);
			doShowText(((PDFString) args[0].obj).getString());
			out.endStringOp(state);
		}
	}

	/**
	 * S strokes without closing the path, using the stroke pattern when the stroke space has mode
	 * 10.
	 */
	private void opStroke(PDFObject args[], int numArgs) {
		if (!state.isCurPt())
			return;
		if (state.isPath()) {
			if (state.getStrokeColorSpace().getMode() == 10) {
				doPatternStroke();
			}
			else {
				out.stroke(state);
			}
		}
		doEndPath();
	}

	/**
	 * Td offsets the line start by its operands ×SCALE. Rounding adds 0.5 and truncates, so 1.4
	 * gives 140 but -1.4 gives -139.
	 */
	private void opTextMove(PDFObject args[], int numArgs) {
		int tx;
		int ty;
		tx = state.getLineX() + (int) (args[0].doubleValue() * SCALE + 0.5);
		ty = state.getLineY() + (int) (args[1].doubleValue() * SCALE + 0.5);
		state.textMoveTo(tx, ty);
		out.updateTextPos(state);
	}

	/**
	 * TD also sets leading to minus its y operand. Example: TD 0 -14 stores leading 1400, so a
	 * following T* moves another 14 units down.
	 */
	private void opTextMoveSet(PDFObject args[], int numArgs) {
		int currX;
		int currY;
		currX = state.getLineX() + (int) (args[0].doubleValue() * SCALE + 0.5);
		double ddd = args[1].doubleValue() * SCALE;
		int tmp = (ddd > 0) ? (int) (ddd + 0.5) : (int) (ddd - 0.5);
		state.setLeading(-tmp);
		currY = tmp + state.getLineY();
		state.textMoveTo(currX, currY);
		out.updateTextPos(state);
	}

	/**
	 * T* starts the next line at the line start x, leading units lower.
	 */
	private void opTextNextLine(PDFObject args[], int numArgs) {
		int currX;
		int currY;
		currX = state.getLineX();
		currY = state.getLineY() - state.getLeading();
		state.textMoveTo(currX, currY);
		out.updateTextPos(state);
	}

	/**
	 * Draws a named XObject.
	 */
	private void opXObject(PDFObject args[], int numArgs) {
		int[] originalCTM = state.getCTM();
		// unrotated objects drawn at a small scale count as small images
		int smallImage = 1;
		// An unrotated, unskewed CTM with |a| or |d| below 400 (scale 4.0) marks the object as
		// small. Once the device counts more than 10 small images, further small objects of any
		// subtype are skipped unless the page is drawn to a bitmap.
		if (((originalCTM[3] < 400 && originalCTM[3] > -400) || (originalCTM[0] < 400 && originalCTM[0] > -400))
				&& originalCTM[1] == 0 && originalCTM[2] == 0) {
			if (out.getNumSmallImages() > 10 && !drawWithBitmap) {
				return;
			}
		}
		else {
			smallImage = 0;
		}

		String name = (String) args[0].obj;
		Object ref;
		Object obj1 = res.lookupXObject(name);
		if (obj1 != null) {
			if (!(obj1 instanceof PDFStream)) {
				PDFError.error(getPos(), "XObject '" + name + "' is wrong type");
				return;
			}
			PDFStream str = (PDFStream) obj1;
			Object obj2 = str.getDict().lookup("/Subtype");
			if (obj2 == "/Image") {
				if (out.needNonText()) {
					// Only images that are actually drawn are counted as small images.
					if (smallImage != 0)
						out.incNumSmallImages();
					ref = res.lookupXObjectNF(name);
					doImage(ref, str, false);
				}
			}
			else if (obj2 == "/Form") {
				ref = res.lookupXObjectNF(name);
				// A device that draws forms itself receives only the reference; a direct form
				// object, with no reference, is always interpreted here.
				if (out.useDrawForm() && (ref instanceof PDFRef)) {
					out.drawForm((PDFRef) ref);
				}
				else {
					doForm(str);
				}
			}
			else if (obj2 == "/PS") {
				// PostScript XObjects are passed to the device along with the /Level1 stream if
				// there is one.
				Object obj3 = str.getDict().lookup("/Level1");
				out.psXObject(str, (obj3 instanceof PDFStream) ? (PDFStream) obj3 : null);
			}
			else if (obj2 instanceof String && ((String) obj2).startsWith("/")) {
				PDFError.error(getPos(), "Unknown XObject subtype '" + ((String) obj2) + "'");
			}
			else {
				PDFError.error(getPos(), "XObject subtype is missing or wrong type");
			}
		}
	}

	/**
	 * Draws a TJ array glyph by glyph with drawCharFast, for single-byte fonts. x accumulates in
	 * transformed units, and the state is shifted once at the end.
	 */
	private void showSpaceTextFast(PDFObject args[], int numArgs) {
		Gfx8BitFont font;
		IPoint point;
		String s;
		int len;
		int sz;
		int[] codeInfo = new int[8];
		int code;

		out.beginString(state, null);
		font = (Gfx8BitFont) state.getFont();
		sz = Math.abs(state.getFontSize());
		PDFArray a = (PDFArray) args[0].obj;
		int n = a.getLength();

		point = new IPoint(state.getCurX(), state.getCurY());

		int x = 0;
		for (int i = 0; i < n; ++i) {
			Object obj = a.get(i);
			if (obj instanceof Number) {
				int tmp = ((Number) obj).intValue();
				// Adjustment numbers move x the opposite way to their sign, as in opShowSpaceText.
				x -= state.textTransformDeltaX(tmp * sz / 1000);
			}
			else if (obj instanceof PDFString) {
				s = ((PDFString) obj).getString();
				len = s.length();
				int j = 0;
				while (len > 0) {
					// Only the low byte of each character is used as the code, so the font must be
					// single-byte.
					code = s.charAt(j) & 0xff;
					font.getCharUnicode(code, codeInfo);
					int dx = state.textTransformDeltaX(font.getWidth(code) * sz / 1000);
					out.drawCharFast(state, point.x + x, point.y, dx, (char) codeInfo[0], (char) code);
					j++;
					len--;
					x += dx;
				}
			}
			else {
				PDFError.error(getPos(), "Element of show/space array must be number or string");
			}
		}

		state.shift(x, 0);
		out.endString(state);
	}

	/**
	 * Fast TJ path: collects every glyph of the array into the shared buffers and makes a single
	 * drawStringFast call. Positions accumulate in fx at 1000× the fixed-point scale and are
	 * rounded per glyph, so errors do not build up.
	 */
	private void showSpaceTextStringFast(PDFObject args[], int numArgs) {
		Gfx8BitFont font;
		IPoint point;
		int dx;
		String s;
		int len;
		int fx = 0;
		int sz;
		int[] codeInfo = new int[8];
		int code;
		int bufIndex = 0;

		out.beginString(state, null);
		font = (Gfx8BitFont) state.getFont();
		sz = Math.abs(state.getFontSize());
		PDFArray a = (PDFArray) args[0].obj;
		int n = a.getLength();

		point = new IPoint(state.getCurX(), state.getCurY());

		for (int i = 0; i < n; ++i) {
			Object obj = a.getFast(i);
			if (obj instanceof Number) {
				// An adjustment n adds -n * size to fx. Example: -250 at size 1200 adds 300000,
				// which is 300 after dividing by 1000.
				fx -= ((Number) obj).intValue() * sz;
			}
			else if (obj instanceof PDFString) {
				s = ((PDFString) obj).getString();
				len = s.length();
				// The check uses >= so that, after len glyphs, one slot is still left for the end
				// position written after the loop.
				if (bufIndex + len >= textBuffer.length) {
					growTextBuffers(bufIndex + len + 1);
				}
				for (int j = 0; j < len; ++j) {
					code = s.charAt(j) & 0xff;
					font.getCharUnicode(code, codeInfo);
					// Example: width 500 at size 1200 gives dx = 600000. After one glyph, (600000
					// + 500) / 1000 = 600 is the next glyph's offset.
					dx = font.getWidth(code) * sz;

					textBuffer[bufIndex] = (char) codeInfo[0];
					glyphBuffer[bufIndex] = (char) code;
					// positions are accumulated in 1/1000 units and rounded
					xPtsBuffer[bufIndex] = point.x + state.textTransformDeltaX((fx + 500) / 1000);
					bufIndex++;

					fx += dx;
				}
			}
			else {
				PDFError.error(getPos(), "Element of show/space array must be number or string");
			}
		}

		// The extra entry holds the end x of the run, so the device can compute the last glyph's
		// width.
		xPtsBuffer[bufIndex] = point.x + state.textTransformDeltaX((fx + 500) / 1000);
		out.drawStringFast(state, textBuffer, glyphBuffer, xPtsBuffer, point.y, bufIndex);

		// The text position advances by the same rounded total used for the end entry.
		state.shift(state.textTransformDeltaX((fx + 500) / 1000), 0);
		out.endString(state);
	}

	/**
	 * Grows all three buffers to the same new length, either twice the old length or minSize,
	 * whichever is larger. Existing contents are copied because the indices in the three arrays
	 * must stay aligned.
	 */
	private void growTextBuffers(int minSize) {
		int newSize = Math.max(textBuffer.length * 2, minSize);
		char[] newText = new char[newSize];
		char[] newGlyph = new char[newSize];
		int[] newXPts = new int[newSize];
		System.arraycopy(textBuffer, 0, newText, 0, textBuffer.length);
		System.arraycopy(glyphBuffer, 0, newGlyph, 0, glyphBuffer.length);
		System.arraycopy(xPtsBuffer, 0, newXPts, 0, xPtsBuffer.length);
		textBuffer = newText;
		glyphBuffer = newGlyph;
		xPtsBuffer = newXPts;
	}

	/**
	 * Entry point for a page's content: top-level display turns on progress and memory handling in
	 * go.
	 */
	void display(Object obj1) {
		display(obj1, true);
	}

	void display(Object obj1, boolean topLevel) {
		// Page contents must be a stream or an array made only of streams; anything else is
		// reported and nothing is drawn.
		if (obj1 instanceof PDFArray) {
			for (int i = 0; i < ((PDFArray) obj1).getLength(); ++i) {
				if (!(((PDFArray) obj1).get(i) instanceof PDFStream)) {
					PDFError.error(-1, "Weird page contents");
					return;
				}
			}
		}
		else if (!(obj1 instanceof PDFStream)) {
			PDFError.error(-1, "Weird page contents");
			return;
		}

		// The new parser replaces the current one and is closed and nulled after go. Callers that
		// nest display must keep the outer parser themselves.
		parser = new Parser(xref, new Lexer(xref, obj1), false);
		go(topLevel);
		parser.close();
		parser = null;
	}

	/**
	 * Draws a form, pattern tile or annotation appearance stream inside its own resource frame and
	 * saved state.
	 */
	void doForm1(PDFStream str, PDFDict resDict, double[] matA, int[] bbox,
				 boolean transpGroup, boolean softMask,
				 GfxColorSpace blendingColorSpace,
				 boolean isolated, boolean knockout,
				 boolean alpha, Function transferFunc, GfxColor backdropColor) {

		int[] matrix = new int[6];
		Parser oldParser;

		// Resources are pushed before saveState and popped after restoreState, so the two stacks
		// nest the same way.
		pushResources(resDict);

		// clip to bbox
		saveState();
		// The caller's path is cleared so the bbox becomes the only path that the clip step uses.
		state.clearPath();
		oldParser = parser;
		// The form matrix is concatenated before the bbox path is built, so the bbox is read in
		// form space.
		state.concatCTM(matA[0], matA[1], matA[2], matA[3], matA[4], matA[5]);
		out.updateCTM(state, matA[0], matA[1], matA[2], matA[3], matA[4], matA[5]);
		state.moveTo(bbox[0], bbox[1]);
		state.lineTo(bbox[2], bbox[1]);
		state.lineTo(bbox[2], bbox[3]);
		state.lineTo(bbox[0], bbox[3]);
		state.closePath();
		state.clip();
		out.clip(state);
		state.clearPath();

		// Inside a group or soft mask, blend mode, opacities and soft mask are reset so the
		// content draws plainly. The outer values still apply when the device composites the group
		// after restoreState.
		if (softMask || transpGroup) {
			if (state.getBlendMode() != 0) {
				state.setBlendMode(0);
				out.updateBlendMode(state);
			}
			if (state.getFillOpacity() != 1) {
				state.setFillOpacity(1);
				out.updateFillOpacity(state);
			}
			if (state.getStrokeOpacity() != 1) {
				state.setStrokeOpacity(1);
				out.updateStrokeOpacity(state);
			}
			out.clearSoftMask(state);
			out.beginTransparencyGroup(state, bbox, blendingColorSpace, isolated, knockout, softMask);
		}

		// set new base matrix
		for (int i = 0; i < 6; ++i) {
			// The caller's baseMatrix is kept in matrix, and the form's CTM becomes the base for
			// patterns used inside the form.
			matrix[i] = baseMatrix[i];
			baseMatrix[i] = state.getCTM()[i];
		}

		// draw the form
		display(str, false);

		if (softMask || transpGroup) {
			out.endTransparencyGroup(state);
		}
		// restore the base matrix
		for (int i = 0; i < 6; ++i) {
			// The caller's base matrix comes back before restoreState, so later pattern fills map
			// against the outer space again.
			baseMatrix[i] = matrix[i];
		}

		// restore parser
		parser = oldParser;

		restoreState();

		popResources();

		// setSoftMask and paintTransparencyGroup run after restoreState, so they act in the
		// caller's state.
		if (softMask) {
			out.setSoftMask(state, bbox, alpha, transferFunc, backdropColor);
		}
		else if (transpGroup) {
			out.paintTransparencyGroup(state, bbox);
		}
	}

	void doGouraudTriangleShFill(GfxGouraudTriangleShading shading) {
		// Each triangle is filled independently, starting at depth 0.
		for (int i = 0; i < shading.getNTriangles(); ++i) {
			gouraudFillTriangle(shading.getTriangleX(i, 0), shading.getTriangleY(i, 0), shading.getTriangleColor(i, 0),
					shading.getTriangleX(i, 1), shading.getTriangleY(i, 1), shading.getTriangleColor(i, 1),
					shading.getTriangleX(i, 2), shading.getTriangleY(i, 2), shading.getTriangleColor(i, 2),
					shading.getColorSpace().getNComps(), 0);
		}
	}

	/**
	 * Large meshes start fillPatch deeper, which leaves fewer subdivision levels. Example: more
	 * than 128 patches start at depth 3, so each patch is split at most 3 more times (64 pieces)
	 * instead of 6 (4096).
	 */
	void doPatchMeshShFill(GfxPatchMeshShading shading) {
		int subdiv = 0;
		if (shading.getNPatches() > 128) {
			subdiv = 3;
		}
		else if (shading.getNPatches() > 64) {
			subdiv = 2;
		}
		else if (shading.getNPatches() > 16) {
			subdiv = 1;
		}

		for (int i = 0; i < shading.getNPatches(); ++i) {
			fillPatch(shading.getPatch(i), shading.getColorSpace().getNComps(), subdiv);
		}
	}

	/**
	 * Strokes the current path with the stroke pattern when the device draws non-text content. The
	 * tiling and shading fill routines are reused with stroke set, which clips to the stroke
	 * outline.
	 */
	void doPatternStroke() {
		if (!out.needNonText()) {
			return;
		}

		GfxPattern strokePattern = state.getStrokePattern();
		if (strokePattern != null) {
			switch (strokePattern.getType()) {
				case 1:
					doTilingPatternFill((GfxTilingPattern) strokePattern, true, false);
					break;
				case 2:
					doShadingPatternFill((GfxShadingPattern) strokePattern, true, false);
					break;
				default:
					PDFError.error(getPos(), "Unimplemented pattern type (" + strokePattern.getType() + ") in stroke");
					break;
			}
		}
	}

	/**
	 * Paints a shading pattern inside the current path. A copy of the path is taken first and put
	 * back at the end, because clipping and filling here clear it.
	 */
	void doShadingPatternFill(GfxShadingPattern sPat, boolean stroke, boolean eoFill) {
		GfxShading shading;
		GfxPath savedPath;
		double[] _m = new double[6];
		double[] _m1 = new double[6];
		double[] patMat = new double[6];
		double[] xform = new double[6];
		double[] ictm = new double[6];
		double[] m = new double[6];
		double det;

		shading = sPat.getShading();

		savedPath = (GfxPath) state.getPath().clone();

		saveState();

		// clip to bbox
		if (shading.getHasBBox()) {
			GfxBBox bbox;
			bbox = shading.getBBox();
			state.moveTo(bbox.xMin, bbox.yMin);
			state.lineTo(bbox.xMax, bbox.yMin);
			state.lineTo(bbox.xMax, bbox.yMax);
			state.lineTo(bbox.xMin, bbox.yMax);
			state.closePath();
			state.clip();
			out.clip(state);
			// The bbox clip replaced the path, so a fresh copy of the saved path is installed for
			// the path clip that follows.
			state.setPath((GfxPath) savedPath.clone());
		}

		// clip to current path
		if (stroke) {
			// For a stroke, the clip is the stroked outline; for a fill, the path itself with the
			// requested fill rule.
			state.clipToStrokePath();
			out.clipToStrokePath(state);
		}
		else {
			state.clip();
			if (eoFill) {
				out.eoClip(state);
			}
			else {
				out.clip(state);
			}
		}

		// set the color space
		state.setFillColorSpace(shading.getColorSpace());
		out.updateFillColorSpace(state);

		// background color fill
		if (shading.getHasBackground()) {
			// The background is painted over the clipped path before it is cleared.
			state.setFillColor(shading.getBackground());
			out.updateFillColor(state);
			out.fill(state, true);
		}

		state.clearPath();

		// pattern space -> current user space: pattern matrix * base matrix * inverse(CTM)
		int[] ctm = state.getCTM();
		// The pattern matrix is relative to baseMatrix, the page or enclosing form space, not to
		// the current CTM.
		int[] base = baseMatrix;
		int[] matrix = sPat.getMatrix();
		for (int j = 0; j < 6; j++) {
			_m[j] = ctm[j] / 100.0;
			_m1[j] = base[j] / 100.0;
			patMat[j] = matrix[j] / 100.0;
		}

		// Inverse of the current CTM, with the int matrices divided by 100 into doubles.
		det = 1.0 / (_m[0] * _m[3] - _m[1] * _m[2]);
		ictm[0] = _m[3] * det;
		ictm[1] = -_m[1] * det;
		ictm[2] = -_m[2] * det;
		ictm[3] = _m[0] * det;
		ictm[4] = (_m[2] * _m[5] - _m[3] * _m[4]) * det;
		ictm[5] = (_m[1] * _m[4] - _m[0] * _m[5]) * det;

		// m = pattern matrix × base matrix, mapping pattern space to device space.
		m[0] = patMat[0] * _m1[0] + patMat[1] * _m1[2];
		m[1] = patMat[0] * _m1[1] + patMat[1] * _m1[3];
		m[2] = patMat[2] * _m1[0] + patMat[3] * _m1[2];
		m[3] = patMat[2] * _m1[1] + patMat[3] * _m1[3];
		m[4] = patMat[4] * _m1[0] + patMat[5] * _m1[2] + _m1[4];
		m[5] = patMat[4] * _m1[1] + patMat[5] * _m1[3] + _m1[5];

		// xform = m × inverse(CTM). Concatenating it leaves the CTM equal to m, so shading
		// coordinates are read in pattern space. Example: when the CTM equals the base and the
		// pattern matrix is identity, xform is identity.
		xform[0] = m[0] * ictm[0] + m[1] * ictm[2];
		xform[1] = m[0] * ictm[1] + m[1] * ictm[3];
		xform[2] = m[2] * ictm[0] + m[3] * ictm[2];
		xform[3] = m[2] * ictm[1] + m[3] * ictm[3];
		xform[4] = m[4] * ictm[0] + m[5] * ictm[2] + ictm[4];
		xform[5] = m[4] * ictm[1] + m[5] * ictm[3] + ictm[5];

		state.concatCTM(xform[0], xform[1], xform[2], xform[3], xform[4], xform[5]);
		out.updateCTM(state, xform[0], xform[1], xform[2], xform[3], xform[4], xform[5]);

		// do shading type-specific operations
		switch (shading.getType()) {
			case 1:
				doFunctionShFill((GfxFunctionShading) shading);
				break;
			case 2:
				doAxialShFill((GfxAxialShading) shading);
				break;
			case 3:
				doRadialShFill((GfxRadialShading) shading);
				break;
			case 4:
			case 5:
				doGouraudTriangleShFill((GfxGouraudTriangleShading) shading);
				break;
			case 6:
			case 7:
				doPatchMeshShFill((GfxPatchMeshShading) shading);
				break;
		}

		// restoreState undoes the clips and the CTM change; the path is then put back from the
		// copy.
		restoreState();

		// restore the original current path
		state.setPath(savedPath);
	}

	/**
	 * Fills or strokes the current path with a tiling pattern. A small number of tiles is drawn
	 * here through doForm1; larger counts are handed to the device as one tilingPatternFill call.
	 */
	void doTilingPatternFill(GfxTilingPattern tPat, boolean stroke, boolean eoFill) {
		double[] _m = new double[6];
		double[] _m1 = new double[6];
		double[] _m2 = new double[6];
		double[] patm = new double[6];
		double[] ictm = new double[6];
		double[] _m3 = new double[6];
		double[] _m4 = new double[6];
		double det;
		GfxPath savedPath;
		GfxColorSpace under;

		// The pattern color space is read from the stroke or fill side according to stroke; its
		// underlying space supplies the colors for uncolored patterns.
		GfxPatternColorSpace patCS = (GfxPatternColorSpace) (stroke ? state.getStrokeColorSpace()
				: state.getFillColorSpace());

		// construct a (pattern space) -> (current space) transform matrix
		int[] ctm = state.getCTM();
		int[] m1 = baseMatrix;
		int[] matrix = tPat.getMatrix();
		for (int j = 0; j < 6; j++) {
			_m[j] = ctm[j] / 100.0;
			_m1[j] = m1[j] / 100.0;
			_m2[j] = matrix[j] / 100.0;
		}

		det = 1.0 / (_m[0] * _m[3] - _m[1] * _m[2]);
		ictm[0] = _m[3] * det;
		ictm[1] = -_m[1] * det;
		ictm[2] = -_m[2] * det;
		ictm[3] = _m[0] * det;
		ictm[4] = (_m[2] * _m[5] - _m[3] * _m[4]) * det;
		ictm[5] = (_m[1] * _m[4] - _m[0] * _m[5]) * det;

		// _m3 = pattern matrix × base matrix; patm = _m3 × inverse(CTM), mapping pattern space to
		// current user space.
		_m3[0] = _m2[0] * _m1[0] + _m2[1] * _m1[2];
		_m3[1] = _m2[0] * _m1[1] + _m2[1] * _m1[3];
		_m3[2] = _m2[2] * _m1[0] + _m2[3] * _m1[2];
		_m3[3] = _m2[2] * _m1[1] + _m2[3] * _m1[3];
		_m3[4] = _m2[4] * _m1[0] + _m2[5] * _m1[2] + _m1[4];
		_m3[5] = _m2[4] * _m1[1] + _m2[5] * _m1[3] + _m1[5];

		patm[0] = _m3[0] * ictm[0] + _m3[1] * ictm[2];
		patm[1] = _m3[0] * ictm[1] + _m3[1] * ictm[3];
		patm[2] = _m3[2] * ictm[0] + _m3[3] * ictm[2];
		patm[3] = _m3[2] * ictm[1] + _m3[3] * ictm[3];
		patm[4] = _m3[4] * ictm[0] + _m3[5] * ictm[2] + ictm[4];
		patm[5] = _m3[4] * ictm[1] + _m3[5] * ictm[3] + ictm[5];

		// inverse of the (pattern space) -> (device space) matrix
		det = 1.0 / (_m3[0] * _m3[3] - _m3[1] * _m3[2]);
		_m4[0] = _m3[3] * det;
		_m4[1] = -_m3[1] * det;
		_m4[2] = -_m3[2] * det;
		_m4[3] = _m3[0] * det;
		_m4[4] = (_m3[2] * _m3[5] - _m3[3] * _m3[4]) * det;
		_m4[5] = (_m3[1] * _m3[4] - _m3[0] * _m3[5]) * det;

		savedPath = (GfxPath) state.getPath().clone();
		// save current graphics state
		saveState();

		// uncolored patterns are painted in the underlying color space
		if (tPat.getPaintType() == 2 && (under = patCS.getUnder()) != null) {
			// Uncolored patterns (paint type 2) draw in the underlying space with the current fill
			// color, and stroke uses the same color. All other cases draw the tile in device gray.
			state.setFillColorSpace(under);
			out.updateFillColorSpace(state);
			state.setStrokeColorSpace(under);
			out.updateStrokeColorSpace(state);
			state.setStrokeColor(state.getFillColor());
		}
		else {
			state.setFillColorSpace(new GfxDeviceGrayColorSpace());
			out.updateFillColorSpace(state);
			state.setStrokeColorSpace(new GfxDeviceGrayColorSpace());
			out.updateStrokeColorSpace(state);
		}

		// Patterns are cleared so content inside the tile that paints with this space does not
		// start the pattern again.
		state.setFillPattern(null);
		out.updateFillColor(state);
		state.setStrokePattern(null);
		out.updateStrokeColor(state);

		// For fills, line width 0 makes strokes inside the tile as thin as possible.
		if (!stroke) {
			state.setLineWidth(0.0F);
			out.updateLineWidth(state);
		}

		// clip to current path
		if (stroke) {
			state.clipToStrokePath();
			out.clipToStrokePath(state);
		}
		else {
			state.clip();
			if (eoFill) {
				out.eoClip(state);
			}
			else {
				out.clip(state);
			}
		}

		state.clearPath();

		// get the clip region bbox
		GfxBBox clipBBox = state.getClipBBox();
		// An empty clip box skips tiling but still restores state and path.
		if (clipBBox.xMin <= clipBBox.xMax && clipBBox.yMin <= clipBBox.yMax) {
			// transform the clip region corners to pattern space and take their bounding box
			double bbx0, bby0, bbx1, bby1;
			// Clip-box corners are mapped from device space into pattern space through _m4, scaled
			// ×100 and truncated; their min and max form bbx0..bbx1 and bby0..bby1.
			double cx = (int) ((clipBBox.xMin * _m4[0] + clipBBox.yMin * _m4[2] + _m4[4]) * 100.0);
			double cy = (int) ((clipBBox.xMin * _m4[1] + clipBBox.yMin * _m4[3] + _m4[5]) * 100.0);
			bbx0 = bbx1 = cx;
			bby0 = bby1 = cy;

			cx = (int) ((clipBBox.xMin * _m4[0] + clipBBox.yMax * _m4[2] + _m4[4]) * 100.0);
			cy = (int) ((clipBBox.xMin * _m4[1] + clipBBox.yMax * _m4[3] + _m4[5]) * 100.0);
			if (cx < bbx0) {
				bbx0 = cx;
			}
			else if (cx > bbx1) {
				bbx1 = cx;
			}
			if (cy < bby0) {
				bby0 = cy;
			}
			else if (cy > bby1) {
				bby1 = cy;
			}

			cx = (int) ((clipBBox.xMax * _m4[0] + clipBBox.yMin * _m4[2] + _m4[4]) * 100.0);
			cy = (int) ((clipBBox.xMax * _m4[1] + clipBBox.yMin * _m4[3] + _m4[5]) * 100.0);
			if (cx < bbx0) {
				bbx0 = cx;
			}
			else if (cx > bbx1) {
				bbx1 = cx;
			}
			if (cy < bby0) {
				bby0 = cy;
			}
			else if (cy > bby1) {
				bby1 = cy;
			}

			cx = (int) ((clipBBox.xMax * _m4[0] + clipBBox.yMax * _m4[2] + _m4[4]) * 100.0);
			cy = (int) ((clipBBox.xMax * _m4[1] + clipBBox.yMax * _m4[3] + _m4[5]) * 100.0);
			if (cx < bbx0) {
				bbx0 = cx;
			}
			else if (cx > bbx1) {
				bbx1 = cx;
			}
			if (cy < bby0) {
				bby0 = cy;
			}
			else if (cy > bby1) {
				bby1 = cy;
			}

			double xStep = Math.abs(tPat.getXStep());
			double yStep = Math.abs(tPat.getYStep());

			// tolerance for rounding errors
			double eps_x = xStep * 0.015;
			// Steps are widened by a 1.5% tolerance so rounding does not add a row or column of
			// tiles that would only touch the clip edge.
			double eps_y = yStep * 0.015;

			// range of tile indices covering the clip region
			int rci = (int) Math.ceil((bbx0 - tPat.getBBox()[2] + eps_x) / xStep);
			// rci is the first tile whose right edge passes bbx0, and rei is one past the last
			// tile whose left edge is before bbx1. Example: step 1000, tile bbox 0..1000, bbx0 =
			// 0, bbx1 = 2500 give rci = ceil(-0.985) = 0 and rei = 2 + 1 = 3, which is tiles 0, 1
			// and 2.
			int rei = (int) Math.floor((bbx1 - tPat.getBBox()[0] - eps_x) / xStep) + 1;
			int rcj = (int) Math.ceil((bby0 - tPat.getBBox()[3] + eps_y) / yStep);
			int rej = (int) Math.floor((bby1 - tPat.getBBox()[1] - eps_y) / yStep) + 1;

			// _m3 is reused as the per-tile matrix
			for (int i = 0; i < 4; i++) {
				// _m3 now holds each tile's matrix: the 2×2 part of patm plus a translation for
				// the tile.
				_m3[i] = patm[i];
			}

			// many tiles are left to the output device
			if ((rei - rci) * (rej - rcj) > 5) {
				// More than 5 tiles: the device receives the untranslated matrix and the index
				// ranges and repeats the tile itself.
				_m3[4] = patm[4];
				_m3[5] = patm[5];
				out.tilingPatternFill(state, tPat.getContentStream(), tPat.getPaintType(), tPat.getResDict(),
						_m3, tPat.getBBox(), rci, rcj, rei, rej, xStep, yStep);
			}
			else {
				for (int yi = rcj; yi < rej; ++yi) {
					for (int xi = rci; xi < rei; ++xi) {
						double tx = xi * xStep;
						double ty = yi * yStep;
						// The tile offset (tx, ty) goes through patm's 2×2 part, in hundredths,
						// and is added to patm's translation.
						_m3[4] = (patm[0] * tx + patm[2] * ty) / 100.0 + patm[4];
						_m3[5] = (tx * patm[1] + ty * patm[3]) / 100.0 + patm[5];
						doForm1(tPat.getContentStream(), tPat.getResDict(), _m3, tPat.getBBox(), false, false,
								null, false, false, false, null, null);
					}
				}
			}
		}

		// restore graphics state
		restoreState();
		// The path copy is put back after restoreState so the caller can go on using the path.
		state.setPath(savedPath);
	}

	/**
	 * Unwinds any q left open by the content so that the device sees a matching restore for each
	 * save. Only page-level instances then end the device page.
	 */
	void done() {
		while (state.hasSaves()) {
			restoreState();
		}
		if (!subPage) {
			out.endPage();
		}
	}

	/**
	 * Draws an annotation's appearance stream fitted to its rectangle, then an optional border.
	 * The rectangle is given in hundredths of base (page) space.
	 */
	void drawAnnot(Object str, AnnotBorderStyle borderStyle, int xMin, int yMin, int xMax, int yMax) {
		double[] matrix = new double[6];
		double[] formBBox = new double[4];
		double[] ictm = new double[6];
		double[] m = new double[6];
		double[] m1 = new double[6];
		double det;
		double xScale, yScale;

		// transform the annotation rectangle from base space to the current user space
		int[] ctm = state.getCTM();
		int[] base = baseMatrix;
		for (int j = 0; j < 6; j++) {
			m[j] = ctm[j] / 100.0;
			m1[j] = base[j] / 100.0;
		}
		double _xMin = xMin / 100.0;
		double _yMin = yMin / 100.0;
		double _xMax = xMax / 100.0;
		double _yMax = yMax / 100.0;
		// Inverse of the current CTM. Each rectangle corner is mapped through the base matrix and
		// then through this inverse into current user space.
		det = 1.0 / (m[0] * m[3] - m[1] * m[2]);
		ictm[0] = m[3] * det;
		ictm[1] = -m[1] * det;
		ictm[2] = -m[2] * det;
		ictm[3] = m[0] * det;
		ictm[4] = (m[2] * m[5] - m[3] * m[4]) * det;
		ictm[5] = det * (m[1] * m[4] - m[0] * m[5]);
		double xx = m1[0] * _xMin + m1[2] * _yMin + m1[4];
		double yy = _xMin * m1[1] + _yMin * m1[3] + m1[5];
		double x0 = ictm[0] * xx + ictm[2] * yy + ictm[4];
		double y0 = xx * ictm[1] + yy * ictm[3] + ictm[5];
		xx = m1[0] * _xMax + m1[2] * _yMax + m1[4];
		yy = _xMax * m1[1] + _yMax * m1[3] + m1[5];
		double x1 = ictm[0] * xx + ictm[2] * yy + ictm[4];
		double y1 = xx * ictm[1] + yy * ictm[3] + ictm[5];
		double annotXMin, annotXMax, annotYMin, annotYMax;
		// Only the two given corners are mapped, and the result is their min/max, giving an
		// axis-aligned box in user space.
		if (x0 > x1) {
			annotXMax = x0;
			annotXMin = x1;
		}
		else {
			annotXMax = x1;
			annotXMin = x0;
		}
		if (y0 > y1) {
			annotYMax = y0;
			annotYMin = y1;
		}
		else {
			annotYMax = y1;
			annotYMin = y0;
		}

		// draw the appearance stream
		if (str instanceof PDFStream) {

			// get the form bounding box
			PDFDict dict = ((PDFStream) str).getDict();
			Object obj1 = dict.lookup("/BBox");
			if (!(obj1 instanceof PDFArray)) {
				PDFError.error(getPos(), "Bad form bounding box");
				return;
			}
			// Missing or non-numeric bbox entries become 0 instead of aborting.
			for (int i = 0; i < 4; ++i) {
				Object obj2 = ((PDFArray) obj1).get(i);
				if (obj2 instanceof Number) {
					formBBox[i] = ((Number) obj2).doubleValue();
				}
				else {
					formBBox[i] = 0;
				}
			}

			// get the form matrix
			obj1 = dict.lookup("/Matrix");
			if (obj1 instanceof PDFArray) {
				PDFArray array = (PDFArray) obj1;
				for (int i = 0; i < 6; ++i) {
					Object obj2 = array.get(i);
					if (obj2 instanceof Number) {
						matrix[i] = ((Number) obj2).doubleValue();
					}
					else {
						matrix[i] = 0;
					}
				}
			}
			else {
				matrix[0] = 1;
				matrix[1] = 0;
				matrix[2] = 0;
				matrix[3] = 1;
				matrix[4] = 0;
				matrix[5] = 0;
			}

			// transform the form bbox
			double formXMax = (int) (formBBox[0] * matrix[0] + formBBox[1] * matrix[2] + matrix[4]);
			// The bbox corners are mapped through the form matrix and truncated to whole units,
			// then sorted into min and max.
			double formYMax = (int) (formBBox[0] * matrix[1] + formBBox[1] * matrix[3] + matrix[5]);
			double formXMin = (int) (formBBox[2] * matrix[0] + formBBox[3] * matrix[2] + matrix[4]);
			double formYMin = (int) (formBBox[2] * matrix[1] + formBBox[3] * matrix[3] + matrix[5]);
			if (!(formXMax > formXMin)) {
				double tmp = formXMin;
				formXMin = formXMax;
				formXMax = tmp;
			}
			if (!(formYMax > formYMin)) {
				double tmp = formYMin;
				formYMin = formYMax;
				formYMax = tmp;
			}

			// construct a mapping matrix
			if (formXMax == formXMin) {
				xScale = 1;
			}
			else {
				// The scale stretches the form bbox to fill the annotation box. A zero-width or
				// zero-height form keeps scale 1.
				xScale = (annotXMax - annotXMin) / (formXMax - formXMin);
			}
			if (formYMax == formYMin) {
				yScale = 1;
			}
			else {
				yScale = (annotYMax - annotYMin) / (formYMax - formYMin);
			}
			matrix[0] *= xScale;
			matrix[2] *= xScale;
			// Example: form bbox x 0..100 and annotation x 200..400 give xScale 2 and translation
			// 2 * (0 - 0) + 200 = 200.
			matrix[4] = xScale * (matrix[4] - formXMin) + annotXMin;
			matrix[1] *= yScale;
			matrix[3] *= yScale;
			matrix[5] = (matrix[5] - formYMin) * yScale + annotYMin;

			// get the resources
			obj1 = dict.lookup("/Resources");
			PDFDict resourcePDFDict = obj1 instanceof PDFDict ? (PDFDict) obj1 : null;

			// draw it
			int[] bbox = new int[4];
			// doForm1 clips in fixed point, so the bbox is passed ×100 while the matrix stays in
			// unscaled doubles.
			for (int i = 0; i < 4; i++) {
				bbox[i] = (int) (formBBox[i] * 100.0);
			}
			doForm1((PDFStream) str, resourcePDFDict, matrix, bbox, false, false, null, false, false, false, null, null);
		}

		// draw the border
		if (borderStyle != null && borderStyle.getWidth() > 0) {
			// Borders are stroked in device RGB; the stroke space is replaced only when it does
			// not already report mode 2.
			if (state.getStrokeColorSpace().getMode() != 2) {
				state.setStrokePattern(null);
				state.setStrokeColorSpace(new GfxDeviceRGBColorSpace());
				out.updateStrokeColorSpace(state);
			}
			GfxColor color = new GfxColor();
			color.c[0] = GfxColor.dblToCol(borderStyle.getColorR());
			color.c[1] = GfxColor.dblToCol(borderStyle.getColorG());
			color.c[2] = GfxColor.dblToCol(borderStyle.getColorB());
			state.setStrokeColor(color);
			out.updateStrokeColor(state);

			// scale the border width from base space to the current user space
			xScale = (m1[0] + m1[2]) * ictm[0] + (m1[1] + m1[3]) * ictm[2];
			// (xScale, yScale) is the image of the vector (1,1) from base space into user space,
			// and lineWidthScale is its length divided by √2. Example: identical base and CTM give
			// (1,1) and scale 1.
			yScale = (m1[0] + m1[2]) * ictm[1] + (m1[1] + m1[3]) * ictm[3];
			double lineWidthScale = Math.sqrt((xScale * xScale + yScale * yScale) * 0.5);

			state.setLineWidth((float) (borderStyle.getWidth() * lineWidthScale * 100.0));
			out.updateLineWidth(state);

			double[] dash = borderStyle.getDash();
			// Only border type 2 with a non-empty dash array is dashed; lengths are scaled like
			// the width.
			if (borderStyle.getType() == 2 && dash.length > 0) {
				float[] dashFloat = new float[dash.length];
				for (int i = 0; i < dash.length; ++i) {
					dashFloat[i] = (float) (dash[i] * lineWidthScale * 100.0);
				}
				state.setLineDash(dashFloat, 0.0F);
				out.updateLineDash(state);
			}

			state.clearPath();
			int xMin01 = (int) (100.0 * annotXMin);
			int xMax01 = (int) (100.0 * annotXMax);
			int yMin01 = (int) (100.0 * annotYMin);
			int yMax01 = (int) (100.0 * annotYMax);
			// Edges are ordered by out.upsideDown() so the first edge lies on the correct side of
			// the box. Border type 5 strokes only that one edge.
			state.moveTo(xMin01, out.upsideDown() ? yMax01 : yMin01);
			state.lineTo(xMax01, out.upsideDown() ? yMax01 : yMin01);
			if (borderStyle.getType() != 5) {
				state.lineTo(xMax01, out.upsideDown() ? yMin01 : yMax01);
				state.lineTo(xMin01, out.upsideDown() ? yMin01 : yMax01);
				state.closePath();
			}
			out.stroke(state);
		}
	}

	/**
	 * Recursively fills a Coons patch. Corner colors are [0][0], [0][1], [1][1] and [1][0]; x and
	 * y hold the 4×4 control points.
	 */
	void fillPatch(GfxPatchMeshShading.GfxPatch patch, int nComps, int depth) {
		int[][] xx = new int[4][8];
		int[][] yy = new int[4][8];

		int i;
		// Adjacent corner colors are compared around the ring; i reaches nComps only when no
		// component of any adjacent pair differs by more than patchColorDelta.
		for (i = 0; i < nComps; ++i) {
			if (Math.abs(patch.color[0][0].c[i] - patch.color[0][1].c[i]) > patchColorDelta
					|| Math.abs(patch.color[0][1].c[i] - patch.color[1][1].c[i]) > patchColorDelta
					|| Math.abs(patch.color[1][1].c[i] - patch.color[1][0].c[i]) > patchColorDelta
					|| Math.abs(patch.color[1][0].c[i] - patch.color[0][0].c[i]) > patchColorDelta) {
				break;
			}
		}
		// A uniform patch, or one at patchMaxDepth, is filled with its [0][0] color inside the
		// outline made of its four boundary Bézier curves.
		if (i == nComps || depth == patchMaxDepth) {
			state.setFillColor(patch.color[0][0]);
			out.updateFillColor(state);
			state.moveTo(patch.x[0][0], patch.y[0][0]);
			state.curveTo(patch.x[0][1], patch.y[0][1], patch.x[0][2], patch.y[0][2], patch.x[0][3], patch.y[0][3]);
			state.curveTo(patch.x[1][3], patch.y[1][3], patch.x[2][3], patch.y[2][3], patch.x[3][3], patch.y[3][3]);
			state.curveTo(patch.x[3][2], patch.y[3][2], patch.x[3][1], patch.y[3][1], patch.x[3][0], patch.y[3][0]);
			state.curveTo(patch.x[2][0], patch.y[2][0], patch.x[1][0], patch.y[1][0], patch.x[0][0], patch.y[0][0]);
			state.closePath();
			out.fill(state, false);
			state.clearPath();
		}
		else {
			GfxPatchMeshShading.GfxPatch patch00 = new GfxPatchMeshShading.GfxPatch();
			GfxPatchMeshShading.GfxPatch patch01 = new GfxPatchMeshShading.GfxPatch();
			GfxPatchMeshShading.GfxPatch patch10 = new GfxPatchMeshShading.GfxPatch();
			GfxPatchMeshShading.GfxPatch patch11 = new GfxPatchMeshShading.GfxPatch();
			// split each row curve in two
			for (i = 0; i < 4; ++i) {
				// Each row curve is split at its midpoint by de Casteljau into 8 points; indices 3
				// and 4 both hold the split point. Example: 0, 300, 600, 900 become 0, 150, 300,
				// 450, 450, 600, 750, 900.
				xx[i][0] = patch.x[i][0];
				yy[i][0] = patch.y[i][0];
				xx[i][1] = (patch.x[i][0] + patch.x[i][1]) / 2;
				yy[i][1] = (patch.y[i][0] + patch.y[i][1]) / 2;
				int xxm = (patch.x[i][1] + patch.x[i][2]) / 2;
				int yym = (patch.y[i][1] + patch.y[i][2]) / 2;
				xx[i][6] = (patch.x[i][2] + patch.x[i][3]) / 2;
				yy[i][6] = (patch.y[i][2] + patch.y[i][3]) / 2;
				xx[i][2] = (xx[i][1] + xxm) / 2;
				yy[i][2] = (yy[i][1] + yym) / 2;
				xx[i][5] = (xxm + xx[i][6]) / 2;
				yy[i][5] = (yym + yy[i][6]) / 2;
				xx[i][3] = xx[i][4] = (xx[i][2] + xx[i][5]) / 2;
				yy[i][3] = yy[i][4] = (yy[i][2] + yy[i][5]) / 2;
				xx[i][7] = patch.x[i][3];
				yy[i][7] = patch.y[i][3];
			}
			// split each column curve of the first half in two
			for (i = 0; i < 4; ++i) {
				// Columns 0..3 of the split rows are then split top to bottom into patch00 (upper)
				// and patch01 (lower).
				patch00.x[0][i] = xx[0][i];
				patch00.y[0][i] = yy[0][i];
				patch00.x[1][i] = (xx[0][i] + xx[1][i]) / 2;
				patch00.y[1][i] = (yy[0][i] + yy[1][i]) / 2;
				int xxm = (xx[1][i] + xx[2][i]) / 2;
				int yym = (yy[1][i] + yy[2][i]) / 2;
				patch01.x[2][i] = (xx[2][i] + xx[3][i]) / 2;
				patch01.y[2][i] = (yy[2][i] + yy[3][i]) / 2;
				patch00.x[2][i] = (patch00.x[1][i] + xxm) / 2;
				patch00.y[2][i] = (patch00.y[1][i] + yym) / 2;
				patch01.x[1][i] = (xxm + patch01.x[2][i]) / 2;
				patch01.y[1][i] = (yym + patch01.y[2][i]) / 2;
				patch00.x[3][i] = (patch00.x[2][i] + patch01.x[1][i]) / 2;
				patch00.y[3][i] = (patch00.y[2][i] + patch01.y[1][i]) / 2;
				patch01.x[0][i] = patch00.x[3][i];
				patch01.y[0][i] = patch00.y[3][i];
				patch01.x[3][i] = xx[3][i];
				patch01.y[3][i] = yy[3][i];
			}
			// split each column curve of the second half in two
			for (i = 4; i < 8; ++i) {
				// Columns 4..7 give patch10 and patch11 in the same way.
				patch10.x[0][i - 4] = xx[0][i];
				patch10.y[0][i - 4] = yy[0][i];
				patch10.x[1][i - 4] = (xx[0][i] + xx[1][i]) / 2;
				patch10.y[1][i - 4] = (yy[0][i] + yy[1][i]) / 2;
				int xxm = (xx[1][i] + xx[2][i]) / 2;
				int yym = (yy[1][i] + yy[2][i]) / 2;
				patch11.x[2][i - 4] = (xx[2][i] + xx[3][i]) / 2;
				patch11.y[2][i - 4] = (yy[2][i] + yy[3][i]) / 2;
				patch10.x[2][i - 4] = (patch10.x[1][i - 4] + xxm) / 2;
				patch10.y[2][i - 4] = (patch10.y[1][i - 4] + yym) / 2;
				patch11.x[1][i - 4] = (xxm + patch11.x[2][i - 4]) / 2;
				patch11.y[1][i - 4] = (yym + patch11.y[2][i - 4]) / 2;
				patch10.x[3][i - 4] = (patch10.x[2][i - 4] + patch11.x[1][i - 4]) / 2;
				patch10.y[3][i - 4] = (patch10.y[2][i - 4] + patch11.y[1][i - 4]) / 2;
				patch11.x[0][i - 4] = patch10.x[3][i - 4];
				patch11.y[0][i - 4] = patch10.y[3][i - 4];
				patch11.x[3][i - 4] = xx[3][i];
				patch11.y[3][i - 4] = yy[3][i];
			}
			for (i = 0; i < nComps; ++i) {
				// Edge midpoint colors are averages of the two corner colors. The center color is
				// the average of two opposite edge midpoints and is shared by all four
				// sub-patches.
				patch00.color[0][0].c[i] = patch.color[0][0].c[i];
				patch00.color[0][1].c[i] = (patch.color[0][0].c[i] + patch.color[0][1].c[i]) / 2;
				patch10.color[0][0].c[i] = patch00.color[0][1].c[i];
				patch10.color[0][1].c[i] = patch.color[0][1].c[i];
				patch10.color[1][1].c[i] = (patch.color[0][1].c[i] + patch.color[1][1].c[i]) / 2;
				patch11.color[0][1].c[i] = patch10.color[1][1].c[i];
				patch11.color[1][1].c[i] = patch.color[1][1].c[i];
				patch11.color[1][0].c[i] = (patch.color[1][1].c[i] + patch.color[1][0].c[i]) / 2;
				patch01.color[1][1].c[i] = patch11.color[1][0].c[i];
				patch01.color[1][0].c[i] = patch.color[1][0].c[i];
				patch01.color[0][0].c[i] = (patch.color[1][0].c[i] + patch.color[0][0].c[i]) / 2;
				patch00.color[1][0].c[i] = patch01.color[0][0].c[i];
				patch00.color[1][1].c[i] = (patch00.color[1][0].c[i] + patch10.color[1][1].c[i]) / 2;
				patch10.color[1][0].c[i] = patch00.color[1][1].c[i];
				patch11.color[0][0].c[i] = patch00.color[1][1].c[i];
				patch01.color[0][1].c[i] = patch00.color[1][1].c[i];
			}
			// Each quarter is tested again at the next depth, so only quarters that still vary
			// keep splitting.
			fillPatch(patch00, nComps, depth + 1);
			fillPatch(patch01, nComps, depth + 1);
			fillPatch(patch10, nComps, depth + 1);
			fillPatch(patch11, nComps, depth + 1);
		}
	}

	/**
	 * Returns the live state, not a copy; it changes across q/Q and as operators run.
	 */
	GfxState getState() {
		return state;
	}

	/**
	 * Recursively fills a triangle with Gouraud shading. Only color pairs 0-1 and 1-2 are
	 * compared; when both are within gouraudColorDelta, or the depth limit is reached, one flat
	 * fill with color0 is drawn.
	 */
	void gouraudFillTriangle(int x0, int y0, GfxColor color0,
							 int x1, int y1, GfxColor color1,
							 int x2, int y2, GfxColor color2,
							 int nComps, int depth) {

		int i;
		for (i = 0; i < nComps; ++i) {
			if (Math.abs(color0.c[i] - color1.c[i]) > gouraudColorDelta
					|| Math.abs(color1.c[i] - color2.c[i]) > gouraudColorDelta) {
				break;
			}
		}
		if (i == nComps || depth == gouraudMaxDepth) {
			state.setFillColor(color0);
			out.updateFillColor(state);
			state.moveTo(x0, y0);
			state.lineTo(x1, y1);
			state.lineTo(x2, y2);
			state.closePath();
			out.fill(state, false);
			state.clearPath();
		}
		else {
			// Edge midpoints, halved in integer arithmetic, split the triangle into four that
			// share these vertices, so the pieces meet without gaps.
			int x01 = (x0 + x1) / 2;
			int y01 = (y0 + y1) / 2;
			int x12 = (x1 + x2) / 2;
			int y12 = (y1 + y2) / 2;
			int x20 = (x2 + x0) / 2;
			int y20 = (y2 + y0) / 2;
			// Midpoint colors are plain averages of the end colors, matching linear interpolation
			// along each edge.
			GfxColor color01 = new GfxColor();
			GfxColor color12 = new GfxColor();
			GfxColor color20 = new GfxColor();
			for (i = 0; i < nComps; ++i) {
				color01.c[i] = (color0.c[i] + color1.c[i]) / 2;
				color12.c[i] = (color1.c[i] + color2.c[i]) / 2;
				color20.c[i] = (color2.c[i] + color0.c[i]) / 2;
			}
			gouraudFillTriangle(x0, y0, color0, x01, y01, color01, x20, y20, color20, nComps, depth + 1);
			gouraudFillTriangle(x01, y01, color01, x1, y1, color1, x12, y12, color12, nComps, depth + 1);
			// The middle triangle (01, 12, 20) fills the gap between the three corner triangles.
			gouraudFillTriangle(x01, y01, color01, x12, y12, color12, x20, y20, color20, nComps, depth + 1);
			gouraudFillTriangle(x20, y20, color20, x12, y12, color12, x2, y2, color2, nComps, depth + 1);
		}
	}

	void popResources() {
		// Drops the top frame; must follow a matching pushResources.
		res = res.getNext();
	}

	void pushResources(PDFDict resDict) {
		// Frames pushed for forms and Type3 glyphs get no device and no progress amount; lookups
		// presumably fall through to the frame below via next.
		res = new GfxResources(xref, resDict, res, null, 0, 0);
	}

	void restoreState() {
		// The state is popped first and the device is then given the restored state.
		state = state.restore();
		out.restoreState(state);
	}

	void saveState() {
		// The device sees the state before the save, then the state stack grows; this mirrors
		// restoreState's order.
		out.saveState(state);
		state = state.save();
	}
}
