/*
 * Displays PDF pages through a render context and turns touch, trackball, D-pad and accelerometer
 * input into scrolling, zooming, page changes, link activation and text selection. Nearly all view
 * state lives in one RenderState created by initView: scroll offset, current page, zoom and
 * reading levels, rotation and the renderer. The first onDraw after initView starts loadDoc on a
 * background thread, whose progress and errors go to a PDFHandler. Page and screen coordinates are
 * converted through getMatrix, calcView rebuilds the layout and restores a scroll position, and
 * validate clamps the scroll after each change. initView must run before any other call, and
 * setToolbar before touch or zoom handling, since both fields are dereferenced without checks.
 */
package com.qo.android.am.pdflib.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.qo.android.am.pdflib.blocker.PageRect;
import com.qo.android.am.pdflib.pdf.BadCatalogException;
import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.DamagedException;
import com.qo.android.am.pdflib.pdf.EncryptedException;
import com.qo.android.am.pdflib.pdf.OpenFileException;
import com.qo.android.am.pdflib.render.RenderContext;
import com.qo.android.am.pdflib.render.XYPoint;
import com.qo.android.am.pdflib.render.XYRect;
import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.menu.ExtMenuItemAction;
import com.qo.android.multitouch.QOMultitouchGestureDetector;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

@SuppressWarnings({"unused"})
public class RenderView extends View implements SensorListener
{
	// D-pad scrolling moves a tenth of the client size per press, e.g. 48 px on a 480 px wide
	// client.
	private static final int SCROLL_DIVISOR = 10;

	// Directions in page coordinates, used by getNextVisibleLink to find the nearest link on one
	// side.
	private static final int DIR_LEFT = 1;
	private static final int DIR_UP = 2;
	private static final int DIR_RIGHT = 3;
	private static final int DIR_DOWN = 4;

	// Touch selection drags the rectangle with the finger; trackball positioning moves only the
	// cursor corner (right/bottom); trackball selecting keeps left/top as an anchor while the
	// cursor moves.
	private static final int STM_NONE = 0;
	private static final int STM_TOUCH_SELECTING = 1;
	private static final int STM_TRACKBALL_POSITIONING = 2;
	private static final int STM_TRACKBALL_SELECTING = 3;

	private static final int TZ_NONE = 0;
	private static final int TZ_PINCH_ZOOMING = 1;
	private static final int TZ_FINGER_ZOOMING = 2;

	// Releasing this key code stops accelerometer sensing in onKeyUp.
	private static final int KEYCODE_MAGIC = 247;

	// Accelerometer scrolling: a tilt difference is multiplied by SENSOR_EXPAND, must exceed
	// SENSOR_THRESHLD from the baseline, is checked at most once per SENSOR_INTERVAL and starts a
	// fling at SENSOR_SPEED.
	private static final int SENSOR_SPEED = 500;
	private static final int SENSOR_EXPAND = 60;
	private static final float SENSOR_THRESHLD = 1.2f;
	private static final long SENSOR_INTERVAL = 50;
	// D-pad cursor moves use the key repeat count, but never less than this, so holding a key
	// speeds the cursor up.
	private static final int SELECT_MIN_MOVE_AMOUNT = 3;

	// Null until initView; almost every method dereferences it.
	private RenderState rs;
	private FlingManager flingManager = new FlingManager(this);
	private FindManager findManager;
	// Set by onFling so the following ACTION_UP skips syncVisiblePage while the fling is still
	// moving the view.
	private boolean justFlung;
	// Index into linkRects of the highlighted link, or -1 for none.
	private int activeLink = -1;
	private boolean activeLinkPressed;
	// Null until calcLinks runs on a blocked page; gotoPage clears it on each page change.
	private Vector<?> linkRects;
	private int selectTextMode = STM_NONE;
	// Held in page coordinates and left unsorted: left/top is the anchor, right/bottom the moving
	// cursor, so readers sort a copy first.
	private RectF selectTextRect = new RectF();
	private int touchZoomMode = TZ_NONE;
	private int touchZoomStartDist;
	private int touchZoomMinLevel;
	private int touchZoomMaxLevel;
	private int touchZoomStartLevel;
	private Point touchZoomPt0 = new Point();
	private Point touchZoomPt1 = new Point();
	private Point touchZoomCenterPt = new Point();
	// Zoom level at the start of a multitouch gesture, or -1 until the first move event captures
	// it.
	private int multitouchOrigLevel = -1;
	private final MultitouchZoomListener multitouchZoomListener = new MultitouchZoomListener();
	private Context ctx;
	private Resources res;
	private Findbar findbar;
	private Toolbar toolbar;
	private Toast pageToast;
	private TextView pageNumCtrl;
	// Non-null while the loader thread runs; the thread clears it itself in its finally block.
	private Thread loadDocThread;
	private PageNumControlHandler pnch;
	private SensorManager sensorManager;
	private float sensorX;
	private float sensorY;
	private float sensorInitialX;
	private float sensorInitialY;
	private boolean sensorInitial;
	private long sensorLastGestureTime;
	// Time of the last scroll that changed the vertical offset; in single-page mode a page flip at
	// an edge needs a one-second pause after it.
	private long lastYScrollTime;
	// After a page flip, scrollDelta drops scrolls until this time so the same gesture cannot flip
	// again.
	private long ignoreScrollUntilTime;
	private GestureDetector gestureDetector;
	public QOMultitouchGestureDetector multitouchGestureDetector;

