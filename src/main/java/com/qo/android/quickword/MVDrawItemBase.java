/*
 * Holds the shared state of one laid-out document item: horizontal shift, indents, shading colour,
 * page placement, a cached height and a transient Bitmap. The bitmap itself comes from the
 * subclass's four-argument getBitmap, as MVDrawItemSb provides, which both getHeight and
 * initBitmap call. initBitmap renders with the cxToFit/fitInWidth last stored by
 * setBitmapParameters, so those should be set first. Only the section description's shared id is
 * kept, and getSectionDescription reloads the object from SmartStorageHelper on every call.
 * Paints, bitmap and UI callbacks are transient, so after deserialization linePaint is null and
 * textPaint is rebuilt lazily by getTextPaint.
 */
package com.qo.android.quickword;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.qo.android.filesystem.SmartStorageHelper;
import com.qo.logger.Log;

import java.io.Serializable;

import org.apache.poi.wpf.ISectionDescription;
import org.apache.poi.xwpf.usermodel.SectionDescription;

public abstract class MVDrawItemBase extends AbstractDrawItem implements Serializable {
	private static final long serialVersionUID = 76583434561L;
	protected int shift;
	protected int yFrom;
	protected int yTo;
	protected int leftIndent;
	protected int rightIndent;
	/**
	 * -1 means no shading; MVDrawItemSb fills the bitmap background only when this is not -1.
	 */
	protected int shadingColor;

	protected transient Paint linePaint;
	private transient TextPaint textPaint;

	protected int xFrom;
	private int sectionDescrKey;
	private boolean empty = false;
	
	private boolean firstInPage = false;

	/**
	 * The page number that given DrawItem belong to
	 */
	private int pageNum;

	/**
	 * True if the element can't fit to the rest of page and must transfer to the next one
	 */
	private boolean m_PageBreak;

	/**
	 * Stays -1 until setCalculateHeight or setHeightNoCreate stores a value; getLastHeight returns
	 * it without measuring again.
	 */
	private int m_height = -1;

	/**
	*  The index of item in MVDrawItemsArray
	*/
	protected int m_index = -1;

	/**
	 * 
	 * Interface with which UI part can refresh drawItem by recalculated Bitmap.
	 */
	protected transient UICreateBmpInterface createBmpNotifyInterface;

	/**
	 * Cached rendering of the item; null means the next getBitmap call must draw it again, and
	 * flushItem resets it to null.
	 */
	protected transient Bitmap bmp = null;

	protected transient UIViewInterface uiViewInterface;

	/**
	 * Interface to return UIDrawHolder. To enable destroying Bitmap when drawItem won't be seen
	 */
	protected transient UIDrawHolderInterface uiDrawHolderInterface;

	protected boolean fitInWidth;

	protected int cxToFit;

	protected final int MIN_CELL_HEIGHT = 20;

	public MVDrawItemBase(int sectionDescrKey, UIViewInterface _uiViewInterface, int index) {
		uiViewInterface = _uiViewInterface;
		empty = false;
		this.sectionDescrKey = sectionDescrKey;
		shift = 0;
		yFrom = 0;
		yTo = 0;
		leftIndent = 0;
		rightIndent = 0;
		shadingColor = -1;
		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		m_index = index;
	}

	public int getShadingColor() {
		return shadingColor;
	}

	/**
	 * @return the m_index
	 */
	public int getIndex() {
		return m_index;
	}

	/**
	 * @param index the m_index to set
	 */
	public void setIndex(int index) {
		m_index = index;
	}

