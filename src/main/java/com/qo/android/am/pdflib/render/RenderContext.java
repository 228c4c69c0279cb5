/*
 * Keeps two screen-sized RGB_565 buffers for a PDF viewer, lays pages out in device pixels from
 * per-page sizes in user coordinates, and renders the current page's objects or reflow blocks into
 * whatever screen areas are still dirty. calcPage or calcReflow must run first to pick the mode,
 * the device DPI and curPageNum. drawPages is the per-frame entry: it stops the render thread,
 * shifts the valid pixels by the scroll delta, paints background, paper and borders into the dirty
 * clip areas, blits the buffer to the caller's canvas and restarts run() on a new thread while
 * dirty areas remain. run() renders into those areas, empties clipAreas on success and notifies
 * the observer. clipAreas doubles as the lock that drawPages and reset hold while they edit it.
 */
package com.qo.android.am.pdflib.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.qo.android.am.pdflib.app.Utils;
import com.qo.android.am.pdflib.blocker.CharObj;
import com.qo.android.am.pdflib.blocker.ImageColl;
import com.qo.android.am.pdflib.blocker.PathColl;
import com.qo.android.am.pdflib.blocker.ReflowBlockObj;
import com.qo.android.am.pdflib.blocker.ReflowTextLineObj;
import com.qo.android.am.pdflib.blocker.TextLineObj;
import com.qo.android.am.pdflib.blocker.WordObj;
import com.qo.android.am.pdflib.pdf.BadPageNumException;
import com.qo.android.am.pdflib.pdf.CpdfRender;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class RenderContext implements Runnable 
{

	public static final int IMAGESCROLLAMOUNT = 20;
	public static final int PROGRESSIVETIME = 500;	
	public static final int ZOOMSCALE = 100;
	
	/**
	 * Padding in device pixels around every page, so consecutive pages are 2 * PAGEPAD apart
	 * vertically and the scroll range gets PAGEPAD on each side.
	 */
	private static final int PAGEPAD = 5;

	public int hDevDPI;
	public int vDevDPI;
	public Vector<LineLocation> lineLocs;
	/**
	 * Converts zoom levels to device DPI as zoom * screenRes / 10000, so calcDPI(20000) gives 370,
	 * and the zoom calculators divide by it to go back.
	 */
	public int screenRes = 185;
	public boolean readMode;
	public int scrollBarWH;
	
	/**
	 * User coordinates are page sizes scaled by these DPIs; getDevRect rescales them by dev/user
	 * DPI.
	 */
	public int vUserDPI;
	public int hUserDPI;
	/**
	 * bm and c always point at the same one of the two buffers; copyArea swaps both together.
	 */
	public Bitmap bm;
	public Canvas c;
	public Paint p;
	
	/**
	 * Top-left of the screen in document device pixels.
	 */
	private XYPoint scroll = new XYPoint();
	/**
	 * Cached by getScrollRange; (0, 0) marks it as needing recomputation.
	 */
	private XYPoint scrollRange = new XYPoint();
	
	private PDFObserver pdfObserver = null;
	private CpdfRender pdfRender;
	
	private Thread renderThread;
	private int screenWidth;
	private int screenHeight;
	private int rotation;
	private boolean continuousMode;
	/**
	 * Written by stop() on the calling thread and polled by run() on the render thread, hence
	 * volatile.
	 */
	private volatile boolean cancelled;
	private boolean progressive;

	/**
	 * Zero means no document is open, and drawPages then does nothing.
	 */
	private int curPageNum;
	/**
	 * Number of the current page's objects already drawn into the buffer; run() resumes from this
	 * index, and setting it to 0 forces a redraw from the first object.
	 */
	private int lastNumObjs;

	/**
	 * State from the previous drawPages call, used to detect zoom, page and mode changes and to
	 * build the zoom preview.
	 */
	private int lastDevDPI;
	private XYRect lastDevRect;
	private int lastPageNum;
	private boolean lastReadMode;

	private int curPageReflowHeight;

	/**
	 * Screen area of the current buffer holding finished content: empty after reset, the full
	 * screen after a completed run, and shifted with each scroll.
	 */
	private XYRect validRect = new XYRect();
	/**
	 * Screen rectangles that still need painting; the render thread only draws inside these.
	 */
	private Vector<XYRect> clipAreas = new Vector<XYRect>();

	private Bitmap firstBitmap;
	private Bitmap secondBitmap;
	private Canvas firstCanvas;
	private Canvas secondCanvas;

	private RenderComps glyphRenderComps;

	private int numPages;
	private int maxPageWidth;
	private int maxPageHeight;
	private int defPageWidth;
	private int defPageHeight;
	/**
	 * Indexed by page number, so slot 0 stays null and lets page 1 see no previous page.
	 */
	private XYRect[] userRects;
	/**
	 * Scaled copy of the previous frame shown over the current page while the render thread works
	 * at a new DPI.
	 */
	private Bitmap bmZoom;


	public RenderContext(PDFObserver newPDFObserver,
			CpdfRender newPDFRender, int newVisWidth, int newVisHeight,
			int scrollBarWH, int rotation, boolean continuousMode)
	{
		this.pdfObserver = newPDFObserver;
		this.pdfRender = newPDFRender;
		this.screenWidth = newVisWidth;
		this.screenHeight = newVisHeight;
		this.scrollBarWH = scrollBarWH;
		this.rotation = rotation;
		this.continuousMode = continuousMode;
	
		this.vUserDPI = 300;
		this.hUserDPI = 300;
		
		// Starts with the whole screen dirty and nothing valid; with no render thread yet, the
		// stop() inside reset has nothing to join.
		reset(true);

		this.firstBitmap = Bitmap.createBitmap(this.screenWidth, this.screenHeight, Bitmap.Config.RGB_565);
		this.secondBitmap = Bitmap.createBitmap(this.screenWidth, this.screenHeight, Bitmap.Config.RGB_565);
		this.bm = firstBitmap;
		
		this.firstCanvas = new Canvas(firstBitmap);
		this.secondCanvas = new Canvas(secondBitmap);
		this.c = firstCanvas;
		
		p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		
		this.glyphRenderComps = this.pdfRender.getGlyphRenderComps();
		this.numPages = this.pdfRender.getCachedNumPages();
		userRects = new XYRect[this.numPages + 1];
		
		// Page 1 is measured first because its size becomes the default for every page not yet
		// measured, which getUserRect uses to place later pages.
		XYRect tempRect = getUserRect(1, true);	
		this.maxPageWidth = tempRect.width;
		this.maxPageHeight = tempRect.height;
		
		this.defPageWidth = tempRect.width;
		this.defPageHeight = tempRect.height;
		
		// Up to ten leading pages are measured eagerly; later pages keep the default size until
		// getDevRect asks for a measurement.
		int numFetch = Math.min(10, this.numPages);
		for(int i=2;i<=numFetch;i++)
			getUserRect(i, true);
	}
	
	/**
	 * Zoom mode 0 means fit whole page, 1 means fit width, and any other value is taken as the
	 * zoom level itself.
	 */
	private int calcDPI(int zoomMode)
	{
		int actualZoomLevel =  (zoomMode == 0)? calcWholePageZoomLevel() : (zoomMode == 1)? calcFitWidthZoomLevel() : zoomMode;

		return actualZoomLevel * screenRes / (100 * 100);
	}
	
	/**
	 * Copies the valid pixels shifted by (xShift, yShift) into the other buffer, clipped to their
	 * new position, then makes that buffer current. Reading and writing different bitmaps keeps
	 * the copy from overwriting its own source. Pixels outside the clip keep stale content and
	 * must be covered by clipAreas.
	 */
	private boolean copyArea(XYRect rCopy, int xShift, int yShift)
	{
		Rect shiftRect = rCopy.getRect();
		shiftRect.offset(xShift,yShift);
				
		if(this.c == this.firstCanvas)
		{
		    this.secondCanvas.save();			
			this.secondCanvas.clipRect(shiftRect);
			this.secondCanvas.drawBitmap(this.firstBitmap, xShift, yShift, null);
			this.c = this.secondCanvas;
			this.bm = this.secondBitmap;
			this.secondCanvas.restore();
		}
		else
		{
		    this.firstCanvas.save();			
			this.firstCanvas.clipRect(shiftRect);
			this.firstCanvas.drawBitmap(this.secondBitmap, xShift, yShift, null);
			this.c = this.firstCanvas;
			this.bm = this.firstBitmap;
			this.firstCanvas.restore();
		}

		return true;
	}

	/**
	 * Fills each dirty area with gray in screen coordinates, before the paper of each page is
	 * drawn over it.
	 */
	private void drawBackground()
	{
		Enumeration<XYRect> vClipRects = this.clipAreas.elements();

		while (vClipRects.hasMoreElements()) 
		{
			this.c.save();

			XYRect rClip = vClipRects.nextElement();

			//clip canvas
			this.c.clipRect(rClip.getRect());
			//set background color
			this.c.drawColor(Color.GRAY); 
			
			this.c.restore();
		}
	}
	
	/**
	 * Outlines a page inside each dirty area; the scroll translation turns the page's document
	 * coordinates into screen coordinates. The current page gets a black outline, other pages dark
	 * gray.
	 */
	private void drawBorder(XYRect rCopy, boolean bSelected) 
	{
		Paint paintBorder = new Paint();
		paintBorder.setColor(bSelected ? Color.BLACK : Color.DKGRAY);
		
		Enumeration<XYRect> vClipRects = this.clipAreas.elements();

		while (vClipRects.hasMoreElements()) {
			this.c.save();

			XYRect rClip = vClipRects.nextElement();

			this.c.clipRect(rClip.getRect());
			
			this.c.translate(-scroll.x, -scroll.y);

			int rCopyRight = rCopy.x + rCopy.width;
			int rCopyBottom = rCopy.y + rCopy.height;

			this.c.drawLine(rCopy.x, rCopy.y, rCopyRight, rCopy.y,
					paintBorder);
			this.c.drawLine(rCopyRight, rCopy.y, rCopyRight,
					rCopyBottom, paintBorder);
			this.c.drawLine(rCopy.x, rCopyBottom, rCopyRight,
					rCopyBottom, paintBorder);
			this.c.drawLine(rCopy.x, rCopy.y, rCopy.x, rCopyBottom,
					paintBorder);

			this.c.restore();
		}
	}
	
	/**
	 * Paints a page's sheet in each dirty area: the colour mode's background for the current,
	 * blank or error pages and light gray for the others. If the page has a bitmap and no error
	 * message is shown, the bitmap is scaled onto the sheet.
	 */
	private void drawPaper(XYRect rCopy, int pageNum, boolean bSelected,
			String pageError) {
		Paint paintWhitePage = new Paint();
		paintWhitePage.setColor((bSelected || pdfRender.isPageBlank(pageNum)
				|| pdfRender.isPageError(pageNum)) ? pdfRender.getColorMode().backColor
				: Color.LTGRAY);
		paintWhitePage.setStyle(Paint.Style.FILL);
		paintWhitePage.setShadowLayer(3.0F, 0.0F, 3.0F, Color.DKGRAY);

		// high quality image rendering flag
		Paint pt = new Paint();
		pt.setFilterBitmap(false);

		// Page bitmaps are never used in read mode, since reflowed text replaces the page layout.
		Bitmap bmPage = (!this.readMode) ? pdfRender.getPageBitmap(pageNum)
				: null;

		Enumeration<XYRect> vClipRects = this.clipAreas.elements();

		while (vClipRects.hasMoreElements()) {
			this.c.save();

			XYRect rClip = vClipRects.nextElement();
			this.c.clipRect(rClip.getRect());

			this.c.translate(-scroll.x, -scroll.y);

			// all pages have background color
			this.c.drawRect(rCopy.getRect(), paintWhitePage);

			// An error message replaces the bitmap only on the current page.
			if (bSelected && pageError != null) {
				Utils.drawMsg(this.c, rCopy.getRect(), pageError);
			} else {
				if (bmPage != null) {
					// Dropping the scroll translation lets the canvas be moved to the page corner
					// that the rotation turns into the bitmap's origin.
					this.c.restore();
					this.c.save();

					this.c.clipRect(rClip.getRect());

					RectF pageBitmapRectDest = null;
					if (this.rotation == 0) {
						pageBitmapRectDest = new RectF(0.0f, 0.0f,
								rCopy.width, rCopy.height);

						int translateX = rCopy.x - scroll.x;
						int translateY = rCopy.y - scroll.y;
						this.c.translate(translateX, translateY);
					} else if (this.rotation == 90) {
						pageBitmapRectDest = new RectF(0.0f, 0.0f,
								rCopy.height, rCopy.width);

						int translateX = rCopy.x + rCopy.width - scroll.x;
						int translateY = rCopy.y - scroll.y;
						this.c.translate(translateX, translateY);
						this.c.rotate(90.0f);

					} else if (this.rotation == 180) {
						pageBitmapRectDest = new RectF(0.0f, 0.0f,
								rCopy.width, rCopy.height);

						int translateX = rCopy.x + rCopy.width - scroll.x;
						int translateY = rCopy.y + rCopy.height - scroll.y;
						this.c.translate(translateX, translateY);
						this.c.rotate(180.0f);
					} else if (this.rotation == 270) {
						pageBitmapRectDest = new RectF(0.0f, 0.0f,
								rCopy.height, rCopy.width);

						int translateX = rCopy.x - scroll.x;
						int translateY = rCopy.y + rCopy.height - scroll.y;
						this.c.translate(translateX, translateY);
						this.c.rotate(270.0f);
					}

					RectF pageBitmapRectSrc = new RectF(0.0f, 0.0f, bmPage
							.getWidth(), bmPage.getHeight());
					Matrix matrix = new Matrix();

					// FILL stretches the whole bitmap onto the sheet with no aspect correction;
					// the sheet size already comes from the page size.
					matrix.setRectToRect(pageBitmapRectSrc,
							pageBitmapRectDest, Matrix.ScaleToFit.FILL);

					// high quality image rendering
					pt.setFilterBitmap(true);
					pt.setAntiAlias(true);
					this.c.drawBitmap(bmPage, matrix, pt);
				}
			}
			this.c.restore();
		}
	}
	
	/**
	 * In continuous mode, walks back from the most visible page to one that ends above the top of
	 * the screen, then forward to the first page whose bottom plus padding lies below it. Returns
	 * 1 if none is found. In single-page mode the current page is the only candidate.
	 */
	private int getFirstVisiblePage() 
	{
		int nPageNum = curPageNum;
		
		if(this.continuousMode)
		{
			int nPage = getMostVisiblePage(null);
			
			while(nPage >=1)
			{
				XYRect rCopy = getDevRect(nPage);
				
				if(rCopy.y + rCopy.height + PAGEPAD <= this.scroll.y)
				{
					break;
				}
				nPage--;
			}
			
			if(nPage < 1)
				nPage = 1;
			
			while(nPage <= this.numPages)
			{
				XYRect rCopy = getDevRect(nPage);
				
				if(rCopy.y + rCopy.height + PAGEPAD > this.scroll.y)
				{
					return nPage;
				}
				nPage++;
			}
			return 1;
		}
		return nPageNum;
	}
	
	/**
	 * Extends forward from nStartPage while each following page starts above the bottom of the
	 * screen. The result starts as curPageNum, so that is what comes back when no later page
	 * qualifies.
	 */
	private int getLastVisiblePage(int nStartPage) 
	{
		int nPageNum = curPageNum;
		
		if(this.continuousMode)
		{
			int nScrollBottom = this.scroll.y + this.screenHeight;
			
			for(int i = nStartPage + 1; i <= this.numPages; i++)
			{
				XYRect rCopy = getDevRect(i);
				
				if(rCopy.y < nScrollBottom)
				{
					nPageNum = i;
				}
				else break;
			}
		}
		return nPageNum;
	}
	
	/**
	 * Scales the page size by user DPI / 72 and then divides by 100: a reported width of 61200 at
	 * 300 DPI gives 61200 * 300 / 72 / 100 = 2550. A page rotated by 90 or 270 swaps width and
	 * height.
	 */
	private XYDimension getUserDimension(int pageNum) 
	{
		XYDimension userDimension = new XYDimension();
		
		try
		{
			userDimension.width = (this.pdfRender.getPageWidth(pageNum) * this.hUserDPI / 72) / 100;
			userDimension.height = (this.pdfRender.getPageHeight(pageNum) * this.vUserDPI / 72) / 100;

			int rotate = this.pdfRender.getPageRotation(pageNum);
			if (rotate == 90 || rotate == 270) {
				int nTmp = userDimension.width;
				userDimension.width = userDimension.height;
				userDimension.height = nTmp;
			}
		}
		catch(BadPageNumException e)
		{
			// On a bad page number the dimension comes back with whatever fields were set before
			// the exception.
			System.err.println("BadPageNumException");
		}

		return userDimension;
	}
	
	private void invalidateScrollRange() 
	{
		this.scrollRange.x = this.scrollRange.y = 0;
	}
	
	/**
	 * A real range of exactly (0, 0) would look invalid and be recomputed on every call.
	 */
	private boolean isScrollRangeValid() 
	{
		return (this.scrollRange.x != 0 || this.scrollRange.y != 0);
	}

	/**
	 * Returns the lineNumber-th ReflowTextLineObj, counting only objects of that type; this
	 * matches calcReflow, which numbers only those lines. Returns null if there are fewer lines.
	 */
	private ReflowTextLineObj getTextLine(Vector objs, int lineNumber)
	{
		int n = 0;
		for (int i = 0; i < objs.size(); i++)
		{
			Object o = objs.elementAt(i);
			if (o instanceof ReflowTextLineObj)
			{
				if (n == lineNumber)
					return (ReflowTextLineObj) o;
				n++;
			}
		}
		return null;
	}

	/**
	 * A shift is old scroll minus new scroll, so scrolling down gives a negative yShift. The valid
	 * pixels move with the content. When the valid rectangle is anchored to a screen corner, the
	 * dirty list is rebuilt as the screen minus that rectangle: on a 480x800 screen, scrolling
	 * down 100 leaves valid (0,0,480,700) and one dirty strip (0,700,480,100). Otherwise the old
	 * dirty areas are shifted and the uncovered edge strips are added.
	 */
	private void scroll(int xShift, int yShift) 
	{
		if(xShift != 0 || yShift != 0)
		{
			// With nothing valid there is nothing to copy, and the dirty list (the full screen
			// after reset) is left as it is.
			if(this.validRect.width != 0 && this.validRect.height != 0)
			{
				XYRect bitmapRect = new XYRect(0, 0, screenWidth, screenHeight);
				
				if(this.validRect.width != 0 && this.validRect.height != 0)
				{
					copyArea(this.validRect, xShift, yShift);
					this.validRect.translate(xShift, yShift);
					this.validRect.intersect(bitmapRect);
				}
				
				if (this.validRect.x == 0 && this.validRect.y == 0) 
				{
					this.clipAreas.removeAllElements();
					if (this.validRect.width < screenWidth) {
						this.clipAreas.addElement(new XYRect(this.validRect.width,
								0, screenWidth - this.validRect.width,
								this.validRect.height));
					}
					if (this.validRect.height < screenHeight) {
						this.clipAreas.addElement(new XYRect(0,
								this.validRect.height, screenWidth,
								screenHeight - this.validRect.height));
					}
				} 
				else if (this.validRect.x > 0 && this.validRect.y == 0
						&& this.validRect.x + this.validRect.width == screenWidth)
				{
					this.clipAreas.removeAllElements();
					if (this.validRect.width < screenWidth) {
						this.clipAreas.addElement(new XYRect(0, 0, screenWidth
								- this.validRect.width, this.validRect.height));
					}
					if (this.validRect.height < screenHeight) {
						this.clipAreas.addElement(new XYRect(0,
								this.validRect.height, screenWidth,
								screenHeight - this.validRect.height));
					}
				} 
				else if (this.validRect.x > 0 && this.validRect.y > 0
						&& this.validRect.x + this.validRect.width == screenWidth
						&& this.validRect.y + this.validRect.height == screenHeight) 
				{
					this.clipAreas.removeAllElements();
					if (this.validRect.width < screenWidth) {
						this.clipAreas.addElement(new XYRect(0, this.validRect.y,
								screenWidth - this.validRect.width, this.validRect.height));
					}
					if (this.validRect.height < screenHeight) 
					{
						this.clipAreas.addElement(new XYRect(0, 0,
								screenWidth, screenHeight - this.validRect.height));
					}
				}
				else if (this.validRect.x == 0 && this.validRect.y > 0
						&& this.validRect.y + this.validRect.height == screenHeight) 
				{
					this.clipAreas.removeAllElements();
					if (this.validRect.width < screenWidth) {
						this.clipAreas.addElement(new XYRect(this.validRect.width, this.validRect.y,
								screenWidth - this.validRect.width, this.validRect.height));
					}
					if (this.validRect.height < screenHeight) 
					{
						this.clipAreas.addElement(new XYRect(0, 0,
								screenWidth, screenHeight - this.validRect.height));
					}
				} 
				else 
				{
					Enumeration<XYRect> vClipRects = this.clipAreas.elements();

					while (vClipRects.hasMoreElements()) {
						XYRect rClip = vClipRects.nextElement();
						rClip.translate(xShift, yShift);
						rClip.intersect(bitmapRect);
					}

					// A negative xShift exposes a strip at the right edge and a positive one a
					// strip at the left; the same holds vertically.
					if (xShift < 0) 
					{
						this.clipAreas.addElement(new XYRect(screenWidth
								+ xShift, 0, -xShift, screenHeight));
					} 
					else if (xShift > 0) 
					{
						this.clipAreas.addElement(new XYRect(0, 0, xShift,
								screenHeight));
					}
					if (yShift < 0) 
					{
						this.clipAreas.addElement(new XYRect(0, screenHeight
								+ yShift, screenWidth, -yShift));
					} 
					else if (yShift > 0) 
					{
						this.clipAreas.addElement(new XYRect(0, 0,
								screenWidth, yShift));
					}
				}
			}
		}
	}
	
	/**
	 * The flag is cleared before the thread starts so a new run is not cancelled at once; each
	 * call creates a new Thread.
	 */
	private void start()
	{
		this.cancelled = false;
		this.renderThread = new Thread(this);
		this.renderThread.setPriority(Thread.NORM_PRIORITY);
		this.renderThread.start();
	
	}
	
	
	/**
	 * Joins the render thread, so once this returns nothing else draws into the buffers or changes
	 * clipAreas.
	 */
	private void stop()
	{
		if(this.renderThread != null)
		{
			this.cancelled = true;
			try 
			{
				this.renderThread.join();
			}
			catch(InterruptedException ie)
			{
			}
			catch(NullPointerException ne)
			{
			}
			this.renderThread = null;
		}
	}

	
	/**
	 * Fits the widest page into the screen width minus 2 * PAGEPAD, and reserves the scroll bar
	 * width only if the page would then be taller than the screen. Example: width 480, 300 DPI,
	 * widest page 2550, tallest 3300 gives 14100000 / 2550 = 5529; 3300 * 5529 / 30000 = 608 fits
	 * in 800, so it returns 5529 * 100 / 185 = 2988, and calcDPI maps that to 55 DPI, a
	 * 467-pixel-wide page.
	 */
	public int calcFitWidthZoomLevel() 
	{
		int percent = this.screenWidth - 10;

		percent = this.hUserDPI * percent * 100/ this.maxPageWidth;

		if (this.maxPageHeight * percent / (this.hUserDPI * 100) > this.screenHeight) 
		{
			percent = this.screenWidth - 10 - this.scrollBarWH;
			percent = this.hUserDPI * percent * 100	/ this.maxPageWidth;
		}

		return percent * 100 / this.screenRes;
	}

	/**
	 * Switches to page mode; the buffers are not reset, so the caller decides whether the old
	 * pixels stay valid.
	 */
	public void calcPage(int wholePageWidth, int pageNum) 
	{
		this.readMode = false;
		this.curPageNum = pageNum;
		
		this.hDevDPI = this.vDevDPI = calcDPI(wholePageWidth);
		
		invalidateScrollRange();		
	}
		
   /**
    * Switches to reflow mode with DPI screenRes * wholePageReflow / 10000. Only when rotated is
    * true are reflow blocks built and lineLocs rebuilt; otherwise the reflow height is 0 and the
    * previous lineLocs stay.
    */
   public void calcReflow(int wholePageReflow, int pageNum, int width, boolean rotated) 
	{
		/****** reflow properties ******/
		this.readMode = true;
		this.curPageNum = pageNum;
		this.hDevDPI = this.vDevDPI = (this.screenRes * wholePageReflow) / (100 * 100);

		if (!rotated)
			this.curPageReflowHeight = 0;
		else 
		{
			this.curPageReflowHeight = this.pdfRender.makeReflowBlocks(width, this.hDevDPI, this.hUserDPI, this.screenRes, pageNum);
	    	
	    	Vector reflowVector = this.pdfRender.getReflowBlocks(pageNum);
			this.lineLocs = new Vector(100, 50);

			Enumeration eBlocks = reflowVector.elements();
			for (int nNumBlock = 0; eBlocks.hasMoreElements(); nNumBlock++) 
			{
				ReflowBlockObj obj = (ReflowBlockObj) eBlocks.nextElement();
				// Text blocks give one type-0 location per reflowed text line, numbered the way
				// getTextLine counts them.
				if (obj.type == 1) 
				{
					Enumeration eLines = obj.objs.elements();
					for (int nNumLine = 0; eLines.hasMoreElements();) 
					{
						Object lineObj = eLines.nextElement();
						if (lineObj instanceof ReflowTextLineObj) 
						{
							ReflowTextLineObj line = (ReflowTextLineObj) lineObj;
							LineLocation ll = new LineLocation(line.yBegin, line.yEnd, 0, nNumBlock, nNumLine);
							this.lineLocs.addElement(ll);
							nNumLine++;
						}
					}
				} 
				else if (obj.type == 2
						|| obj.type == 3) 
				{
					// Other block types (2 and 3) are cut into 20-pixel type-1 bands so run() can
					// find them by vertical range. Example: yBegin 100 and yEnd 145 give (45 + 19)
					// / 20 = 3 bands at 100, 120 and 140, the last reaching 160.
					int lineHeight = 20;
					int numLines = (obj.yEnd - obj.yBegin + lineHeight - 1) / lineHeight;

					int yBegin = obj.yBegin;

					for (int nNumLine = 0; nNumLine < numLines; nNumLine++, yBegin += lineHeight) 
					{
						LineLocation ll = new LineLocation(yBegin, yBegin
								+ lineHeight, 1, nNumBlock, nNumLine);
						this.lineLocs.addElement(ll);
					}

				}
			}
		}

		// The reflowed page is never shorter than the screen minus its padding, so short pages
		// still fill the view.
		this.curPageReflowHeight = Math.max(this.curPageReflowHeight,
				this.screenHeight - PAGEPAD * 2);

		invalidateScrollRange();
	}
	

	/**
	 * Takes the smaller of the horizontal and vertical fits of the largest page, each leaving 10
	 * pixels and the scroll bar width, so the whole page is visible.
	 */
	public int calcWholePageZoomLevel() 
	{
		int percent = (this.screenWidth - 10 - this.scrollBarWH) * this.hUserDPI * 100	/ this.maxPageWidth;
	
		int percentV = (this.screenHeight - 10 - this.scrollBarWH) * this.vUserDPI * 100 / this.maxPageHeight;
		
		percent = Math.min(percent, percentV);
		
		return percent * 100 / this.screenRes;
	}

	
	/**
	 * Called once per frame with the new scroll point. scrollPoint.y is adjusted in place when
	 * page measurements move the most visible page.
	 */
	public synchronized void drawPages(Canvas finalCanvas, XYPoint scrollPoint, String pageError)
	{
		if (this.curPageNum == 0) //if no pdf file opened
		{
			return;
		}
		// The render thread draws into c and bm, so it must stop before the buffers are shifted or
		// painted.
		stop();

		synchronized(this.clipAreas)
		{
			int scrollXShift = this.scroll.x - scrollPoint.x;
			int scrollYShift = this.scroll.y - scrollPoint.y;
			
			scroll(scrollXShift, scrollYShift);
			scroll.x = scrollPoint.x;
			scroll.y = scrollPoint.y;

			// Measuring up to two pages either side of the most visible page can change their
			// heights and move every later page, so that page's y is compared before and after
			// measuring.
			int nPageNum = this.getMostVisiblePage(null);

			XYRect rCopy = this.getDevRect(nPageNum);
			int nStartPage = Math.max(1, nPageNum - 2);
			int nEndPage = Math.min(this.numPages, nPageNum + 2);
			for (int i = nStartPage; i <= nEndPage; i++) 
			{
				getDevRect(i, true);// measure all page if required
			}
			int yShift = getDevRect(nPageNum).y - rCopy.y;

			if (yShift != 0) // if rescale/rotate for previous pages require upd
								// shift
			{
				// Scrolling by the same amount keeps the same content on screen; reset then marks
				// everything dirty because the old pixels no longer line up.
				this.scroll.y += yShift;
				scrollPoint.y += yShift;
				reset(true);
			}

			if (yShift != 0) // clear zoom bitmap if scroll position changed
				bmZoom = null;
			else if (pdfRender.getPageBitmap(this.curPageNum) != null) // clear zoom bitmap for pages drawn from a bitmap
				bmZoom = null;
			else if (this.readMode
					|| this.lastReadMode) // clear zoom bitmap in reflow mode
				bmZoom = null;
			else if ((finalCanvas != null)
					&& (this.hDevDPI != this.lastDevDPI)
					&& (this.lastDevDPI != 0)
					&& (this.lastDevRect != null)) //holling zoom out or stretching zoom in
			{
				RectF srcRect = this.lastDevRect.getRectF();
				RectF dstRect = this.getDevRect(this.curPageNum).getRectF();

				dstRect.offset(-this.scroll.x, -this.scroll.y);

				Matrix matrix = new Matrix();
				if (matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL)) {
					if (this.bm == this.firstBitmap) {
						if (this.hDevDPI < this.lastDevDPI) // for zoom out
							this.secondCanvas
									.drawColor(pdfRender.getColorMode().backColor);
						this.secondCanvas.drawBitmap(this.firstBitmap, matrix,
								null);
						bmZoom = this.secondBitmap;
					} else {
						if (this.hDevDPI < this.lastDevDPI) // for zoom out
							this.firstCanvas
									.drawColor(pdfRender.getColorMode().backColor);
						this.firstCanvas.drawBitmap(this.secondBitmap, matrix,
								null);
						bmZoom = this.firstBitmap;
					}
				}
			} else if (((bmZoom != null) && (this.hDevDPI == this.lastDevDPI) //scroll in stretching and shrinking zoom
					&& (scrollXShift != 0)) || (scrollYShift != 0)) 
				bmZoom = null;

			if (this.clipAreas.size() > 0) 
			{
				// Background and paper are repainted only when the view changed or no objects have
				// been drawn yet; otherwise the dirty areas already hold paper and run() just
				// continues drawing objects.
				if ((scrollXShift != 0) || (scrollYShift != 0)
						|| (this.hDevDPI != this.lastDevDPI)
						|| (curPageNum != this.lastPageNum)
						|| (this.lastNumObjs == 0) || (yShift != 0)) 
				{
					this.lastNumObjs = 0;

					drawBackground();

					int firstPageToDraw = getFirstVisiblePage();
					int lastPageToDraw = getLastVisiblePage(firstPageToDraw);

					for (int nPageToDraw = firstPageToDraw; nPageToDraw <= lastPageToDraw; nPageToDraw++) 
					{
						boolean bSelected = (nPageToDraw == this.curPageNum) ? true
								: false;

						rCopy = getDevRect(nPageToDraw);

						drawPaper(rCopy, nPageToDraw, bSelected, pageError);
						drawBorder(rCopy, bSelected);
					}
				}
			}
		}
		// lastDevRect is kept in screen coordinates because the next zoom preview maps from screen
		// pixels.
		this.lastDevDPI = this.hDevDPI;
		this.lastPageNum = this.curPageNum;
		this.lastReadMode = this.readMode;
		this.lastDevRect = getDevRect(this.curPageNum);
		this.lastDevRect.translate(-scroll.x, -scroll.y);
		
		
		if(finalCanvas != null)
		{
			finalCanvas.drawBitmap(this.bm, 0, 0, null);
			
			// The preview is clipped to the current page's screen rectangle so the neighbouring
			// pages come from bm.
			if(bmZoom != null)  //draw zoomed bitmap
			{
				finalCanvas.save();
				
				XYRect rCopy = getDevRect(this.curPageNum);
				rCopy.translate(-this.scroll.x, -this.scroll.y);
				finalCanvas.clipRect(rCopy.getRect());
				finalCanvas.drawBitmap(bmZoom, 0,0, null);
				
				finalCanvas.restore();
			}
		}

		// Only the current page's content is rendered in the background; other visible pages show
		// just paper and their bitmaps.
		if (this.clipAreas.size() > 0)
			start();
	}
	
	public XYRect getDevRect(int pageNum) 
	{
		return getDevRect(pageNum, false);
	}

	/**
	 * Gives a page's rectangle in document device pixels. In read mode pages are screen-sized
	 * slots 2 * PAGEPAD apart, and the current page takes its reflow height and pushes later pages
	 * down. Example: screen height 800, current page 2 with height 2000, so page 3 is at 2 * 810 +
	 * 1200 = 2820. bMeasure asks getUserRect to measure a page not yet measured.
	 */
	public XYRect getDevRect(int pageNum, boolean bMeasure) {
		XYRect rCopy = new XYRect();

		if (this.readMode) 
		{
			rCopy.width = this.screenWidth - this.scrollBarWH;

			int nPageHeight = this.curPageReflowHeight > 0 ? this.curPageReflowHeight
					: this.screenHeight;

			if (pageNum == this.curPageNum)
				rCopy.height = nPageHeight;
			else
				rCopy.height = this.screenHeight;

			rCopy.x = 0;
			rCopy.y = (pageNum - 1) * (this.screenHeight + 2 * PAGEPAD);

			if (pageNum > this.curPageNum)
				rCopy.y += nPageHeight - this.screenHeight;
		} 
		else 
		{
			XYRect userRect = getUserRect(pageNum, bMeasure);

			rCopy.width = userRect.width * this.hDevDPI / this.hUserDPI;
			rCopy.height = userRect.height * this.vDevDPI / this.vUserDPI;

			// Centres each page within the widest page's width, or within the screen when the page
			// is narrower than the visible width, whichever gives the larger x.
			rCopy.x = Math.max((this.maxPageWidth - userRect.width) / 2* this.hDevDPI / this.hUserDPI + PAGEPAD, (this.screenWidth - this.scrollBarWH - rCopy.width) / 2);

			// The long cast keeps the scaled y of late pages in long documents from overflowing
			// int. PAGEPAD is added twice per page and removed once, so page 1 starts at y = 5.
			rCopy.y = (int) (userRect.y * (long) this.hDevDPI / this.hUserDPI)
					+ (pageNum * PAGEPAD * 2) - PAGEPAD;

			// When pages are not stacked, or there is only one, a page shorter than the screen is
			// centred vertically, and a single page narrower than the screen is also centred
			// horizontally.
			if ((!this.continuousMode || this.numPages == 1)
					&& (rCopy.height + PAGEPAD * 2 < this.screenHeight))
			{
				rCopy.y += (this.screenHeight - (rCopy.height + 2 * PAGEPAD)) / 2;

				if (this.numPages == 1)
				{
					if ((rCopy.width + PAGEPAD * 2 < this.screenWidth)) {
						rCopy.x = (this.screenWidth - rCopy.width) / 2;
					}
				}
			}
		}
		return rCopy;
	}
	
	public int getLastNumObjs() 
	{
		return this.lastNumObjs;
	}
	
	/**
	 * Uses the given point's y, or the scroll top, as the top of the view. Near the top it returns
	 * page 1 and near the end of the scroll range the last page. Otherwise it walks back from the
	 * current page past the view top, then forward to the page containing the point half a screen
	 * below that top, padding included, and falls back to 1.
	 */
	public int getMostVisiblePage(XYPoint xyCenter) 
	{
		int centerY = (xyCenter == null) ? this.scroll.y : xyCenter.y;

		int nPageNum = curPageNum;

		if (centerY <= PAGEPAD) {
			nPageNum = 1;
		} 
		else if (centerY >= getScrollRange().y - this.screenHeight - PAGEPAD) {
			nPageNum = this.numPages;
		} 
		else 
		{
			int centerYAddition = centerY + this.screenHeight / 2;
			
			nPageNum = curPageNum;

			while (nPageNum >= 1) 
			{
				XYRect docRect = getDevRect(nPageNum);

				if (docRect.y + docRect.height + PAGEPAD <= centerY) 
				{
					break;
				}
				nPageNum--;
			}
			if (nPageNum < 1) {
				nPageNum = 1;
			}
			while (nPageNum <= this.numPages) {
				XYRect docRect = getDevRect(nPageNum);

				if (centerYAddition >= docRect.y - PAGEPAD) {
					if (centerYAddition <= docRect.y + docRect.height + PAGEPAD) {
						break;
					}
				}
				nPageNum++;
			}
			if (nPageNum > this.numPages) {
				nPageNum = 1;
			}
		}
		return nPageNum;
	}

	/**
	 * The point is in screen coordinates; only y is used, shifted by the scroll, and 1 is returned
	 * when no page contains it.
	 */
	public int getPageFromPoint(XYPoint xyPoint) 
	{
		int nStartPage = getFirstVisiblePage();
		int intersectY = scroll.y + xyPoint.y;

		while (nStartPage <= this.numPages) 
		{
			XYRect rCopy = getDevRect(nStartPage);

			if (intersectY >= rCopy.y - PAGEPAD) {
				if (intersectY <= rCopy.y + rCopy.height + PAGEPAD)
					return nStartPage;
			}
			nStartPage++;
		}
		return 1;
	}

	public int getPagePad() {
		return PAGEPAD;
	}

	public int getRotation() 
	{
		return this.rotation;
	}
	
	/**
	 * Width is the widest page plus padding in page mode and 0 in read mode. Height ends PAGEPAD
	 * below the last page, whose position counts pages not yet measured at the default size.
	 */
	public XYPoint getScrollRange() 
	{
		if (!isScrollRangeValid()) 
		{
			if (this.readMode) {
				this.scrollRange.x = 0;
			} else {
				this.scrollRange.x = this.maxPageWidth * this.hDevDPI
						/ this.hUserDPI + PAGEPAD * 2;
			}
			XYRect rCopy = getDevRect(this.numPages);
			this.scrollRange.y = rCopy.y + rCopy.height + PAGEPAD;
		}
		return this.scrollRange;
	}

	/**
	 * Returns the cached rectangle for a measured page. An unmeasured page gets a fresh rectangle,
	 * measured and cached when bCalculate is true and otherwise given the default size without
	 * caching. Its y is the sum of the heights of earlier pages, using the default height for
	 * gaps. Valid page numbers run from 1 to numPages.
	 */
	public XYRect getUserRect(int pageNum, boolean bCalculate) 
	{
		XYRect userRect;
		
		if(this.userRects[pageNum] != null)
		{
			userRect = this.userRects[pageNum];
		}
		else
		{
			userRect = new XYRect();

			if (bCalculate) 
			{
				XYDimension udUserRect = getUserDimension(pageNum);

				userRect.width = udUserRect.width;
				userRect.height = udUserRect.height;

				// The view rotation turns pages on top of each page's own rotation handled in
				// getUserDimension.
				if (this.rotation == 90 || this.rotation == 270) // swap width and height in user coords
				{
					int nTmp = userRect.width;
					userRect.width = userRect.height;
					userRect.height = nTmp;
				}

				this.userRects[pageNum] = userRect;
			}
			else 
			{
				userRect.width = this.defPageWidth;
				userRect.height = this.defPageHeight;
			}

			if(this.userRects[pageNum - 1] != null)
			{
				XYRect previousPage = this.userRects[pageNum - 1];
				userRect.y = previousPage.y + previousPage.height;
			}
			else
			{
				for (int i = 1; i < pageNum; i++) 
				{
					XYRect previousPage = this.userRects[i];
					
					if(previousPage != null)
						userRect.y = previousPage.y + previousPage.height;
					else
						userRect.y += defPageHeight;
				}
			}
			
			// A height other than the default moves every later page, so the y of each cached page
			// after this one is recomputed down the array.
			if(userRect.height != this.defPageHeight)
			{
				int nextY = userRect.y + userRect.height;
				for(int i = pageNum + 1; i < this.userRects.length; i++)
				{
					XYRect tempRect = this.userRects[i];
					if(tempRect != null)
					{
						tempRect.y = nextY;
						nextY += tempRect.height;
					}
					else
						nextY += defPageHeight;
				}
			}
			
			// A page of non-default size changes the document extent, so the cached scroll range
			// is dropped and the largest page size grows if needed.
			if(userRect.width != this.defPageWidth || userRect.height != this.defPageHeight || userRect.width > this.maxPageWidth || userRect.height > this.maxPageHeight)
			{
				invalidateScrollRange();

				if (userRect.width > this.maxPageWidth) 
					this.maxPageWidth = userRect.width;

				if (userRect.height > this.maxPageHeight)
					this.maxPageHeight = userRect.height;
				
			}
		}
		return userRect;
	}

	/**
	 * True when the only dirty area has the full screen size, the state reset leaves; its position
	 * is not checked.
	 */
	public boolean isFullRedraw() 
	{
		boolean fullRedraw = false;

		try 
		{
			if (this.clipAreas.size() == 1) {
				Object firstElement = this.clipAreas.firstElement();
				XYRect rClip = (XYRect) firstElement;
				if (rClip.width == this.screenWidth
						&& rClip.height == this.screenHeight) {

					fullRedraw = true;
				}
			}
		} 
		catch (NoSuchElementException e) 
		{
		}

		return fullRedraw;
	}
	
	/**
	 * The current page always counts as visible; other pages count only in continuous mode when
	 * they overlap the screen vertically.
	 */
	public boolean isPageVisible(int pageNum) 
	{
		boolean isVisible = false;
		
		if(pageNum == this.curPageNum)
		{
			isVisible = true;
		}
		else
		{
			if(this.continuousMode)
			{
				XYRect validRect = new XYRect(this.scroll.x, this.scroll.y, this.screenWidth, this.screenHeight);	
				XYRect rCopy = this.getDevRect(pageNum);
				
				if(rCopy.y > validRect.y + validRect.height || rCopy.y + rCopy.height < validRect.y)
				{
					isVisible = false;
				}
				else
				{
					isVisible = true;
				}
			}
		}
		return isVisible;
	}

	/**
	 * run() clears renderThread when it finishes, so this turns false once a pass ends or is
	 * cancelled.
	 */
	public boolean isRendering() 
	{
		return this.renderThread != null ? true : false;
	}
	
	/**
	 * Stops rendering before recycling so the thread never draws into a freed bitmap; the object
	 * cannot draw after this.
	 */
	public void recycle()
	{
		this.stop();
		if(this.firstBitmap != null)
		{
			this.firstBitmap.recycle();
			this.firstBitmap = null;
		}
		this.firstCanvas = null;
		if(this.secondBitmap != null)
		{
			this.secondBitmap.recycle();
			this.secondBitmap = null;
		}
		this.secondCanvas = null;
		this.bm = null;
		this.c = null;
		this.pdfRender = null;
		this.pdfObserver = null;
	}
	
	/**
	 * Marks the whole screen dirty and nothing valid, so the next scroll copies no pixels. flush
	 * also restarts object rendering from the first object.
	 */
	public void reset(boolean flush) 
	{
		stop();
		synchronized(this.clipAreas)
		{
			if (flush) 
			{
				this.lastNumObjs = 0;
			}
			clipAreas.removeAllElements();
			this.clipAreas.addElement(new XYRect(0, 0, this.screenWidth, this.screenHeight));
			this.validRect.set(0, 0, 0, 0);
		}
	}

	/**
	 * Renders only the current page into each dirty area in turn, stopping between areas or
	 * objects when cancelled. Each area is turned into page coordinates the same way the canvas is
	 * transformed, so render objects receive the visible part of the page. Example at rotation 0
	 * with the page at (5,5) and scroll (0,100): the canvas moves by (5,-95) and the dirty strip
	 * (0,700,480,100) becomes (-5,795,480,100).
	 */
	public void run() 
	{
		XYRect rCopy = getDevRect(this.curPageNum);
		 
		Rect fullRect = rCopy.getRect();
		XYPoint scrollPos = this.scroll;
		
		fullRect.offset(-scrollPos.x, -scrollPos.y);

		int totalObjects = 0;

		RenderComps rc = new RenderComps(this.c, this.p, this.bm, null);

		Enumeration<XYRect> vClipRects = this.clipAreas.elements();

		while (vClipRects.hasMoreElements() && !this.cancelled) 
		{
			int saveCount = this.c.getSaveCount();
			try 
			{
				this.c.save();

				XYRect rClip = new XYRect(vClipRects.nextElement());
				this.c.clipRect(rClip.getRect());
				// Clipping to the page rectangle too keeps object drawing inside the sheet.
				this.c.clipRect(fullRect);

				if (this.rotation == 0 || this.readMode) 
				{
					int translateX = rCopy.x - scrollPos.x;
					int translateY = rCopy.y - scrollPos.y;
					this.c.translate(translateX, translateY);
					
					rClip.translate(-translateX, -translateY); // rect in
																// paper
																// coords
				} 
				else if (this.rotation == 90) 
				{
					int translateX = rCopy.x + rCopy.width - scrollPos.x;
					int translateY = rCopy.y - scrollPos.y;
					this.c.translate(translateX, translateY);
					this.c.rotate(90.0f);

					int xTemp = rClip.x;
					rClip.x = rClip.y - rCopy.y + scrollPos.y;
					rClip.y = rCopy.x + rCopy.width - scrollPos.x - xTemp
							- rClip.width;
					
					int wTmp = rClip.width;
					rClip.width = rClip.height;
					rClip.height = wTmp;
				} else if (this.rotation == 180) 
				{
					int translateX = rCopy.x + rCopy.width - scrollPos.x;
					int translateY = rCopy.y + rCopy.height - scrollPos.y;
					this.c.translate(translateX, translateY);
					this.c.rotate(180.0f);
					rClip.x = rCopy.x - scrollPos.x + rCopy.width - rClip.x
							- rClip.width;
					rClip.y = rCopy.y - scrollPos.y + rCopy.height - rClip.y
							- rClip.height;
				} 
				else if (this.rotation == 270) 
				{
					int translateX = rCopy.x - scrollPos.x;
					int translateY = rCopy.y + rCopy.height - scrollPos.y;
					this.c.translate(translateX, translateY);
					this.c.rotate(270.0f);

					int xTemp = rClip.x;
					rClip.x = rCopy.y + rCopy.height - scrollPos.y - rClip.y
							- rClip.height;
					rClip.y = xTemp - rCopy.x + scrollPos.x;
					
					int wTmp = rClip.width;
					rClip.width = rClip.height;
					rClip.height = wTmp;
				}

				if (this.readMode) 
				{
					// Lines are skipped until they reach the top of the clip and the loop stops
					// after the first line that starts below its bottom.
					int nProgressiveBottom = rClip.y + rClip.height;

					int lastTextRect = -1;
					Vector vReflowBlocks = pdfRender.getReflowBlocks(this.curPageNum);

					if (vReflowBlocks != null) 
					{
						int M = this.lineLocs.size();

						int nLastReflowBackBlock = -1;

						for (int i = 0; i < M && !this.cancelled; i++) 
						{
							LineLocation ll = this.lineLocs.elementAt(i);

							if (ll.yEnd < rClip.y)
								continue;

							if (ll.yBegin > nProgressiveBottom) 
							{
								break;
							}

							ReflowBlockObj blockObj = (ReflowBlockObj) vReflowBlocks.elementAt(ll.blockNumber);

							// Block backgrounds are painted only on a white page background, once
							// per run of neighbouring blocks with the same colour;
							// nLastReflowBackBlock keeps later lines of those blocks from painting
							// again.
							if (pdfRender.getColorMode().backColor == Color.WHITE
									&& ll.blockNumber > nLastReflowBackBlock) 
							{
								nLastReflowBackBlock = ll.blockNumber;

								int sumRectHeight = ll.yEnd - ll.yBegin;

								if (blockObj.backgroundColor != Color.WHITE) 
								{
									// extend the background over following blocks of the same color
									for (int j = i + 1; j < M; j++) 
									{
										LineLocation llNeighbor = this.lineLocs.elementAt(j);

										if (llNeighbor.blockNumber != nLastReflowBackBlock) 
										{
											ReflowBlockObj neighborBlock = (ReflowBlockObj) vReflowBlocks
													.elementAt(llNeighbor.blockNumber);
											if (neighborBlock.backgroundColor != blockObj.backgroundColor)
												break;
											nLastReflowBackBlock = llNeighbor.blockNumber;
										}

										sumRectHeight = llNeighbor.yEnd
												- ll.yBegin;

										if (llNeighbor.yBegin > nProgressiveBottom) 
										{
											break;
										}
									}
									// Full alpha is forced so the block colour paints as opaque.
									this.p.setColor(0xff000000 | blockObj.backgroundColor);

									this.c.drawRect(0,
											ll.yBegin, rCopy.width,
											ll.yBegin + sumRectHeight,
											this.p);
								}
							}

							if (ll.type == 0) 
							{
								rc.setParms(1, 1, 0, 0,
										rClip, rCopy, scrollPos, pdfRender
												.getColorMode());

								ReflowTextLineObj rtlo = getTextLine(blockObj.objs, ll.lineNumber);
								Enumeration eroo = rtlo.textObjs.elements();
								while (eroo.hasMoreElements()) 
								{
									RenderObj ro = (RenderObj) eroo
											.nextElement();
									ro.render(rc, this.glyphRenderComps);
								}

								// render underlines
								if (rtlo.underlines != null) 
								{
									eroo = rtlo.underlines.elements();
									while (eroo.hasMoreElements()) 
									{
										XYRect underline = (XYRect) eroo
												.nextElement();
										this.c.drawRect(underline.x,
												underline.y, underline.x
														+ underline.width,
												underline.y
														+ underline.height,
												this.p);
									}
								}

							} 
							else if (ll.type == 1
									&& ll.blockNumber > lastTextRect) {
								lastTextRect = ll.blockNumber;

								rc.setParms(blockObj.scaleNumerator,
										blockObj.scaleDenominator,
										blockObj.translateX,
										blockObj.translateY, rClip, rCopy,
										scrollPos, pdfRender.getColorMode());

								Enumeration erro = blockObj.objs
										.elements();
								while (erro.hasMoreElements()) 
								{
									Object o = erro.nextElement();
									if (o instanceof TextLineObj) 
									{
										TextLineObj tlo = (TextLineObj) o;
										WordObj wo = tlo.firstWord;
										CharObj co;
										TextObj previousTO = null;

										while (wo != null) 
										{
											co = wo.firstChar;
											while (co != null) 
											{
												// Consecutive characters often share one text
												// object, so it is rendered once per run instead of
												// once per character.
												if (co.textObj != previousTO) 
												{
													co.textObj
															.render(
																	rc,
																	this.glyphRenderComps);
													previousTO = co.textObj;
												}
												co = co.nextChar;
											}
											wo = wo.nextWord;
										}
									} else if (o instanceof PathColl) {
										PathColl pc = (PathColl) o;
										Enumeration eroo = pc.pathObjs.elements();
										while (eroo.hasMoreElements())
											((PathObj) eroo.nextElement())
													.render(rc,
															this.glyphRenderComps);
									} else if (o instanceof ImageColl) {
										ImageColl ic = (ImageColl) o;
										Enumeration eroo = ic.imageObjs.elements();
										while (eroo.hasMoreElements())
											((ImageObj) eroo.nextElement())
													.render(rc,
															this.glyphRenderComps);
									}
								}
							}
						} // end draw lines
					}
				}
				else //page mode
				{
					// Pages drawn from a bitmap get nothing more here; drawPaper already painted
					// them.
					if (!pdfRender.getDrawWithBitmap(this.curPageNum))
					{
						Vector pdfObjs = pdfRender.getObjs(this.curPageNum);

						if (pdfObjs != null && pdfObjs.size() > 0) 
						{
							// On a fresh pass over a page that also has a bitmap, the clip is
							// cleared to the background so objects do not draw over the bitmap.
							if (lastNumObjs == 0) 
							{
								Bitmap bmPage = pdfRender.getPageBitmap(this.curPageNum);
								
								if(bmPage != null) //clear bitmap area for page with image object(s)
									this.c.drawColor(pdfRender.getColorMode().backColor);
							}
							
							rc.setParms(this.hDevDPI, this.hUserDPI, 0, 0, rClip,
									rCopy, scrollPos, pdfRender.getColorMode());

							totalObjects = pdfObjs.size();

							// Starting at lastNumObjs continues a previous pass instead of
							// redrawing objects already in the buffer.
							for (int i = lastNumObjs; i < totalObjects; i++) 
							{
								if (this.cancelled)
									break;

								final RenderObj renderObj = (RenderObj) pdfObjs
										.elementAt(i);
								renderObj.render(rc, this.glyphRenderComps);//really draw here!
							}
						}
					}
				}
			} 
			catch (Exception e) 
			{
				System.out.println("RenderContext: Rendering Exception");
			} 
			catch (Error e) 
			{
				System.out.println("RenderContext: Rendering Error");
			} 
			finally 
			{
				// Restoring to the saved count undoes the clips and transforms even when rendering
				// throws part way.
				this.c.restoreToCount(saveCount);
			}
		}

		// Redraws the current page outline, which rendering inside the page clip may have covered.
		drawBorder(rCopy, true);

		if (!this.cancelled) 
		{
			// Only a completed pass makes the whole screen valid and empties the dirty list; the
			// preview is no longer needed.
			this.bmZoom = null;
			this.lastNumObjs = totalObjects;
			this.clipAreas.removeAllElements();
			this.validRect.set(0, 0, this.screenWidth, this.screenHeight);

			if (this.pdfObserver != null) 
			{
				// The observer is told the current page has finished rendering so the UI can call
				// drawPages again.
				this.pdfObserver.pdfUpdate(12,
						this.curPageNum);
			}
		} 
		else 
		{
			// A cancelled pass leaves the buffer partly drawn, so the next pass starts from the
			// first object.
			this.lastNumObjs = 0;
		}

		this.renderThread = null;
	}
	
	/**
	 * Sets the scroll position without moving pixels or marking areas dirty; a following drawPages
	 * with the same point then sees no shift.
	 */
	public void updateScroll(XYPoint xyNewScroll)
	{
		this.scroll.x = xyNewScroll.x;
		this.scroll.y = xyNewScroll.y;
	}
}//class end