	public RenderView(Context _ctx, AttributeSet as)
	{
		// Focusable in touch mode so D-pad keys reach this view after touch input.
		super(_ctx, as);
		ctx = _ctx;
		res = _ctx.getResources();
		setFocusableInTouchMode(true);
		// One shared toast, placed top-left, is reused for every page-number update.
		pageToast = Toast.makeText(_ctx, "", Toast.LENGTH_SHORT);
		pageToast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 25);
		findManager = new FindManager(this);
		gestureDetector = new GestureDetector(_ctx, new SimpleOnGestureListener());
		// Long press is disabled, so onLongPress never fires and a held finger only scrolls or
		// highlights links.
		gestureDetector.setIsLongpressEnabled(false);
		multitouchGestureDetector = new QOMultitouchGestureDetector(_ctx, multitouchZoomListener);
	}

	// Moves the link highlight one step in the pressed direction and returns true, or returns
	// false when no visible link lies that way, letting the caller scroll instead. In page view
	// the screen direction is undone by the rotation so it can be compared with link positions in
	// page coordinates: with rotation 90, pressing right (xrel 1, yrel 0) gives dx 0, dy -1, which
	// selects DIR_UP.
	private boolean activateLinkOnNonTouchEvent(float xrel, float yrel)
	{
		if (haveLinks())
		{
			float dx;
			float dy;
			if (!isReadingView())
			{
				if (rs.rotation == 90)
				{
					dx = yrel;
					dy = -xrel;
				}
				else if (rs.rotation == 180)
				{
					dx = -xrel;
					dy = -yrel;
				}
				else if (rs.rotation == 270)
				{
					dx = -yrel;
					dy = xrel;
				}
				else
				{
					dx = xrel;
					dy = yrel;
				}
			}
			else
			{
				// Reading view is never rotated by getMatrix, so the screen direction is already
				// the page direction.
				dx = xrel;
				dy = yrel;
			}
			int dir;
			// Equal magnitudes fall to the vertical branch.
			if (Math.abs(dx) > Math.abs(dy))
			{
				if (dx < 0)
				{
					dir = DIR_LEFT;
				}
				else
				{
					dir = DIR_RIGHT;
				}
			}
			else
			{
				if (dy < 0)
				{
					dir = DIR_UP;
				}
				else
				{
					dir = DIR_DOWN;
				}
			}
			int link = getNextVisibleLink(activeLink, dir);
			if (link != -1)
			{
				activeLink = link;
				activeLinkPressed = false;
				invalidate();
				return true;
			}
		}
		return false;
	}

	// The first click in positioning mode drops the anchor at the cursor, making a zero-size
	// rectangle; the second click ends the selection and copies its text.
	private void clickSelectCursor()
	{
		if ((selectTextMode == STM_TRACKBALL_POSITIONING))
		{
			selectTextMode = STM_TRACKBALL_SELECTING;
			selectTextRect.left = selectTextRect.right;
			selectTextRect.top = selectTextRect.bottom;
			invalidate();
		}
		else if ((selectTextMode == STM_TRACKBALL_SELECTING))
		{
			finishSelectText();
		}
	}

	// Outlines every hit of the current search and fills only the current one.
	private void drawFindResults(Canvas canvas)
	{
		if (isFindbarVisible())
		{
			int hitIndex = findManager.getHitIndex();
			int numHits = findManager.getNumHits();
			for (int index = 0; index < numHits; index++)
			{
				PageRect rect = findManager.getHitRect(index);
				drawPageRect(canvas, rect, 0x00C000, index == hitIndex);
			}
		}
	}

	private void drawLink(Canvas canvas, int index, boolean pressed)
	{
		if (haveLinks())
		{
			if (index != -1)
			{
				PageRect rect = (PageRect) linkRects.elementAt(index);
				drawPageRect(canvas, rect, 0xE77921, pressed);
			}
		}
	}

	// Draws the union of a link's or hit's rectangles as one rounded outline, filled when asked. A
	// rectangle that overlaps the previous one horizontally is stretched up to the previous
	// bottom, so lines of a multi-line hit join without a gap: previous y 10, height 12 (bottom
	// 22) and next y 25, height 12 give a merged top of 22 and height 15.
	private void drawPageRect(Canvas canvas, PageRect rect, int color, boolean filled)
	{
		Region region = new Region();
		Enumeration<?> enumeration = rect.rects.elements();
		XYRect last = null;
		while (enumeration.hasMoreElements())
		{
			XYRect xyrect = (XYRect) enumeration.nextElement();
			if ((last != null) && (xyrect.x + xyrect.width >= last.x) && (xyrect.x <= last.x + last.width))
			{
				int top = Math.min(xyrect.y, last.y + last.height);
				XYRect merged = new XYRect(xyrect.x, top, xyrect.width, xyrect.y + xyrect.height - top);
				region.union(merged.getRect());
			}
			else
			{
				region.union(xyrect.getRect());
			}
			last = xyrect;
		}
		Paint paint = new Paint();
		// The colour constants carry no alpha byte, so setAlpha(255) makes the outline opaque; the
		// fill then redraws the same path at half alpha.
		paint.setColor(color);
		paint.setAlpha(255);
		paint.setPathEffect(new CornerPathEffect(3));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		// The region is built in page coordinates and moved to the screen by the page matrix.
		Matrix matrix = getMatrix(rs.pageNum);
		Path path = region.getBoundaryPath();
		path.transform(matrix);
		canvas.drawPath(path, paint);
		if (filled)
		{
			paint.setAlpha(128);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, paint);
		}
	}

	// Draws the cursor bitmap centred on the right/bottom corner of the selection, decoding it
	// from resources on each draw; for rotations of 90 and 270 the bitmap is turned 90 degrees
	// about its own centre first.
	private void drawSelectCursor(Canvas canvas)
	{
		if ((selectTextMode == STM_TRACKBALL_POSITIONING) || (selectTextMode == STM_TRACKBALL_SELECTING))
		{
			Bitmap bitmap = BitmapFactory.decodeResource(res, ResourceHelper.getDrawableId("cer_cur_select_text"));
			Point point = getScreenPoint(rs.pageNum, selectTextRect.right, selectTextRect.bottom);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int x = point.x - (width / 2);
			int y = point.y - (height / 2);
			if ((rs.rotation == 0) || (rs.rotation == 180))
			{
				canvas.drawBitmap(bitmap, x, y, null);
			}
			else
			{
				Matrix matrix = new Matrix();
				matrix.postRotate(90, width / 2, height / 2);
				matrix.postTranslate(x, y);
				canvas.drawBitmap(bitmap, matrix, null);
			}
		}
	}

	// Shades the text covered by the selection rectangle in both selecting modes, but not while
	// the cursor is only being positioned. The sorted copy lets the anchor sit on any side of the
	// cursor.
	private void drawSelectedText(Canvas canvas)
	{
		if ((selectTextMode == STM_TRACKBALL_SELECTING) || (selectTextMode == STM_TOUCH_SELECTING))
		{
			RectF temp = selectTextRect;
			RectF selectRect = new RectF(temp);
			selectRect.sort();
			// finishSelectText passes true here and then reads the returned string; drawing only
			// needs the rectangles.
			PageRect pageRect = rs.pdfRender.getSelectedText(selectRect, false, isReadingView(), getPageNum());
			Region region = new Region();
			Enumeration<?> enumeration = pageRect.rects.elements();
			while (enumeration.hasMoreElements())
			{
				XYRect xyret = (XYRect) enumeration.nextElement();
				Rect rect = new Rect(xyret.x, xyret.y, xyret.x + xyret.width, xyret.y + xyret.height);
				region.union(rect);
			}
			Paint paint = new Paint();
			// Alpha 100 keeps the shading translucent so the text stays readable.
			paint.setColor(0x0080FF);
			paint.setAlpha(100);
			paint.setStyle(Paint.Style.FILL);
			Path path = region.getBoundaryPath();
			Matrix matrix = getMatrix(rs.pageNum);
			path.transform(matrix);
			canvas.drawPath(path, paint);
		}
	}

	// Copies the selected text to the clipboard and shows a confirmation toast a quarter of the
	// client height below centre; an empty selection copies nothing, and the mode is reset either
	// way.
	private void finishSelectText()
	{
		if (selectTextMode != STM_NONE)
		{
			RectF temp = selectTextRect;
			RectF selectRect = new RectF(temp);
			selectRect.sort();
			PageRect pageRect = rs.pdfRender.getSelectedText(selectRect, true, isReadingView(), getPageNum());
			if ((pageRect.str != null) && (pageRect.str.length() > 0))
			{
				ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				if (cm != null)
				{
					cm.setText(pageRect.str);
					Toast toast = Toast.makeText(ctx, ResourceHelper.getStringId("cer_text_copied"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, getClientHeight() / 4);
					toast.show();
				}
			}
			selectTextMode = STM_NONE;
			invalidate();
		}
	}

	// Height left for content once a shown horizontal scrollbar is subtracted.
	private int getClientHeight()
	{
		int clientHeight = getHeight();
		if (rs.horzScroll)
		{
			clientHeight = clientHeight - getHorizontalScrollbarHeight();
		}
		return clientHeight;
	}

	private int getClientWidth()
	{
		int clientWidth = getWidth();
		// Reading mode always reserves the vertical scrollbar width, whether or not the bar is
		// shown.
		if (rs.vertScroll || rs.readMode)
		{
			clientWidth = clientWidth - getVerticalScrollbarWidth();
		}
		return clientWidth;
	}

	// Returns the lowest-indexed link that intersects the client area, or -1.
	private int getFirstVisibleLink()
	{
		if (haveLinks())
		{
			int numLinks = linkRects.size();
			for (int index = 0; index < numLinks; index++)
			{
				if (isLinkVisible(index))
				{
					return index;
				}
			}
		}
		return -1;
	}

	// Hit-tests a touch point in screen coordinates against each visible link's rectangles mapped
	// through the page matrix; the first link containing the point wins, -1 if none or no render
	// context exists.
	private int getLinkFromEvent(MotionEvent event)
	{
		if (rs.rc != null)
		{
			float x = event.getX();
			float y = event.getY();
			Matrix matrix = getMatrix(rs.pageNum);
			RectF rect = new RectF();
			for (int link = getFirstVisibleLink(); link != -1; link = getNextVisibleLink(link))
			{
				PageRect pageRect = (PageRect) linkRects.elementAt(link);
				Enumeration<?> enumeration = pageRect.rects.elements();
				while (enumeration.hasMoreElements())
				{
					XYRect xyrect = (XYRect) enumeration.nextElement();
					matrix.mapRect(rect, xyrect.getRectF());
					if (rect.contains(x, y))
					{
						return link;
					}
				}
			}
		}
		return -1;
	}

	// Builds the page-to-screen transform. In page view it scales user DPI to device DPI, rotates
	// about the origin, then translates to the page's device rectangle minus the scroll. Rotation
	// moves content into negative coordinates, so the translation adds the rectangle's width or
	// height: at 90 degrees a point (x, y) becomes (-y, x), and adding rect.x + rect.width brings
	// the page's far edge back to its right side.
	private Matrix getMatrix(int pageNum)
	{
		XYRect rect = rs.rc.getDevRect(pageNum);
		Matrix matrix = new Matrix();
		if (isReadingView())
		{
			// Reading view uses page coordinates unscaled and unrotated, offset only by the page
			// position and scroll.
			matrix.postTranslate(rect.x - rs.scroll.x, rect.y - rs.scroll.y);
		}
		else
		{
			matrix.postScale((float) (rs.rc.hDevDPI) / rs.rc.hUserDPI, (float) (rs.rc.vDevDPI) / rs.rc.vUserDPI);
			matrix.postRotate(rs.rotation);
			if (rs.rotation == 0)
			{
				matrix.postTranslate(rect.x - rs.scroll.x, rect.y - rs.scroll.y);
			}
			else if (rs.rotation == 90)
			{
				matrix.postTranslate(rect.x + rect.width - rs.scroll.x, rect.y - rs.scroll.y);
			}
			else if (rs.rotation == 180)
			{
				matrix.postTranslate(rect.x + rect.width - rs.scroll.x, rect.y + rect.height - rs.scroll.y);
			}
			else if (rs.rotation == 270)
			{
				matrix.postTranslate(rect.x - rs.scroll.x, rect.y + rect.height - rs.scroll.y);
			}
		}
		return matrix;
	}

	// Turns a pinch scale into a level relative to the level at gesture start. Reading mode snaps
	// to the nearest reading level, the first one winning ties (reference 100, scale 1.5 gives
	// 150; between 125 and 175 it picks 125). Page mode clamps between the whole-page level and
	// the last zoom level.
	private int getMultitouchViewLevel(int refViewLevel, float scale)
	{
		int viewLevel = (int) (refViewLevel * scale);
		if (rs.readMode)
		{
			int minDiff = Integer.MAX_VALUE;
			int bestLevel = rs.readingLevel;
			for (int i = 0; i < rs.readingLevels.length; i++)
			{
				int diff = Math.abs(rs.readingLevels[i] - viewLevel);
				if (diff < minDiff)
				{
					minDiff = diff;
					bestLevel = rs.readingLevels[i];
				}
			}
			viewLevel = bestLevel;
		}
		else
		{
			int minZoomRatio = rs.rc.calcWholePageZoomLevel();
			int maxZoomRatio = rs.zoomLevels[rs.zoomLevels.length - 1];
			if (viewLevel < minZoomRatio)
			{
				viewLevel = minZoomRatio;
			}
			else if (viewLevel > maxZoomRatio)
			{
				viewLevel = maxZoomRatio;
			}
		}
		return viewLevel;
	}

	// Returns the next level up or down from refViewLevel (-1 means the current level), or -1 when
	// there is none, which updateToolbar uses to disable a button. The list must be ascending.
	// Zooming in starts at index 1 so the lowest entry is never chosen; zooming out to index 0 in
	// page mode returns 0, the code onDraw treats as whole page. With {50, 100, 300} at 100, in
	// gives 300 and out gives 0.
	private int getNewViewLevel(int refViewLevel, boolean zoomIn)
	{
		int[] sortedPercents;
		int viewLevel;
		if (rs.readMode)
		{
			sortedPercents = rs.readingLevels;
			viewLevel = refViewLevel == -1 ? rs.readingLevel : refViewLevel;
		}
		else
		{
			sortedPercents = getSortedZoomPercents();
			viewLevel = refViewLevel == -1 ? rs.zoomLevel : refViewLevel;
		}
		if (zoomIn)
		{
			for (int i = 1; i < sortedPercents.length; i++)
			{
				if (sortedPercents[i] > viewLevel)
				{
					return sortedPercents[i];
				}
			}
		}
		else
		{
			for (int i = sortedPercents.length - 2; i >= 0; i--)
			{
				if (sortedPercents[i] < viewLevel)
				{
					return !rs.readMode && i == 0 ? 0 : sortedPercents[i];
				}
			}
		}
		return -1;
	}

	// Next visible link after refLink in index order, used to walk visible links; -1 in gives -1
	// out, which ends that walk.
	private int getNextVisibleLink(int refLink)
	{
		if (haveLinks() && (refLink != -1))
		{
			int numLinks = linkRects.size();
			for (int index = refLink + 1; index < numLinks; index++)
			{
				if (isLinkVisible(index))
				{
					return index;
				}
			}
		}
		return -1;
	}

	// Chooses the visible link whose first rectangle lies nearest in the given direction,
	// comparing x for left/right and y for up/down in page coordinates. Only strictly positive
	// distances count, so a link at the same coordinate is never picked.
	private int getNextVisibleLink(int refIndex, int dir)
	{
		if (haveLinks())
		{
			int refPos;
			if (refIndex == -1)
			{
				// With no current link the search starts from the far side: left or up picks the
				// link with the largest coordinate, right or down the smallest. Half of MAX_VALUE
				// keeps refPos - newPos from overflowing for negative positions.
				refPos = ((dir == DIR_LEFT) || (dir == DIR_UP)) ? Integer.MAX_VALUE / 2 : 0;
			}
			else
			{
				PageRect pageRect = (PageRect) linkRects.elementAt(refIndex);
				XYRect xyrect = (XYRect) pageRect.rects.elementAt(0);
				refPos = (dir == DIR_LEFT) || (dir == DIR_RIGHT) ? xyrect.x : xyrect.y;
			}
			int newIndex = -1;
			int minDelta = Integer.MAX_VALUE;
			int numLinks = linkRects.size();
			for (int index = 0; index < numLinks; index++)
			{
				if (isLinkVisible(index))
				{
					PageRect pageRect = (PageRect) linkRects.elementAt(index);
					XYRect r2 = (XYRect) pageRect.rects.elementAt(0);
					int newPos;
					int delta;
					if (dir == DIR_LEFT)
					{
						newPos = r2.x;
						delta = refPos - newPos;
					}
					else if (dir == DIR_UP)
					{
						newPos = r2.y;
						delta = refPos - newPos;
					}
					else if (dir == DIR_RIGHT)
					{
						newPos = r2.x;
						delta = newPos - refPos;
					}
					else
					{
						newPos = r2.y;
						delta = newPos - refPos;
					}
					if ((delta > 0) && (delta < minDelta))
					{
						minDelta = delta;
						newIndex = index;
					}
				}
			}
			return newIndex;
		}
		return -1;
	}

	// Converts a screen point to page coordinates through the inverted page matrix, rounding to
	// whole units.
	private Point getPagePoint(int pageNum, float x, float y)
	{
		float[] points = new float[]{x, y};
		Matrix origMatrix = getMatrix(pageNum);
		Matrix invertMatrix = new Matrix();
		origMatrix.invert(invertMatrix);
		invertMatrix.mapPoints(points);
		return new Point(Math.round(points[0]), Math.round(points[1]));
	}

	private Point getPagePoint(int pageNum, MotionEvent event)
	{
		return getPagePoint(pageNum, event.getX(), event.getY());
	}

	// Converts a page point to screen coordinates, rounded; the inverse of getPagePoint.
	private Point getScreenPoint(int pageNum, float x, float y)
	{
		float[] points = new float[]{x, y};
		Matrix matrix = getMatrix(pageNum);
		matrix.mapPoints(points);
		return new Point(Math.round(points[0]), Math.round(points[1]));
	}

	// Builds the ascending list of page-mode zoom steps: whole page first, fit width only when
	// more than 200 above it, then the configured levels from index 1 that are more than 200 above
	// fit width. Whole page 400 and fit width 550 leave out 550 and set the threshold to 750, so
	// levels {500, 1000, 2000} add only 1000 and 2000.
	private int[] getSortedZoomPercents()
	{
		Vector<Object> _percents = new Vector<Object>();
		int wholePage = rs.rc.calcWholePageZoomLevel();
		int fitWidth = rs.rc.calcFitWidthZoomLevel();
		_percents.addElement(wholePage);
		if (fitWidth > wholePage + 200)
		{
			_percents.addElement(fitWidth);
		}
		int threshold = fitWidth + 200;
		for (int index = 1; index < rs.zoomLevels.length; index++)
		{
			if (rs.zoomLevels[index] > threshold)
			{
				_percents.addElement(rs.zoomLevels[index]);
			}
		}
		int[] percents = new int[_percents.size()];
		for (int i = 0; i < percents.length; i++)
		{
			percents[i] = (Integer) _percents.elementAt(i);
		}
		return percents;
	}

	// Opens the link's string as a URI with a browsable view intent; the null component lets the
	// system choose the handling app.
	private void goToLink(int index)
	{
		PageRect pageRect = (PageRect) linkRects.elementAt(index);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageRect.str));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		ctx.startActivity(intent);
	}

	private boolean haveLinks()
	{
		return linkRects != null;
	}

	// The find field's window token identifies the window whose soft keyboard is hidden.
	private void hideVirtualKeyboard()
	{
		if (findbar != null)
		{
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
			{
				imm.hideSoftInputFromWindow(findbar.findControl.getWindowToken(), 0);
			}
		}
	}

	// True when any rectangle of the link, mapped to the screen, overlaps the client area.
	// intersect shrinks clientRect only when it returns true, and the method returns at once then.
	private boolean isLinkVisible(int index)
	{
		if ((rs.rc == null) || !haveLinks() || (index == -1))
		{
			return false;
		}
		RectF clientRect = new RectF(0, 0, getClientWidth(), getClientHeight());
		Matrix matrix = getMatrix(rs.pageNum);
		RectF rectF = new RectF();
		PageRect pageRect = (PageRect) linkRects.elementAt(index);
		Enumeration<?> enumeration = pageRect.rects.elements();
		while (enumeration.hasMoreElements())
		{
			XYRect xyrect = (XYRect) enumeration.nextElement();
			matrix.mapRect(rectF, xyrect.getRectF());
			if (clientRect.intersect(rectF))
			{
				return true;
			}
		}
		return false;
	}

	private boolean isPinchZoomSupported()
	{
		return false;
	}

	private boolean isTraditionalZoomSupported()
	{
		return true;
	}

	// Moves the selection cursor by a screen-pixel delta, so the direction follows the screen even
	// on a rotated page, then converts back to page coordinates and clamps to the page. For
	// rotations of 90 and 270 the page width and height are compared swapped.
	private void moveSelectCursor(int dx, int dy)
	{
		Point pt = getScreenPoint(rs.pageNum, selectTextRect.right, selectTextRect.bottom);
		pt.x = pt.x + dx;
		pt.y = pt.y + dy;
		Point pagePt = getPagePoint(rs.pageNum, pt.x, pt.y);
		XYRect rect = rs.rc.getUserRect(rs.pageNum, false);
		if (pagePt.x < 0)
		{
			pagePt.x = 0;
		}
		if (pagePt.y < 0)
		{
			pagePt.y = 0;
		}
		if ((rs.rotation == 0) || (rs.rotation == 180))
		{
			if (pagePt.x > rect.width)
			{
				pagePt.x = rect.width;
			}
			if (pagePt.y > rect.height)
			{
				pagePt.y = rect.height;
			}
		}
		else
		{
			if (pagePt.x > rect.height)
			{
				pagePt.x = rect.height;
			}
			if (pagePt.y > rect.width)
			{
				pagePt.y = rect.width;
			}
		}
		selectTextRect.right = pagePt.x;
		selectTextRect.bottom = pagePt.y;
		// If the moved point leaves the client area the view scrolls by the same delta to follow
		// it; validate then clamps that scroll.
		if ((pt.x < 0) || (pt.x > getClientWidth()))
		{
			rs.scroll.x += dx;
		}
		if ((pt.y < 0) || (pt.y > getClientHeight()))
		{
			rs.scroll.y += dy;
		}
		validate();
		invalidate();
	}

	// Registers only once; sensorInitial makes the next reading the baseline that later tilts are
	// measured against.
	private void startSensing()
	{
		if (sensorManager == null)
		{
			sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_UI);
			sensorInitial = true;
		}
	}

	private void stopSensing()
	{
		if (sensorManager != null)
		{
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	// Uses the on-screen page-number view when one is set, hiding it 3000 ms after the latest
	// update; removing pending messages first restarts that timer. Otherwise a toast shows the
	// page string with %1 and %2 replaced by page number and page count.
	private void updatePageToast(int pageNum)
	{
		if (pageNumCtrl != null)
		{
			pageNumCtrl.setText(Integer.toString(pageNum) + "/" + Integer.toString(getNumPages()));
			pageNumCtrl.setVisibility(View.VISIBLE);
			pnch.removeMessages(1);
			pnch.sendEmptyMessageDelayed(1, 3000);
		}
		else if (pageToast != null)
		{
			String msg = null;
			if (0 == 0)
			{
				msg = res.getString(ResourceHelper.getStringId("cer_misc_page"));
				msg = Utils.replace(msg, "%1", Integer.toString(pageNum));
				msg = Utils.replace(msg, "%2", Integer.toString(getNumPages()));
			}
			pageToast.setText(msg);
			pageToast.show();
		}
	}

	// Enables each zoom button only when getNewViewLevel finds a further level that way.
	private void updateToolbar()
	{
		toolbar.zoomControls.setIsZoomInEnabled(getNewViewLevel(-1, true) != -1);
		toolbar.zoomControls.setIsZoomOutEnabled(getNewViewLevel(-1, false) != -1);
	}

	// Clamps the scroll offset. Horizontally it stays within 0 and the scroll range minus client
	// width. In continuous mode the vertical limits are 0 and range minus client height; in
	// single-page mode they cover only the current page plus padding.
	private void validate()
	{
		XYPoint range = rs.rc.getScrollRange();
		int maxHorzScroll = Math.max(0, range.x - getClientWidth());
		int minVertScroll;
		int maxVertScroll;
		if (rs.continuousMode)
		{
			minVertScroll = 0;
			maxVertScroll = Math.max(0, range.y - getClientHeight());
		}
		else
		{
			int clientHeight = getClientHeight();
			int pagePad = rs.rc.getPagePad();
			XYRect rect = rs.rc.getDevRect(rs.pageNum);
			// A page shorter than the client is locked at a centred position, which can be
			// negative: client 800, page at y 1000 with height 600 gives 900 for both limits, so
			// the page sits 100 px from the top.
			if (rect.height <= clientHeight)
			{
				minVertScroll = rect.y - ((clientHeight - rect.height) / 2);
				maxVertScroll = minVertScroll;
			}
			else
			{
				minVertScroll = rect.y - pagePad;
				maxVertScroll = Math.max(0, rect.y + rect.height + pagePad - getClientHeight());
			}
		}
		if (rs.scroll.x < 0)
		{
			rs.scroll.x = 0;
		}
		else if (rs.scroll.x > maxHorzScroll)
		{
			rs.scroll.x = maxHorzScroll;
		}
		if (rs.scroll.y < minVertScroll)
		{
			rs.scroll.y = minVertScroll;
		}
		else if (rs.scroll.y > maxVertScroll)
		{
			rs.scroll.y = maxVertScroll;
		}
	}

	// Links are fetched only once the current page is marked blocked; until then linkRects stays
	// null and link features are inactive.
	public void calcLinks()
	{
		if (rs.pageBlocked)
		{
			linkRects = rs.pdfRender.getLinkRects(rs.readMode, rs.pageNum);
		}
	}

	// Switches to the given mode and level, relays out, and restores a scroll position. preScroll
	// is an offset from the page's top-left corner; postScroll is a screen point whose page
	// position should end up in the centre of the client area. Without either, reading mode keeps
	// the page's top or bottom edge at the same screen height, and a mode switch scrolls to the
	// page top.
	public void calcView(boolean readMode, int viewLevel, XYPoint preScroll, XYPoint postScroll)
	{
		try
		{
			boolean origReadMode = rs.readMode;
			rs.readMode = readMode;
			if (rs.readMode)
			{
				rs.readingLevel = viewLevel;
			}
			else
			{
				rs.zoomLevel = viewLevel;
			}
			rs.rc.reset(true);
			PointF pctScroll = null;
			Integer pixelScroll = null;
			// Measured before the new layout is calculated: a positive pixelScroll is the page
			// top's screen offset, a negative one the distance from the page bottom to the client
			// bottom. Client height 800 with the top off-screen and the bottom at 500 gives -300.
			if ((preScroll == null) && rs.readMode)
			{
				if (origReadMode)
				{
					XYRect rect = rs.rc.getDevRect(rs.pageNum);
					int top1 = rect.y - rs.scroll.y;
					int bot1 = rect.y + rect.height - rs.scroll.y;
					int clientHeight = getClientHeight();
					if ((top1 >= 0) && (top1 < clientHeight))
					{
						pixelScroll = new Integer(top1);
					}
					else if ((bot1 >= 0) && (bot1 < clientHeight))
					{
						pixelScroll = new Integer(-(clientHeight - bot1));
					}
				}
			}
			else if ((preScroll == null) && !origReadMode)
			{
				if ((rs.rc.hDevDPI != 0) && (postScroll != null))
				{
					XYRect rect = rs.rc.getDevRect(rs.pageNum);
					// Fraction of the page under postScroll, e.g. point (240, 400), scroll (0,
					// 1000) and page at (0, 800) sized 480x600 give (0.5, 1.0); requires a
					// non-zero device DPI.
					pctScroll = new PointF((float) (postScroll.x + rs.scroll.x - rect.x) / rect.width, (float) (postScroll.y + rs.scroll.y - rect.y) / rect.height);
				}
			}
			if (rs.readMode)
			{
				rs.rc.calcReflow(rs.readingLevel, rs.pageNum, getClientWidth(), rs.pageBlocked);
			}
			else
			{
				rs.rc.calcPage(rs.zoomLevel, rs.pageNum);
			}
			XYPoint range = rs.rc.getScrollRange();
			int clientHeight1 = getHeight();
			int clientWidth1 = getWidth();
			// A scrollbar is needed when the range exceeds the full view size; if only one is
			// needed, the other may be too because the first takes space, e.g. horizontal needed
			// and the height exceeds view height minus bar size.
			rs.horzScroll = range.x > clientWidth1;
			rs.vertScroll = range.y > clientHeight1;
			if (rs.horzScroll != rs.vertScroll)
			{
				if (rs.horzScroll && (range.y > clientHeight1 - getScrollbarWH()))
				{
					rs.vertScroll = true;
				}
				else if (rs.vertScroll && (range.x > clientWidth1 - getScrollbarWH()))
				{
					rs.horzScroll = true;
				}
			}
			XYRect rect = rs.rc.getDevRect(rs.pageNum);
			if (preScroll != null)
			{
				rs.scroll.x = rect.x + preScroll.x;
				rs.scroll.y = rect.y + preScroll.y;
			}
			else if (rs.readMode)
			{
				if (pixelScroll != null)
				{
					int sy = pixelScroll.intValue();
					if (sy >= 0)
					{
						rs.scroll.y = rect.y - sy;
					}
					else
					{
						// Puts the page bottom back at the same distance from the client bottom:
						// with -300 it lands at screen y 500 of 800.
						rs.scroll.y = rect.y + rect.height - sy - getClientHeight();
					}
				}
				else if (!origReadMode)
				{
					rs.scroll.x = 0;
					rs.scroll.y = rect.y - rs.rc.getPagePad();
				}
			}
			else if (pctScroll != null)
			{
				// Centres the remembered fraction of the page, so the point under postScroll moves
				// to the client centre rather than staying under it.
				rs.scroll.x = (int) (rect.x + pctScroll.x * rect.width - (getClientWidth() / 2));
				rs.scroll.y = (int) (rect.y + pctScroll.y * rect.height - (getClientHeight() / 2));
			}
			else if (origReadMode)
			{
				rs.scroll.x = 0;
				rs.scroll.y = rect.y - rs.rc.getPagePad();
			}
			if (isFindbarVisible() && (findManager.getNumHits() > 0))
			{
				// Hit rectangles depend on the reflowed layout, so they are recomputed in reading
				// mode or on a mode change and the view is moved to the current hit.
				if (rs.readMode || (origReadMode != rs.readMode))
				{
					String findStr = findbar.findControl.getText().toString();
					if ((findStr != null) && (findStr.length() > 0))
					{
						findManager.calcHitRects(findbar.findControl.getText().toString());
						ensureVisible(findManager.getHitRect(findManager.getHitIndex()), false);
					}
				}
			}
			if ((linkRects == null) || rs.readMode || (origReadMode != rs.readMode))
			{
				calcLinks();
			}
			validate();
		}
		catch (Exception e)
		{
		}
		updateToolbar();
	}

	public boolean canSave()
	{
		return (rs != null) && (rs.tempFile != null) && (rs.uri != null);
	}

	// postInvalidate can be called from any thread, unlike invalidate.
	public void cancelSelectText(boolean invalidate)
	{
		if (selectTextMode != STM_NONE)
		{
			selectTextMode = STM_NONE;
			if (invalidate)
			{
				postInvalidate();
			}
		}
	}

	public void closeDoc(boolean finishActivity)
	{
		if (loadDocThread != null)
		{
			// The flag tells the loader to stop; join waits for it so the renderer is not closed
			// while still loading.
			rs.docCancelled = true;
			try
			{
				loadDocThread.join();
			}
			catch (InterruptedException e)
			{
			}
			catch (NullPointerException e)
			{
			}
		}
		stopSensing();
		if (pageToast != null)
		{
			pageToast.cancel();
		}
		// Must run before the render context is reset, since saveRecent reads the page rectangle
		// and scroll from it.
		saveRecent();
		if (rs != null)
		{
			if (rs.rc != null)
			{
				rs.rc.reset(true);
				rs.rc.recycle();
			}
			if (rs.pdfRender != null)
			{
				rs.pdfRender.close();
				rs.pdfRender = null;
			}
			if (rs.tempFile != null)
			{
				// The temp file is kept only when it is where the document was saved, matched
				// case-insensitively.
				boolean keep = (rs.savedPathName != null) && rs.savedPathName.equalsIgnoreCase(rs.tempFile.getPath());
				if (!keep)
				{
					try
					{
						rs.tempFile.delete();
						rs.tempFile = null;
					}
					catch (SecurityException e)
					{
					}
				}
			}
			if (rs.ph != null)
			{
				rs.ph.close();
				rs.ph = null;
			}
			rs.docLoaded = false;
		}
		if (0 != 0)
		{
			System.exit(0);
		}
	}

	// The framework's scrollbars use these: extent is the client size, offset the scroll and range
	// the layout size, 0 until a document is loaded.
	@Override
	protected int computeHorizontalScrollExtent()
	{
		return getClientWidth();
	}

	@Override
	protected int computeHorizontalScrollOffset()
	{
		return rs.scroll.x;
	}

	@Override
	protected int computeHorizontalScrollRange()
	{
		if (rs.docLoaded)
		{
			return rs.rc.getScrollRange().x;
		}
		return 0;
	}

	@Override
	protected int computeVerticalScrollExtent()
	{
		return getClientHeight();
	}

	@Override
	protected int computeVerticalScrollOffset()
	{
		return rs.scroll.y;
	}

	@Override
	protected int computeVerticalScrollRange()
	{
		if (rs.docLoaded)
		{
			return rs.rc.getScrollRange().y;
		}
		return 0;
	}

	public void doSave()
	{
		ExtMenuItemAction action = new ExtMenuItemAction(ctx);
		action.processSave(rs.uri, rs.docTitle);
	}

	// Stops any fling, then animates the view so the first rectangle of the target lands in the
	// client centre. With highlightOnly on a text-only page the page is reloaded through gotoPage
	// instead of just repainted.
	public void ensureVisible(PageRect pageRect, boolean highlightOnly)
	{
		flingManager.stop();
		if (pageRect != null)
		{
			XYRect r1 = (XYRect) pageRect.rects.elementAt(0);
			RectF rectF = new RectF();
			Matrix matrix = getMatrix(rs.pageNum);
			matrix.mapRect(rectF, r1.getRectF());
			int dx = (getClientWidth() / 2) - (int) rectF.centerX();
			int dy = (getClientHeight() / 2) - (int) rectF.centerY();
			if ((dx != 0) || (dy != 0))
			{
				flingManager.start(dx, dy, 1000);
			}
			if (highlightOnly && rs.pdfRender.isTextOnly(rs.pageNum))
			{
				gotoPage(rs.pageNum, null, false, false);
			}
			else
			{
				postInvalidate();
			}
		}
	}

	public FindManager getFindManager()
	{
		return findManager;
	}

	public Findbar getFindbar()
	{
		return findbar;
	}

	public int getNumPages()
	{
		return rs.getNumPages();
	}

	// Message drawn over the page, in priority order: blank page, page load error, then page not
	// available in reading mode; null when none applies.
	public String getPageMsg()
	{
		if (rs.docLoaded)
		{
			if (rs.pdfRender.isPageBlank(rs.pageNum))
				return res.getString(ResourceHelper.getStringId("cer_msg_blank_page"));
			else if (rs.pdfRender.isPageError(rs.pageNum))
				return res.getString(ResourceHelper.getStringId("cer_msg_err_loading_page"));
			else if (rs.readMode && rs.pdfRender.getDrawWithBitmap(rs.pageNum))
				return res.getString(ResourceHelper.getStringId("cer_msg_no_read_mode"));
		}
		return null;
	}

	public int getPageNum()
	{
		return rs.pageNum;
	}

	public RenderState getRenderState()
	{
		return rs;
	}

	// The vertical scrollbar width serves as the size of both bars.
	public int getScrollbarWH()
	{
		return getVerticalScrollbarWidth();
	}

	public Toolbar getToolbar()
	{
		return toolbar;
	}

	// On a real page change, drops the selection, the search unless keepFind, links and the page
	// flags, then shows the page number. ensurePageVisible replaces devRef with minus the padding
	// so the page's corner and padding come into view. Then relays out at the current level, shows
	// indeterminate progress on the owning RenderScreen if enabled, and asks the renderer to load
	// the page.
	public void gotoPage(int pageNum, XYPoint devRef, boolean ensurePageVisible, boolean keepFind)
	{
		if (rs.pageNum != pageNum)
		{
			cancelSelectText(false);
			if (!keepFind)
			{
				findManager.stop();
			}
			activeLink = -1;
			activeLinkPressed = false;
			linkRects = null;
			rs.pageBlocked = false;
			rs.pageOptimized = false;
			rs.pageNum = pageNum;
			updatePageToast(pageNum);
		}
		if (ensurePageVisible)
		{
			int pagePad = rs.rc.getPagePad();
			devRef = new XYPoint(-pagePad, -pagePad);
		}
		calcView(rs.readMode, rs.readMode ? rs.readingLevel : rs.zoomLevel, devRef, null);
		RenderScreen renderScreen = (RenderScreen) ctx;
		if (renderScreen.isIndeterminateProgressEnabled()) 
		{
			renderScreen.setProgressBarIndeterminateVisibility(true);
		}	
		rs.pdfRender.loadPdfPage(pageNum, rs.rc.hUserDPI, rs.rc.vUserDPI, keepFind, rs.readMode);
		postInvalidate();
	}

	// Must run before anything else; docPending makes the first onDraw start loadDoc.
	public void initView(Uri uri, String title, String path, String password, File tempFile, boolean readMode)
	{
		rs = new RenderState(readMode);
		rs.uri = uri;
		rs.docTitle = title;
		rs.pathName = path;
		rs.password = password;
		rs.tempFile = tempFile;
		rs.docPending = true;
		PDFHandler handler = new PDFHandler(this, rs);
		rs.ph = handler;
	}

	public boolean isFindbarVisible()
	{
		return (findbar != null) && (findbar.getVisibility() == View.VISIBLE);
	}

	public boolean isReadingView()
	{
		return rs.readMode;
	}

	// Loads the document on a new thread unless closeDoc has cancelled it. Each known failure maps
	// to a message id that the finally block reports through the handler; an encrypted file
	// instead asks for a password when isPremierVersion allows it.
	public void loadDoc(final String path, final String password)
	{
		if (!rs.docCancelled)
		{
			loadDocThread = new Thread()
			{
				@Override
				public void run()
				{
					int msgId = -1;
					rs.docError = false;
					Integer docError = new Integer(0);
					try
					{
						rs.ph.pdfUpdate(2, 0);
						int memClass = 16;
						ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
						try
						{
							// getMemoryClass is looked up by reflection; if that fails the default
							// of 16 stays.
							memClass = (Integer) am.getClass().getMethod("getMemoryClass").invoke(am);
						}
						catch (Exception e)
						{}
						int limit = memClass * 1000000 / 4;
						rs.pdfRender = new CpdfRender(rs.rgxFontDict, 0, true);
						rs.pdfRender.loadFile(path, password, rs.ph);
					}
					catch (BadCatalogException e)
					{
						msgId = ResourceHelper.getStringId("cer_err_bad_catalog");
					}
					catch (DamagedException e)
					{
						msgId = ResourceHelper.getStringId("cer_err_damaged_file");
					}
					catch (EncryptedException e)
					{
						boolean enabled = ((RenderScreen) ctx).isPremierVersion();
						if (enabled)
						{
							// ask for the password instead of reporting an error
							rs.ph.pdfUpdate(4, 0);
						}
						else msgId = ResourceHelper.getStringId("cer_err_password_not_supported");
					}
					catch (OpenFileException e)
					{
						msgId = ResourceHelper.getStringId("cer_err_open_file");
					}
					catch (OutOfMemoryError e)
					{
						msgId = ResourceHelper.getStringId("cer_err_out_of_memory");
					}
					catch (Exception e)
					{
						// A generic failure is reported only when the renderer was already
						// created.
						if (rs.pdfRender != null) msgId = ResourceHelper.getStringId("cer_err_open_unknown");
					}
					finally
					{
						// Clearing the field here tells closeDoc there is no thread left to join.
						loadDocThread = null;
						if (msgId != -1)
						{
							rs.ph.pdfUpdate(1, msgId);
						}
					}
				}
			};
			loadDocThread.start();
		}
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy)
	{
	}

	// Draws loaded pages and overlays, or a black screen that also starts the pending load. A size
	// or rotation change against the render context's bitmap rebuilds the context, keeping
	// whole-page or fit-width choices (fit width is recomputed because it depends on width) and
	// recentring the current page if another one became most visible. The selection is dropped
	// because its screen geometry changed.
	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth();
		int height = getHeight();
		if (rs.docLoaded)
		{
			if (rs.pdfRender != null)
			{
				if ((rs.rc != null) && (rs.rc.bm != null))
				{
					if (((rs.rc.bm.getWidth() != width) || (rs.rc.bm.getHeight() != height) || (rs.rc.getRotation() != rs.rotation)))
					{
						boolean wholePage = !rs.readMode && (rs.zoomLevel == 0);
						boolean fitWidth = !rs.readMode && (rs.zoomLevel == rs.rc.calcFitWidthZoomLevel());
						rs.rc.recycle();
						rs.rc = new RenderContext(rs.ph, rs.pdfRender, width, height, getScrollbarWH(), rs.rotation, rs.continuousMode);
						int viewLevel = rs.readMode ? rs.readingLevel : wholePage ? 0 : fitWidth ? rs.rc.calcFitWidthZoomLevel() : rs.zoomLevel;
						calcView(rs.readMode, viewLevel, null, null);
						int visiblePage = rs.rc.getMostVisiblePage(null);
						if (visiblePage != rs.pageNum)
						{
							XYRect rect = rs.rc.getDevRect(rs.pageNum);
							rs.scroll.y = rect.y + (rect.height / 2) - (height / 2);
							validate();
							rs.rc.updateScroll(rs.scroll);
						}
						selectTextMode = STM_NONE;
					}
				}
			}
			// Overlays are drawn after the pages in this order, so the selection cursor ends up on
			// top.
			rs.rc.drawPages(canvas, rs.scroll, getPageMsg());
			drawFindResults(canvas);
			drawLink(canvas, activeLink, activeLinkPressed);
			drawSelectedText(canvas);
			drawSelectCursor(canvas);
		}
		else
		{
			Paint paint = new Paint();
			paint.setColor(0xFF000000);
			Rect rect = new Rect(0, 0, width, height);
			canvas.drawRect(rect, paint);
			// The first draw after initView starts loading, so loading begins only once the view
			// is on screen.
			if (rs.docPending)
			{
				rs.docPending = false;
				loadDoc(rs.pathName, rs.password);
			}
			else if (rs.docError)
			{
				String msg = res.getString(ResourceHelper.getStringId("cer_msg_err_loading_file"));
				Utils.drawMsg(canvas, rect, msg);
			}
		}
	}

	// Back closes the document but is left unhandled, so the activity still gets it. D-pad keys
	// move the selection cursor in the trackball modes; otherwise they move the link highlight, or
	// scroll a tenth of the client and sync the current page when no link lies that way. Enter
	// only marks the link as pressed; onKeyUp opens it.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean keyHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			closeDoc(true);
		}
		else if (rs.docLoaded)
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if ((selectTextMode == STM_TRACKBALL_POSITIONING) || (selectTextMode == STM_TRACKBALL_SELECTING))
				{
					moveSelectCursor(-Math.max(event.getRepeatCount(), SELECT_MIN_MOVE_AMOUNT), 0);
				}
				else
				{
					if (!activateLinkOnNonTouchEvent(-1, 0))
					{
						scrollDelta(-getClientWidth() / SCROLL_DIVISOR, 0, false);
						syncVisiblePage();
					}
				}
				keyHandled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if ((selectTextMode == STM_TRACKBALL_POSITIONING) || (selectTextMode == STM_TRACKBALL_SELECTING))
				{
					moveSelectCursor(Math.max(event.getRepeatCount(), SELECT_MIN_MOVE_AMOUNT), 0);
				}
				else
				{
					if (!activateLinkOnNonTouchEvent(1, 0))
					{
						scrollDelta(getClientWidth() / SCROLL_DIVISOR, 0, false);
						syncVisiblePage();
					}
				}
				keyHandled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if ((selectTextMode == STM_TRACKBALL_POSITIONING) || (selectTextMode == STM_TRACKBALL_SELECTING))
				{
					clickSelectCursor();
				}
				else
				{
					if (activeLink != -1)
					{
						activeLinkPressed = true;
						invalidate();
					}
				}
				keyHandled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if ((selectTextMode == STM_TRACKBALL_POSITIONING) || (selectTextMode == STM_TRACKBALL_SELECTING))
				{
					moveSelectCursor(0, Math.max(event.getRepeatCount(), SELECT_MIN_MOVE_AMOUNT));
				}
				else
				{
					if (!activateLinkOnNonTouchEvent(0, 1))
					{
						scrollDelta(0, getClientHeight() / SCROLL_DIVISOR, false);
						syncVisiblePage();
					}
				}
				keyHandled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if ((selectTextMode == STM_TRACKBALL_POSITIONING) || (selectTextMode == STM_TRACKBALL_SELECTING))
				{
					moveSelectCursor(0, -Math.max(event.getRepeatCount(), SELECT_MIN_MOVE_AMOUNT));
				}
				else
				{
					if (!activateLinkOnNonTouchEvent(0, -1))
					{
						scrollDelta(0, -getClientHeight() / SCROLL_DIVISOR, false);
						syncVisiblePage();
					}
				}
				keyHandled = true;
				break;
			}
		}
		if (!keyHandled)
		{
			keyHandled = super.onKeyDown(keyCode, event);
		}
		return keyHandled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KEYCODE_MAGIC)
		{
			stopSensing();
		}
		// Opening a link on key release pairs with the pressed look set on key down.
		if (activeLink != -1)
		{
			if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
			{
				activeLinkPressed = false;
				invalidate();
				goToLink(activeLink);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	// Scrolls by tilt: the first reading is the baseline, and at most once per interval a tilt
	// beyond the threshold starts a fling along the dominant axis. Horizontal needs more than 1.25
	// times the vertical amount: differences 2.0 and 0.5 give dx 120 and dy 30, so a horizontal
	// fling at -500. The x direction is negated, y is not.
	@Override
	public void onSensorChanged(int sensor, float[] values)
	{
		if (sensorManager != null)
		{
			if (sensor == SensorManager.SENSOR_ACCELEROMETER)
			{
				if (sensorInitial)
				{
					sensorInitialX = values[SensorManager.DATA_X];
					sensorInitialY = values[SensorManager.DATA_Y];
					sensorInitial = false;
				}
				sensorX = values[SensorManager.DATA_X];
				sensorY = values[SensorManager.DATA_Y];
			}
			long currentTimeMillis = SystemClock.uptimeMillis();
			if (currentTimeMillis - sensorLastGestureTime > SENSOR_INTERVAL)
			{
				sensorLastGestureTime = 0;
				if ((Math.abs(sensorX - sensorInitialX) > SENSOR_THRESHLD) || (Math.abs(sensorY - sensorInitialY) > SENSOR_THRESHLD))
				{
					int dx = (int) ((sensorX - sensorInitialX) * SENSOR_EXPAND);
					int dy = (int) ((sensorY - sensorInitialY) * SENSOR_EXPAND);
					if (Math.abs(dx) > Math.abs(dy) * 1.25)
					{
						int sign = dx > 0 ? 1 : -1;
						flingManager.start(-sign * SENSOR_SPEED, 0);
					}
					else
					{
						int sign = dy > 0 ? 1 : -1;
						flingManager.start(0, sign * SENSOR_SPEED);
					}
				}
				sensorLastGestureTime = currentTimeMillis;
			}
		}
	}

	// Routing order: an active selection takes every event, then the multitouch detector, then the
	// gesture detector unless a touch zoom is running. A touch during trackball selection switches
	// to touch selection, restarting the rectangle at the finger.
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if ((rs == null) || !rs.docLoaded)
			return false;
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((selectTextMode == STM_TRACKBALL_POSITIONING) || (selectTextMode == STM_TRACKBALL_SELECTING)))
		{
			selectTextMode = STM_TOUCH_SELECTING;
			invalidate();
		}
		if (selectTextMode == STM_TOUCH_SELECTING)
		{ 
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				Point point = getPagePoint(rs.pageNum, event);
				selectTextRect.left = selectTextRect.right = point.x;
				selectTextRect.top = selectTextRect.bottom = point.y;
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				Point point = getPagePoint(rs.pageNum, event);
				selectTextRect.right = point.x;
				selectTextRect.bottom = point.y;
				invalidate();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				finishSelectText();
			}
			return true;
		}
		//Multitouch gestures
		if (multitouchGestureDetector.onTouchEvent(event))
		{
			return true;
		}
		if (touchZoomMode == TZ_NONE)
		{
			gestureDetector.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Each new touch clears the captured multitouch level so the next gesture takes a
			// fresh start level.
			multitouchOrigLevel = -1;
			toolbar.show(false);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (touchZoomMode == TZ_NONE)
			{}
			if ((0 != 0) && (getAnimation() == null))
			{
				toolbar.show(true);
			}
			// After a fling the page is synced later, once the motion ends.
			if (justFlung)
			{
				justFlung = false;
			}
			else
			{
				syncVisiblePage();
			}
			if (touchZoomMode != TZ_NONE)
			{
				touchZoomMode = TZ_NONE;
				invalidate();
			}
		}
		else if ((event.getAction() == MotionEvent.ACTION_MOVE) && isPinchZoomSupported())
		{
			try
			{
				Method method = event.getClass().getMethod("getPointerCount");
				int pointerCount = (Integer) method.invoke(event);
				if (pointerCount > 1)
				{
					method = event.getClass().getMethod("getX", int.class);
					touchZoomPt0.x = ((Float) method.invoke(event, 0)).intValue();
					touchZoomPt1.x = ((Float) method.invoke(event, 1)).intValue();
					method = event.getClass().getMethod("getY", int.class);
					touchZoomPt0.y = ((Float) method.invoke(event, 0)).intValue();
					touchZoomPt1.y = ((Float) method.invoke(event, 1)).intValue();
					int dist = (int) Math.sqrt(Math.pow(touchZoomPt1.x - touchZoomPt0.x, 2) + Math.pow(touchZoomPt1.y - touchZoomPt0.y, 2));
					if (touchZoomMode == TZ_NONE)
					{
						touchZoomCenterPt = getPagePoint(rs.pageNum, (touchZoomPt0.x + touchZoomPt1.x) / 2, (touchZoomPt0.y + touchZoomPt1.y) / 2);
						touchZoomStartDist = dist;
						if (rs.readMode)
						{
							touchZoomMinLevel = rs.readingLevels[0];
							touchZoomMaxLevel = rs.readingLevels[rs.readingLevels.length - 1];
							touchZoomStartLevel = rs.readingLevel;
						}
						else
						{
							touchZoomMinLevel = rs.rc.calcWholePageZoomLevel();
							touchZoomMaxLevel = rs.zoomLevels[rs.zoomLevels.length - 1];
							if (rs.zoomLevel == 0)
							{
								touchZoomStartLevel = rs.rc.calcWholePageZoomLevel();
							}
							else if (rs.zoomLevel == 1)
							{
								touchZoomStartLevel = rs.rc.calcFitWidthZoomLevel();
							}
							else touchZoomStartLevel = rs.zoomLevel;
						}
						touchZoomMode = TZ_PINCH_ZOOMING;
						toolbar.show(false);
						invalidate();
					}
					else if (touchZoomMode == TZ_PINCH_ZOOMING)
					{
						if (rs.readMode)
						{
							int level = touchZoomStartLevel;
							level = dist * touchZoomStartLevel / touchZoomStartDist;
							int minDiff = Integer.MAX_VALUE;
							int bestLevel = rs.readingLevel;
							for (int i = 0; i < rs.readingLevels.length; i++)
							{
								int diff = Math.abs(rs.readingLevels[i] - level);
								if (diff < minDiff)
								{
									minDiff = diff;
									bestLevel = rs.readingLevels[i];
								}
							}
							if (bestLevel != rs.readingLevel)
							{
								calcView(true, bestLevel, null, null);
								invalidate();
							}
						}
						else
						{
							int level = touchZoomStartLevel;
							level = dist * touchZoomStartLevel / touchZoomStartDist;
							if (level < touchZoomMinLevel)
							{
								level = touchZoomMinLevel;
							}
							else if (level > touchZoomMaxLevel)
							{
								level = touchZoomMaxLevel;
							}
							if (level != rs.zoomLevel)
							{
								Point scrollPt = getScreenPoint(rs.pageNum, touchZoomCenterPt.x, touchZoomCenterPt.y);
								calcView(false, level, null, new XYPoint(scrollPt.x, scrollPt.y));
								invalidate();
							}
						}
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		return true;
	}

	// Integer steps come from the relative trackball motion times its precision. Outside selection
	// it first tries link navigation, then scrolls one twentieth of the smaller client side per
	// step, e.g. 24 px on 480x800.
	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		if (rs.docLoaded)
		{
			int xrel = (int) (event.getX() * event.getXPrecision());
			int yrel = (int) (event.getY() * event.getYPrecision());
			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if ((selectTextMode == STM_TRACKBALL_POSITIONING) || (selectTextMode == STM_TRACKBALL_SELECTING))
				{
					moveSelectCursor(xrel, yrel);
				}
				else
				{
					if (!activateLinkOnNonTouchEvent(event.getX(), event.getY()))
					{
						int delta = Math.min(getClientWidth(), getClientHeight()) / 20;
						scrollDelta(xrel * delta, yrel * delta, false);
						syncVisiblePage();
					}
				}
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if ((selectTextMode == STM_TRACKBALL_POSITIONING) || (selectTextMode == STM_TRACKBALL_SELECTING))
				{
					clickSelectCursor();
					return true;
				}
			}
		}
		return super.onTrackballEvent(event);
	}

	// Zooms only when the current page is still the most visible one; otherwise syncVisiblePage
	// has already changed page and the zoom is dropped. Level 1 stands for fit width and becomes
	// that level here; the zoom is centred on the client centre.
	public void performZoom(int refViewLevel)
	{
		if (syncVisiblePage())
		{
			int viewLevel;
			if (refViewLevel == 1)
			{
				viewLevel = rs.rc.calcFitWidthZoomLevel();
			}
			else
			{ 
				viewLevel = refViewLevel;
			}
			calcView(rs.readMode, viewLevel, null, new XYPoint(getClientWidth() / 2, getClientHeight() / 2));
			invalidate();
		}
	}

	// Keeps the angle in 0..359 for deltas smaller than a full turn, e.g. 270 + 180 = 90. onDraw
	// sees the mismatch with the render context and rebuilds it.
	public void rotate(int delta)
	{
		rs.rotation += delta;
		if (rs.rotation < 0)
		{
			rs.rotation += 360;
		}
		else if (rs.rotation >= 360)
		{
			rs.rotation -= 360;
		}
		invalidate();
	}

	// Records position for recent documents, only when the file is not a temp copy or has been
	// saved under a path. Fit width is stored as 1 so it adapts to the screen when reopened, and
	// the scroll is stored relative to the page corner, the form calcView takes as preScroll.
	public void saveRecent()
	{
		if (RecentDocuments.isSupported(ctx) && (rs != null) && rs.docLoaded && (rs.rc != null))
		{
			if ((rs.tempFile == null) || (rs.savedPathName != null))
			{
				RecentDocuments.RecentDocumentInfo rdi = new RecentDocuments.RecentDocumentInfo();
				if (rs.savedPathName != null)
				{
					rdi.pathName = rs.savedPathName;
				}
				else rdi.pathName = rs.pathName;
				rdi.pageNum = rs.pageNum;
				rdi.readMode = rs.readMode;
				if (rs.readMode)
				{
					rdi.viewLevel = rs.readingLevel;
				}
				else if ((rs.rc != null) && (rs.zoomLevel == rs.rc.calcFitWidthZoomLevel()))
				{
					rdi.viewLevel = 1;
				}
				else rdi.viewLevel = rs.zoomLevel;
				rdi.startLineLoc = -1;
				XYRect rect = rs.rc.getDevRect(rs.pageNum);
				rdi.xScroll = rs.scroll.x - rect.x;
				rdi.yScroll = rs.scroll.y - rect.y;
				rdi.rotation = rs.rotation;
				RecentDocuments.add(ctx, rdi);
			}
		}
	}

	// Scrolls by a delta and returns true only if the offset changed; immediate skips clamping. At
	// an edge in continuous mode it syncs the page; in single-page mode a mostly vertical push
	// flips to the next or previous page, but only more than a second after the last vertical
	// movement, and further scrolls are then ignored for a second.
	public boolean scrollDelta(int deltaX, int deltaY, boolean immediate)
	{
		long now = System.currentTimeMillis();
		if (now < ignoreScrollUntilTime)
		{
			flingManager.stop();
			return false;
		}
		XYPoint origScroll = new XYPoint(rs.scroll);
		rs.scroll.x += deltaX;
		rs.scroll.y += deltaY;
		if (!immediate)
		{
			validate();
		}
		if ((origScroll.x != rs.scroll.x) || (origScroll.y != rs.scroll.y))
		{ 
			postInvalidate();
			int origPageNum = rs.rc.getMostVisiblePage(origScroll);
			int newPageNum = rs.rc.getMostVisiblePage(rs.scroll);
			if (newPageNum != origPageNum)
			{
				updatePageToast(newPageNum);
			}
			if (origScroll.y != rs.scroll.y)
			{
				lastYScrollTime = now;
			}
			return true;
		}
		else
		{
			if (rs.continuousMode)
			{
				syncVisiblePage();
			}
			else
			{ 
				int newPageNum = -1;
				if (now - lastYScrollTime > 1000)
				{
					if (Math.abs(deltaY) > Math.abs(deltaX))
					{
						if ((deltaY >= 0) && (rs.pageNum < getNumPages()))
						{
							newPageNum = rs.pageNum + 1;
						}
						else if ((deltaY < 0) && (rs.pageNum > 1))
						{
							newPageNum = rs.pageNum - 1;
						}
					}
					if (newPageNum != -1)
					{
						gotoPage(newPageNum, null, false, false);
						ignoreScrollUntilTime = now + 1000;
					}
				}
			}
		}
		return false;
	}

	// Wires the find bar. Previous and next stay disabled until the field holds text, checked on
	// each key release. Clicking the field repeats the search, backward with shift, unless the
	// click ends a long press. Enter completes a shown suggestion, otherwise it searches; Back
	// closes the bar.
	public void setFindbar(final Findbar _findbar)
	{
		if (_findbar != null)
		{
			findbar = _findbar;
			findbar.prevControl.setEnabled(false);
			findbar.nextControl.setEnabled(false);
			findbar.findControl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (findbar.isLongClicked())
					{
						findbar.updateLongClicked(false);
					}
					else if (findbar.isShiftPressed())
					{
						if (findbar.prevControl.isEnabled())
						{
							findbar.prevControl.performClick();
						}
					}
					else
					{
						if (findbar.nextControl.isEnabled())
						{
							findbar.nextControl.performClick();
						}
					}
				}
			});
			findbar.findControl.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					findbar.updateLongClicked(true);
					return false;
				}
			});
			findbar.findControl.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
				{
					boolean keyHandled = false;
					findbar.updateShiftPressed(keyEvent.isShiftPressed());
					if (findbar.findControl.isPopupShowing())
					{
						if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
						{
							keyHandled = true;
							findbar.findControl.performCompletion();
							findbar.findControl.dismissDropDown();
						}
					}
					else
					{
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
						{
							if (keyCode == KeyEvent.KEYCODE_ENTER)
							{
								keyHandled = true;
							}
							else if (keyCode == KeyEvent.KEYCODE_BACK)
							{
								findbar.closeControl.performClick();
								return true;
							}
							else if (keyEvent.getUnicodeChar() == '|')
							{
								return true;
							}
						}
						else if (keyEvent.getAction() == KeyEvent.ACTION_UP)
						{
							String findStr = findbar.findControl.getText().toString();
							boolean enabled = (findStr != null) && (findStr.length() > 0);
							findbar.prevControl.setEnabled(enabled);
							findbar.nextControl.setEnabled(enabled);
						}
					}
					if (keyHandled)
					{
						if (keyEvent.isShiftPressed())
						{
							if (findbar.prevControl.isEnabled())
							{
								findbar.prevControl.performClick();
							}
						}
						else
						{
							if (findbar.nextControl.isEnabled())
							{
								findbar.nextControl.performClick();
							}
						}
					}
					return keyHandled;
				}
			});
			findbar.prevControl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Searching needs the page to be blocked; before that the user gets a wait
					// message.
					if (rs.pageBlocked)
					{
						String findStr = findbar.findControl.getText().toString();
						findbar.addRecent(findStr);
						findManager.findPrev(findStr);
						hideVirtualKeyboard();
					}
					else Utils.showWaitPageLoad(ctx);
				}
			});
			findbar.prevControl.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
				{
					boolean keyHandled = false;
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						findbar.closeControl.performClick();
						keyHandled = true;
					}
					return keyHandled;
				}
			});
			findbar.nextControl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (rs.pageBlocked)
					{
						String findStr = findbar.findControl.getText().toString();
						findbar.addRecent(findStr);
						findManager.findNext(findStr);
						hideVirtualKeyboard();
					}
					else Utils.showWaitPageLoad(ctx);
				}
			});
			findbar.nextControl.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
				{
					boolean keyHandled = false;
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						findbar.closeControl.performClick();
						keyHandled = true;
					}
					return keyHandled;
				}
			});
			findbar.closeControl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					findbar.show(false);
					findManager.stop();
					hideVirtualKeyboard();
				}
			});
			findbar.closeControl.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
				{
					boolean keyHandled = false;
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						findbar.closeControl.performClick();
						keyHandled = true;
					}
					return keyHandled;
				}
			});
		}
	}

	// The control starts hidden and is shown by updatePageToast; the handler hides it again.
	public void setPageNumControl(TextView _pagenumctrl)
	{
		if (_pagenumctrl != null)
		{
			_pagenumctrl.setVisibility(View.GONE);
			pageNumCtrl = _pagenumctrl;
			pnch = new PageNumControlHandler();
		}
	}

	// Keeps the level last used by the target mode.
	public void setReadMode(boolean readMode)
	{
		calcView(readMode, readMode ? rs.readingLevel : rs.zoomLevel, null, null);
		invalidate();
	}

	public void setToolbar(Toolbar _toolbar)
	{
		toolbar = _toolbar;
		toolbar.zoomControls.setOnZoomInClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Showing the toolbar on each zoom button press keeps it up while the buttons are
				// used.
				toolbar.show(true);
				zoomIn();
			}
		});
		toolbar.zoomControls.setOnZoomOutClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				toolbar.show(true);
				zoomOut();
			}
		});
	}

	// Puts the selection cursor under the client centre, in page coordinates, and clears the link
	// highlight.
	public void startSelectText()
	{
		selectTextMode = STM_TRACKBALL_POSITIONING;
		Point point = getPagePoint(rs.pageNum, getClientWidth() / 2, getClientHeight() / 2);
		selectTextRect.right = point.x;
		selectTextRect.bottom = point.y;
		activeLink = -1;
		invalidate();
	}

	// In continuous mode, switches the current page to the most visible one and returns false when
	// it had to; callers such as performZoom skip their action then. True means the current page
	// was already right.
	public boolean syncVisiblePage()
	{
		if (rs.continuousMode)
		{
			int newPageNum = rs.rc.getMostVisiblePage(rs.scroll);
			if (newPageNum != getPageNum())
			{
				gotoPage(newPageNum, null, false, false);
				return false;
			}
		}
		return true;
	}

	public void zoomIn()
	{
		int newViewLevel = getNewViewLevel(-1, true);
		if (newViewLevel != -1)
		{
			performZoom(newViewLevel);
		}
	}

	public void zoomOut()
	{
		int newViewLevel = getNewViewLevel(-1, false);
		if (newViewLevel != -1)
		{
			performZoom(newViewLevel);
		}
	}

	public void zoomQuick()
	{
		performZoom(7500);
	}

	// Turns detector zoom amounts into levels relative to the level at gesture start, so
	// successive move events do not compound, and relays out only when the level changes, anchored
	// at the client centre. Lifting the finger clears the start level and shows the toolbar.
	private final class MultitouchZoomListener implements QOMultitouchGestureDetector.OnMultitouchGestureListener
	{
		@Override
		public boolean onZoom(MotionEvent event0, MotionEvent event1, float zoomamount)
		{
			if (event0.getAction() == MotionEvent.ACTION_MOVE)
			{
				// The starting level is captured once per gesture, with 0 and 1 turned into the
				// whole-page and fit-width values. It is reset to -1 when a finger first touches.
				if (multitouchOrigLevel == -1)
				{
					if (rs.readMode)
					{
						multitouchOrigLevel = rs.readingLevel;
					}
					else if (rs.zoomLevel == 0)
					{
						multitouchOrigLevel = rs.rc.calcWholePageZoomLevel();
					}
					else if (rs.zoomLevel == 1)
					{
						multitouchOrigLevel = rs.rc.calcFitWidthZoomLevel();
					}
					else multitouchOrigLevel = rs.zoomLevel;
				}
				int newViewLevel = getMultitouchViewLevel(multitouchOrigLevel, zoomamount);
				if ((rs.readMode && (newViewLevel != rs.readingLevel)) || (!rs.readMode && (newViewLevel != rs.zoomLevel)))
				{
					calcView(rs.readMode, newViewLevel, null, new XYPoint(getClientWidth() / 2, getClientHeight() / 2));
					invalidate();
				}
			}
			else if (event0.getAction() == MotionEvent.ACTION_UP)
			{
				multitouchOrigLevel = -1;
				toolbar.show(true);
			}
			return true;
		}
	}

	// Any message hides the page-number control; updatePageToast sends one 3000 ms after each
	// update.
	private class PageNumControlHandler extends Handler
	{
		@Override
		public void handleMessage(Message message)
		{
			if (pageNumCtrl != null)
			{
				pageNumCtrl.setVisibility(View.GONE);
			}
		}
	}

	private class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		public SimpleOnGestureListener()
		{
			super();
		}

		@Override
		public boolean onDoubleTap(MotionEvent event)
		{
			if (!rs.readMode && (-1 != -1))
			{
				final int pageUnderFinger = rs.rc.getPageFromPoint(new XYPoint((int) event.getX(), (int) event.getY()));
				int oldZoomLevel = rs.zoomLevel == 0 ? rs.rc.calcWholePageZoomLevel() : rs.zoomLevel == 1 ? rs.rc.calcFitWidthZoomLevel() : rs.zoomLevel;
				if (rs.pdfRender.isBitmapCacheEnabled())
				{
					final long startTime = System.currentTimeMillis();
					final int newZoomLevel = -1;
					final int curZoomLevel = oldZoomLevel;
					final Point pagePt = getPagePoint(pageUnderFinger, event);
					Runnable r = new Runnable()
					{
						@Override
						public void run()
						{
							// animate the zoom change over 375 ms
							float amount = Math.min(1.0f, (System.currentTimeMillis() - startTime) / 375.0f);
							int level = newZoomLevel > curZoomLevel ? curZoomLevel + (int) ((newZoomLevel - curZoomLevel) * amount) : curZoomLevel - (int) ((curZoomLevel - newZoomLevel) * amount);
							Point point = getScreenPoint(pageUnderFinger, pagePt.x, pagePt.y);
							calcView(rs.readMode, level, null, new XYPoint(point.x, point.y));
							postInvalidate();
							if (amount < 1.0f)
							{
								post(this);
							}
							else syncVisiblePage();
						}
					};
					post(r);
				}
				else
				{
					performZoom(-1);
				}
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event)
		{
			return super.onDoubleTapEvent(event);
		}

		/**
		 * A new touch halts any running fling.
		 */
		@Override
		public boolean onDown(MotionEvent event)
		{
			flingManager.stop();
			return true;
		}

		/**
		 * Velocities go straight to the fling manager; justFlung defers the page sync until the
		 * fling ends.
		 */
		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
		{
			if (rs.docLoaded)
			{
				justFlung = true;
				flingManager.start((int) velocityX, (int) velocityY);
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event)
		{
		}

		/**
		 * Any drag drops the link highlight. The detector's distances are previous minus current
		 * position, so adding them to the scroll moves content with the finger.
		 */
		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
		{
			if (activeLink != -1)
			{
				activeLink = -1;
				activeLinkPressed = false;
				invalidate();
			}
			if (rs.docLoaded)
			{
				scrollDelta((int) distanceX, (int) distanceY, false);
				return true;
			}
			return true;
		}

		/**
		 * Highlights the link under the finger as pressed before a tap is confirmed, repainting
		 * only on a change.
		 */
		@Override
		public void onShowPress(MotionEvent event)
		{
			boolean forceRefresh = false;
			if (selectTextMode == STM_NONE)
			{
				int link = getLinkFromEvent(event);
				if (link != activeLink)
				{
					activeLink = link;
					forceRefresh = true;
				}
				if (activeLink != -1)
				{ 
					activeLinkPressed = true;
					forceRefresh = true;
				}
			}
			if (forceRefresh)
			{
				invalidate();
			}
		}

		/**
		 * Shows the toolbar unless an animation is running and refreshes the page number. A link
		 * opens only if the tap lands on the link highlighted at press time.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event)
		{
			if (rs.rc != null)
			{
				if (getAnimation() == null)
				{
					toolbar.show(true);
				}
				if (pageNumCtrl != null)
				{
					int newPageNum = rs.rc.getMostVisiblePage(rs.scroll);
					updatePageToast(newPageNum);
				}
			}
			if ((activeLink != -1) && (activeLink == getLinkFromEvent(event)))
			{
				activeLinkPressed = false;
				invalidate();
				goToLink(activeLink);
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event)
		{
			return super.onSingleTapUp(event);
		}
	}
}