	public boolean isEmpty() {
		return this.empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public synchronized void setBitmapParameters(int cxToFit, boolean fitInWidth) {
		this.cxToFit = cxToFit;
		this.fitInWidth = fitInWidth;
	}

	public Bitmap getBitmap() {
		return bmp;
	}

	public int getLeftIndent() {
		return leftIndent;
	}

	public int getRightIndent() {
		return rightIndent;
	}

	public int getShift() {

		return shift;
	}

	public void setShift(int _shift) {
		shift = _shift;
	}

	/**
	 * Shift is clamped to at most 0, so accumulated scrolling can move the item left but never
	 * right of its rest position: shift -30 plus 50 gives 20, which is reset to 0.
	 */
	public void addShift(int _shift) {
		shift += _shift;
		if (shift > 0) {
			shift = 0;
		}
	}

	public void setShadingColor(int _shadingColor) {
		shadingColor = _shadingColor;
	}

	public boolean hasImageSpan() {
		return false;
	}

	public boolean isTableRowSpan() {
		return false;
	}

	public boolean isFirstInPage() {
		return this.firstInPage;
	}
	
	public void setFirstInPage(boolean firstInPage) {
		this.firstInPage = firstInPage;
	}
	
	public void setSectionDescription(ISectionDescription sd) {
		sectionDescrKey = sd.getSharedId();
	}

	public int getHeight(int cxToFit, boolean fitInWidth, IDrawItemsManager manager) {
		// Measuring goes through a full render, so this allocates the bitmap and keeps it in bmp;
		// -1 signals that rendering produced nothing.
		bmp = getBitmap(cxToFit, fitInWidth, false, manager);
		return (bmp == null) ? -1 : bmp.getHeight();
	}

	public int getWidth() {
		return (bmp != null) ? bmp.getWidth() : -1;
	}

	public boolean pointOnItem(int y) {
		// Both ends are inclusive, so a y equal to yTo still hits this item.
		return (y >= yFrom) && (y <= yTo);
	}

	@Deprecated
	public void setYPositions(int _yFrom, int _yTo) {
		yFrom = _yFrom;
		yTo = _yTo;
	}

	@Deprecated
	public int getYToPosition() {
		return yTo;
	}

	@Deprecated
	public int getYFromPosition() {
		return yFrom;
	}

	public void setYToPosition(int _yTo) {
		yTo = _yTo;
	}

	/**
	 * Clear bitmap of this element Mainly need during re-draw or rotate or page switch
	 */
	public void flushItem() {
		bmp = null;
	}

	@Override
	public void freeMemory() {
		flushItem();
	}

	/**
	 * Get number of page to which current MVDrawItem belong
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * Set number of page to which current MVDrawItem belong
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public TextPaint getTextPaint() {
		// textPaint is transient, so it is created here on first use instead of in the
		// constructor.
		if (textPaint == null) {
			textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
		}
		return textPaint;
	}

	public int getXFrom(int ScreenW, int minDrawWidth, int paddingLeft, float zoomscale) {
		// Left edge is padding plus the zoomed left indent plus the (usually negative) shift,
		// capped so at least minDrawWidth stays on screen: ScreenW 800, minDrawWidth 200, padding
		// 10, indent 700, zoom 1, shift 0 gives 710, which is capped to 600. The result is also
		// cached for the no-argument getXFrom.
		xFrom = (int) (paddingLeft + getLeftIndent() * zoomscale + getShift());
		if (xFrom >= (ScreenW - minDrawWidth)) {
			xFrom = (ScreenW - minDrawWidth);
		}

		return xFrom;
	}

	public int getXFrom() {		
		return xFrom;
	}

	@Deprecated
	public int getYFrom() {
		return yFrom;
	}

	@Deprecated
	public int getYTo() {
		return yTo;
	}

	public void setUICreateBmpInterface(UICreateBmpInterface createBmpNotifyInterface) {
		this.createBmpNotifyInterface = createBmpNotifyInterface;
	}

	public void setUIDrawHolderInterface(UIDrawHolderInterface uiDrawHolderInterface) {
		this.uiDrawHolderInterface = uiDrawHolderInterface;
	}

	public void setUIViewInterface(UIViewInterface uiViewInterface) {
		this.uiViewInterface = uiViewInterface;
	}

	public ISectionDescription getSectionDescription() {
		SectionDescription sectionDescription = null;
		// Any Throwable, including a failed cast of the stored object, is logged and yields null,
		// so callers must check for null.
		try {
			sectionDescription = (SectionDescription) SmartStorageHelper.getInstance().loadDataByKey(
					sectionDescrKey);
		}
		catch (Throwable t) {
			Log.error("getSectionDescription: ", t);
		}

		return sectionDescription;
	}

	public int getSectionDescriptionKey() {
		return sectionDescrKey;
	}

	public int getLastHeight() {
		return this.m_height;
	}

	public void setCalculateHeight(int width, final IDrawItemsManager manager) {
		// Delegates to the subclass's getHeightNoCreate, which in MVDrawItemSb builds a text
		// layout at this width without creating a bitmap.
		this.m_height = getHeightNoCreate(width, manager);
	}

	public void setHeightNoCreate(int height) {
		this.m_height = height;
	}

	/**
	 * @return the m_PageBreak
	 */
	public boolean isPageBreak() {
		return m_PageBreak;
	}

	/**
	 * @param pageBreak the m_PageBreak to set
	 */
	public void setPageBreak(boolean pageBreak) {
		m_PageBreak = pageBreak;
	}

	public void initBitmap(final IDrawItemsManager manager) {
		// Renders off the calling thread and writes bmp from that thread; if rendering throws, bmp
		// keeps its previous value, and an OutOfMemoryError only triggers a GC request.
		new Thread() {
			public void run() {
				try {
					bmp = getBitmap(cxToFit, fitInWidth, false, manager);
				}
				catch (Throwable ex) {
					Log.error(ex);
					if (ex instanceof OutOfMemoryError) {
						System.gc();
					}
				}
			}
		}.start();
	}
}
