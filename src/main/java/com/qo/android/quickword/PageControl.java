/*
 * Renders a Word document's draw items either as one continuous reflowed column or as paginated
 * pages with margins, headers and footers, and turns taps, drags, flings and keys into scrolling,
 * table panning, link clicks and editor placement. The state shared across methods is drawArray
 * (the item holder), navigationBlock (index of the first visible item plus the pixel y where it
 * starts) and m_transporter (the scroll delegate), which is replaced on every layout switch;
 * mScrollY mirrors navigation as an absolute offset for the scrollbars. setupControls,
 * setInterfaces, setEnsureHandler and updateDrawArray must run before scrolling, drawing or
 * editing, because those paths use the editor manager, the interface, the handler and the delegate
 * without checks. Zoom and layout rebuilds are queued as ThreadDelegate tasks, and UI effects are
 * posted as numbered messages to ensureHandler.
 */
package com.qo.android.quickword;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.SearchBar;
import com.qo.android.filesystem.SmartStorageHelper;
import com.qo.android.quickcommon.LinksRenderer;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickcommon.TextSearchEngine;
import com.qo.android.quickcommon.zoom.ZoomListener;
import com.qo.android.quickcommon.zoom.Zoomable;
import com.qo.android.quickword.pagecontrol.BaseNavigationBlock;
import com.qo.android.quickword.pagecontrol.ClickedBlock;
import com.qo.android.quickword.pagecontrol.PageMetrics;
import com.qo.android.quickword.pagecontrol.VScrollDelegate;
import com.qo.android.quickword.pagecontrol.VScrollPageDelegate;
import com.qo.android.quickword.pagecontrol.VScrollReflowDelegate;
import com.qo.android.quickword.threads.ThreadDelegate;
import com.qo.android.quickword.threads.ThreadManager;
import com.qo.android.quickwordx.MVDocxDrawHolder;
import com.qo.android.quickwordx.MVHeadersFootersDrawHolder;
import com.qo.android.spans.QOClickableSpan;
import com.qo.android.spans.QOImageSpan;
import com.qo.android.spans.QOParagraphSpan;
import com.qo.android.text.QOEditTextWidget;
import com.qo.android.text.QOStaticLayout;
import com.qo.android.text.TextEditorReplaceParams;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.FontHelper;
import com.qo.android.utils.ForceCloseException;
import com.qo.android.utils.QOSerializableStringBuilder;
import com.qo.android.utils.QOSpannableStringBuilder;
import com.qo.logger.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.poi.commonxml.model.XPOICachedObject;
import org.apache.poi.commonxml.processors.KeyGenerator;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IParagraphCollection;
import org.apache.poi.wpf.ISectionDescription;
import org.apache.poi.wpf.ITable;
import org.apache.poi.wpf.IWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class PageControl extends View implements ExternalFreeMemory, Zoomable {

    protected static final int CURSOR_POS_HELPER = 100;

    /**
     * Scroller which is used for fling events
     */
    protected Scroller mScroller;

    /**
     * Current scroll position.
     */
    protected int mScrollY = 0;
    /**
     * Horizontal offset. In page layout it is passed to PageMetrics.getPageStartX when pages are
     * drawn and when taps are mapped to links. horizontalScroll keeps it at or below 0, while
     * onScroll and the fling tick let it reach 10.
     */
    protected int mScrollX = 0;

    /**
     * Last touch position, used to place the editor cursor
     */
    protected int lastTouchPosX = -1;
    /**
     * Set by a confirmed single tap as the raw y minus the toolbar height plus 15, and reset to -1
     * right after the editor has been placed from it.
     */
    protected int lastTouchPosY = -1;

    /**
     * Flipped by toggleKeyboard (reflow only) and set by showKeyboard and hideKeyboard. It records
     * what was requested, not what the input method actually did.
     */
    protected boolean softKeyboardShown = false;

    private boolean hardKeyboardShown = false;

    /**
     * This variable indicates whether the progress spinner can be cancelled after drawing.
     */
    protected boolean spinnerCanBeCancelled = false;

    /**
     * Right here we break fling event into pieces and post them to imitate smoothing decline of speed
     */
    protected Timer flingTimer = new Timer();

    /**
     * Constant to bound fling interval into fixed timed chunks.
     */
    protected static final int FLING_SCROLL_INTERVAL = 50;

    /**
     * Pixel gap added before every page in page layout. drawPageLayout, getAvailableHeightAbove,
     * getBlockIdxByClickPos and computeVerticalScrollRange all add it, so they must stay in step
     * with each other.
     */
    public static final int SPACE_BETWEEN_PAGES = 6;

    protected static final int SOFT_KEYBOARD_HEIGHT = 200;

    /**
     * Page count produced by the last markPL run; used as the denominator of the page-number
     * label.
     */
    protected int numPages = 0;

    public static final boolean HIDE_KEYBOARD = true;

    protected TextView pageNumberCtrl = null;

    /**
     * Item index and on-screen y offset of the inline editor. verticalScroll moves the offset
     * opposite to each scroll step, and setEditorPosition pushes it to the editor manager.
     */
    protected ClickedBlock editorBlock = new ClickedBlock();
    // Index of current logical page (page number will be this + 1)
    protected int currentLogicalPageNumber = 0;
    /**
     * Widest page draw width seen by drawPageLayout. It bounds leftward page-layout drags and
     * flings at -maxScrollX.
     */
    private int maxScrollX = 0;
    /**
     * Written only by computeVerticalScrollRange, and only when content is taller than the screen.
     * verticalScroll clamps mScrollY to it, so until the framework asks for the range it is 0 and
     * any positive mScrollY is pulled back to 0.
     */
    private int maxScrollY = 0;

    /**
     * Chooses between drawPageLayout and drawReflow, between the page and reflow scroll delegates,
     * and whether page gaps, margins and headers count in height sums. Only doChangeLayout flips
     * it.
     */
    protected boolean pageLayoutMode = false;

    protected boolean documentLoaded = false;

    protected boolean firstPageLoaded = false;

    protected boolean searchActive = false;

    protected UIViewInterface uiViewInterface = null;

    protected MVHeadersFootersDrawHolder headers;
    protected MVHeadersFootersDrawHolder footers;

    /**
     * Map from 1-based page number to an index in the headers or footers holder, filled by
     * initFootersHeaders during markPL. A page with no entry has no header or footer and adds no
     * height for it.
     */
    protected Hashtable<Integer, Integer> pageNumbersToHeaders = null;
    protected Hashtable<Integer, Integer> pageNumbersToFooters = null;

    // Indexes of the first draw items of each logical page
    protected ArrayList<Integer> firstItems = new ArrayList<Integer>();

    protected final int PAGE_LAYOUT_TABLE_LEFT_MARGIN = 10;
    protected Paint mPaint = null;
    /**
     * Set by invokeLinks once a link's outline is computed. The next onDraw draws selectionShape a
     * single time and then clears both.
     */
    protected boolean linkClicked;
    /**
     * Outline of the clicked link, already moved into view coordinates by LinksRenderer.moveShape.
     */
    private Point[] selectionShape;

    /**
     * Returned by reference from getBlockWithSearchedText, so changes made through the getter are
     * visible here.
     */
    protected ArrayList<Integer> blockWithSearchedText = new ArrayList<Integer>();
    protected int itemCurrentlyHighlighted = 0;
    protected int cellCurrentlyHighlighted = -1;
    /**
     * draw highlighting of search results
     */
    protected boolean searchHighlighted;

    /**
     * check if to apply pagelayout
     */
    protected boolean pageLayoutEnabled = false;
    /**
     * handler for controls interaction
     */
    protected Handler ensureHandler;
    /**
     * page number currently visible on screen
     */
    protected int visiblePageNumber = 1;
    protected final int ONE_SCROLL_SHIFT = 20;
    /**
     * Null before updateDrawArray and after freeMemory. getSize, addSpan and the scroll-metric
     * overrides check for null; most other methods assume it is set.
     */
    protected MVDocxDrawHolder drawArray;

    /**
     * Page shown in the label after the last update; -1 makes the first drawPageLayout call set
     * the text.
     */
    private int prevPageNumber = -1;

    /**
     * Zoom scale the cached bitmaps were made at while a free or pinch zoom is pending. onDraw
     * scales the canvas by current scale / this value; 0 means no preview is active.
     */
    float previewZoomScale = 0;

    private QOGestureDetectorListener gestureDetectorListener = new QOGestureDetectorListener();

    protected WordZoomLevelsManager zoomManager;
    private GestureDetector gestureDetector;
    /**
     * The first visible item and the y where its top is drawn. A negative offset means the item
     * starts above the top edge, which is why getAvailableHeightAbove subtracts it.
     */
    private BaseNavigationBlock navigationBlock;
    /**
     * Converts pixel scroll amounts into a new navigation position. A reflow delegate is built in
     * updateDrawArray, and doChangeLayout replaces it with a page or reflow delegate on every
     * switch.
     */
    private VScrollDelegate m_transporter;
    private MVEditorManager m_EditorManager = null;
    /**
     * Variable indicates that FreeZoom will be set.
     */
    public boolean setFreeZoomIsInProgress = false;

    int count = 0;
    /**
     * Canvas save count taken before the preview scale is applied, so onDraw can restore it after
     * drawing; 0 means nothing was saved.
     */
    int initialCount = 0;
    /**
     * Colour resource id looked up once when the class loads and applied as the background in page
     * layout.
     */
    protected static final int pagelayoutBackgroundColor = ResourceHelper.getColorId("QW_background");
    public static final int DEFAULT_TOOLBAR_HEIGHT = 45;

    /**
     * Top padding in pixels before the first item in reflow. It is added in drawReflow, getBlockY,
     * getAvailableHeightAbove, click mapping and the scroll range; page layout uses it, scaled by
     * zoom, as the header's top inset.
     */
    public static final int FIRST_REFLOW_BEFORE_SPACING = 15;

    public static final int ONE_PART_LEN = 800;
    public static final int ONE_PART_LEN_MAX = 1000;

    /**
     * Registered as the storage strategy in the constructor. It is told the holder, available
     * height, handler and the current first drawn index whenever navigation moves.
     */
    private DrawItemManager m_drawItemManager = new DrawItemManager();

    /**
     * The context must be a Quickword activity because it is cast directly. The zoom manager is
     * created while pageLayoutMode is still false, and navigation starts at item 0 with offset 0.
     */
    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        SmartStorageHelper.getInstance().setStrategy(m_drawItemManager);
        mScroller = new Scroller(context);

        mScrollY = 0;
        mScrollX = 0;

        mPaint = new Paint();

        zoomManager = new WordZoomLevelsManager((Quickword) context, this, isPageLayout());
        setBackgroundColor(Color.WHITE);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        gestureDetector = new GestureDetector(context, gestureDetectorListener);
        gestureDetector.setOnDoubleTapListener(gestureDetectorListener);
        navigationBlock = new BaseNavigationBlock();
        navigationBlock.setBlockIdx(0);
        navigationBlock.setBlockOffset(0);
    }

    public DrawItemManager getDrawItemManager() {
        return m_drawItemManager;
    }

    public boolean isSoftKeyboardShown() {
        return softKeyboardShown;
    }

    public boolean isHardwareKeyboardShow() {
        return hardKeyboardShown;
    }

    public void setSoftKeyboardShown(boolean val) {
        softKeyboardShown = val;
    }

    public void setHardKeyboardShown(boolean val) {
        hardKeyboardShown = val;
    }

    /**
     * Requires m_transporter, so updateDrawArray must have run. When search ends while the first
     * item is pushed down (positive offset at index 0), the offset snaps back to 0 so the document
     * top is flush again.
     */
    public void setSearchActive(boolean isActive) {
        m_transporter.setSearchActive(isActive);
        if (!isActive && navigationBlock.getBlockIdx() == 0 && navigationBlock.getBlockOffset() > 0) {
            navigationBlock.setBlockOffset(0);
            invalidate();
        }
    }

    /**
     * On load, with editing available, the editor is attached to the first non-null item that is
     * not a table-row span, positioned at the current mScrollY. This needs setupControls to have
     * created the editor manager.
     */
    public void setDocumentLoaded(boolean _on) {
        documentLoaded = _on;
        if (documentLoaded) {
            if (FeatureHelper.hasWordEditingFunctionality()) {
                for (int i = 0; i < this.getSize(); i++) {
                    AbstractDrawItem itm = drawArray.elementAt(i);
                    if ((itm != null) && (!itm.isTableRowSpan())) {
                        m_EditorManager.setEditorByItem(i, mScrollY, -1, -1, getAvailableScreenHeight());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns 0 while drawArray is null, so loops bounded by it simply do nothing before
     * updateDrawArray.
     */
    private int getSize() {
        return (drawArray != null ? drawArray.size() : 0);
    }

    public void setFirstPageLoaded(boolean _on) {
        firstPageLoaded = _on;
    }

    public void setSearchHighlighted(boolean _yes) {
        this.searchHighlighted = _yes;
    }

    public void setPageLayoutEnabled(boolean _on) {
        this.pageLayoutEnabled = _on;
    }

    public synchronized boolean isPageLayout() {
        return this.pageLayoutMode;
    }

    /**
     * Equals the page count from the last pagination; it stays 0 if page layout was never entered.
     */
    public int getMaxPageNumber() {
        return firstItems.size();
    }

    /**
     * Creates the editor manager that the editing, keyboard and layout paths use. The page-number
     * view is only looked up when the page-layout feature is present; otherwise pageNumberCtrl
     * stays null.
     */
    public void setupControls(Quickword v) {
        m_EditorManager = new MVEditorManager(v, this);
        if (FeatureHelper.hasQWPageLayout()) {
            pageNumberCtrl = (TextView) v.findViewById(ResourceHelper.getViewId("page_number"));
            pageNumberCtrl.setVisibility(INVISIBLE);
            pageNumberCtrl.setTextColor(FeatureHelper.hasColorOfPageNumberByHTC() ? Color.LTGRAY : Color.DKGRAY);
        }
    }

    public QOEditTextWidget getEditor() {
        return m_EditorManager.getEditor();
    }

    public MVEditorManager getEditorManager() {
        return m_EditorManager;
    }

    /**
     * The same object is later cast to Quickword and OfficeActivity in several places, so it must
     * be the hosting activity.
     */
    public void setInterfaces(Object interfaces) {
        this.uiViewInterface = (UIViewInterface) interfaces;
    }

    /**
     * Takes a 1-based page. For example, gotoPage(3) uses logical page 2 and starts drawing at
     * firstItems.get(2), while page 1 starts at item 0 without looking at firstItems. mScrollY is
     * then recomputed from the content above the new top.
     */
    public void gotoPage(int pageNum) {
        currentLogicalPageNumber = pageNum - 1;
        setDrawFrom(currentLogicalPageNumber > 0 ? firstItems.get(currentLogicalPageNumber) : 0);
        navigationBlock.setBlockOffset(0);
        mScrollX = 0;
        mScrollY = getAvailableHeightAbove();
        invalidate();
    }

    /**
     * updateDrawArray
     * 
     * @param drawArray MVDocxDrawHolder
     */
    public void updateDrawArray(MVDocxDrawHolder drawArray) {
        // The new reflow delegate receives the current header/footer maps, which are null until
        // markPL runs, along with navigationBlock. verticalScroll later reads the navigation back
        // from the delegate, so both stay on one position.
        this.drawArray = drawArray;
        m_drawItemManager.setDrawHolder(drawArray);
        m_drawItemManager.setAvaibleHeight(getAvailableScreenHeight());
        m_transporter = new VScrollReflowDelegate(pageNumbersToHeaders, pageNumbersToFooters, headers, footers, drawArray, firstItems,
                getAvailableScreenHeight(), navigationBlock, zoomManager, m_drawItemManager);
    }

    /**
     * Returns -1 when there are no items, when the last slot is null, or when the last item is not
     * a MVDrawItemSb; otherwise it returns the character count of its text.
     */
    public int getLastSpanTextSize() {
        int rslt = -1;

        int sz = getSize();
        if (sz > 0) {
            AbstractDrawItem item = drawArray.elementAt(sz - 1);
            if ((item != null) && (item instanceof MVDrawItemSb)) {
                rslt = item.getSb().toString().length();
            }
        }

        return rslt;
    }

    /**
     * addSpan
     * 
     * @param paragraph IParagraph
     * @param table ITable
     * @param docAdapter QOAdapter
     * @param sdi ISectionDescription
     * @param i int
     * @param docxDoc XWPFDocument
     */
    public void addSpan(final IParagraph paragraph, final ITable table, final QOAdapter docAdapter, final ISectionDescription sdi, final int i,
            XWPFDocument docxDoc) throws ForceCloseException {
        // Does nothing until a holder is installed. A table wins over the paragraph when both a
        // table and an adapter are given. Each created item gets its reflow width and the
        // section's page-break flag, and after every insertion the manager's draw start and bounds
        // are reset to the current navigation.
        if (this.drawArray != null) {

            List<MVDrawItemBase> drawItems = null;

            if ((table != null) && (docAdapter != null)) {

                drawItems = QWDrawUtils.createTableDrawItems(table, docAdapter, sdi, drawArray, uiViewInterface, drawArray.size(), i);

            } else if (paragraph != null) {
                drawItems = QWDrawUtils.createStringBuilderDrawItems(paragraph, sdi, uiViewInterface, i, docxDoc, m_drawItemManager);
            }

            if (drawItems != null) {
                for (MVDrawItemBase itm : drawItems) {
                    int width = getItemWidth(itm);

                    if (sdi.hasPageBreak()) {
                        itm.setPageBreak(true);
                    }

                    this.drawArray.addSpan(itm, width, m_drawItemManager);
                    m_drawItemManager.setDrawFrom(navigationBlock.getBlockIdx());
                    m_drawItemManager.initBounds();
                }
            }
        }
    }

    /**
     * returns block index of the table or -1 if there is no table there
     * 
     * @param yPos int
     * @return int
     */
    protected int pointOnTable(int yPos) {
        // Returns the tapped item's index only when that item is a table row; any other item, a
        // null slot or a miss gives -1.
        int blockIdx = getBlockIdxByClickPos(yPos).getBlockIdx();
        if (blockIdx != -1) {
            AbstractDrawItem itm = drawArray.elementAt(blockIdx);
            if ((itm == null) || (!(itm instanceof MVDrawItemTableRow))) {
                blockIdx = -1;
            }
        }

        return blockIdx;
    }

    /**
     * getBlockHeight
     * 
     * @param blockIdx int
     * @return int
     */
    public int getBlockHeight(int blockIdx) {

        // Returns -1 for an index outside the holder. Table rows report getHeightNoCreate and
        // other items their last measured height.
        int i = -1;
        if ((blockIdx >= 0) && (blockIdx < drawArray.size())) {
            AbstractDrawItem dpi = drawArray.elementAt(blockIdx);

            if (dpi instanceof MVDrawItemTableRow) {
                i = ((MVDrawItemTableRow) dpi).getHeightNoCreate();
            } else {
                i = dpi.getLastHeight();
            }
        }

        return i;
    }

    /**
     * getBlockY
     * 
     * @return int
     */
    public int getBlockY(int blockIdx, boolean to) {
        // Returns the y of the block's top (to false) or bottom (to true) relative to the view,
        // walking down from the first visible item. Example: navigation at item 4 with offset -30,
        // items 4 and 5 of heights 100 and 50: block 6 starts at -30+15+100+50 = 135. A block
        // above the navigation index gives -1.
        int rslt = -1;

        if (navigationBlock.getBlockIdx() <= blockIdx) {
            rslt = navigationBlock.getBlockOffset() + FIRST_REFLOW_BEFORE_SPACING;
            int sz = this.drawArray.size();

            for (int i = navigationBlock.getBlockIdx(); i < sz; i++) {
                int height = getBlockHeight(i);
                if (i == blockIdx) {
                    rslt = (to ? rslt + height : rslt);
                    break;
                } else {
                    rslt += height;
                }
            }
        }

        return rslt;
    }

    /**
     * set the vertical scroll position and redraw
     * 
     * @param y
     */
    @Deprecated
    public void doScrollAbsolute(int y, boolean hideKeyboard) {
        // Only mScrollY is set; drawing reads navigationBlock, which stays unchanged here.
        mScrollY = y;
        invalidate();
    }

    /**
     * Positive cy scrolls toward the end. The delegate moves the navigation, which is copied back.
     * While the first item is partly off screen the editor shifts by -cy; once the offset is 0 the
     * editor offset is set to 0 too. mScrollY is then clamped between the delegate's minimum and
     * maxScrollY. postInvalidate lets fling timer steps call this.
     */
    public void verticalScroll(int cy) {
        if ((drawArray != null) && (!(drawArray.size() == 0))) {
            mScrollY += cy;
            m_transporter.doScroll(cy);
            navigationBlock = m_transporter.getNavigation();

            if (navigationBlock.getBlockOffset() != 0) {
                int editorOffset = editorBlock.getBlockOffset() - cy;
                editorBlock.setBlockOffset(editorOffset);
                setEditorPosition();
            } else {
                editorBlock.setBlockOffset(0);
                setEditorPosition();
            }

            m_drawItemManager.setDrawFrom(navigationBlock.getBlockIdx());

            final int minScrollY = m_transporter.getMinOffset();

            if (mScrollY < minScrollY) {
                mScrollY = minScrollY;
            } else if (mScrollY > maxScrollY) {
                mScrollY = maxScrollY;
            }

            postInvalidate();
        }
    }

    /**
     * Copies the editor's y and the width of its item into the editor parameters. A negative index
     * is raised to 0 first, and any failure, such as a null item, is only logged.
     */
    private void setEditorPosition() {
        if ((m_EditorManager != null) && (editorBlock != null)) {
            try {
                TextEditorReplaceParams params = m_EditorManager.getParams();
                params.editorY = editorBlock.getBlockOffset();
                editorBlock.setBlockIdx((editorBlock.getBlockIdx() > 0) ? editorBlock.getBlockIdx() : 0);
                params.editorW = drawArray.elementAt(editorBlock.getBlockIdx()).getWidth();
                m_EditorManager.setEditor(params);
            } catch (Exception e) {
                Log.debug("failed to set up editor");
            }
        }
    }

    /**
     * Keyboard scrolling moves 20 pixels per press and hides the soft keyboard.
     */
    public void scrollDown() {
        verticalScroll(20);
        hideKeyboard();
    }

    public void scrollUp() {
        verticalScroll(-20);
        hideKeyboard();
    }

    /**
     * Passes -20, so in page layout mScrollX grows and is clamped at 0, while in reflow the first
     * visible table shifts right by 20.
     */
    public void scrollLeft() {
        horizontalScroll(-20);
    }

    public void scrollRight() {
        horizontalScroll(20);
    }

    /**
     * Puts the first visible item's top cy pixels above the screen top and recomputes mScrollY
     * from the content above, so the match lands at the top of the view.
     */
    public void sendDoVerticalScrollMessageOnSearch(int cy) {
        navigationBlock.setBlockOffset(-cy);
        mScrollY = getAvailableHeightAbove();

        postInvalidate();
    }

    /**
     * Resets the horizontal offset and posts message 51 carrying cx in arg1; ensureHandler must
     * already be set.
     */
    public void sendDoHorizontalScrollMessageOnSearch(int cx) {
        mScrollX = 0;

        Message msg = new Message();
        msg.arg1 = cx;
        msg.what = 51;
        ensureHandler.sendMessage(msg);
    }

    /**
     * @param deltaX horizontal scroll amount; shifts the page in page layout or the first visible table in reflow mode.
     */
    public void horizontalScroll(int deltaX) {
        // In page layout mScrollX moves opposite to deltaX and never goes above 0: from 0, deltaX
        // 20 gives -20, while deltaX -20 gives 20, which is clamped to 0. In reflow only the first
        // table row at or after the top item moves; other items have no horizontal offset. Any
        // error is logged and swallowed.
        try {
            if (pageLayoutMode) {
                mScrollX -= deltaX;
                if (mScrollX > 0) {
                    mScrollX = 0;
                }
            } else {

                if (drawArray != null) {
                    int sz = this.drawArray.size();

                    for (int i = navigationBlock.getBlockIdx(); i < sz; i++) {

                        AbstractDrawItem itm = this.drawArray.elementAt(i);
                        if ((itm != null) && (itm instanceof MVDrawItemTableRow)) {
                            drawArray.shiftTable(i, -deltaX);
                            break;
                        }
                    }
                }
            }

            invalidate();
        } catch (Throwable t) {
            Log.error("Exception in horizontalScroll", t);
        }
    }

    protected void fling(int velocityX, int velocityY, int minX, int maxX) {
        // The scroller starts at the current offsets with the x velocity negated again, so callers
        // that already negate it get the original sign back. Vertical travel is bounded between 0
        // and two screen heights below the current mScrollY.
        mScroller.fling(mScrollX, mScrollY, -velocityX, velocityY, minX, maxX, 0, mScrollY + uiViewInterface.getAvailableHeight() * 2);
    }

    public boolean isDocumentLoaded() {
        return documentLoaded;
    }

    /**
     * A down event stops any running fling first. Cancelling the Timer makes it unusable, which is
     * why onFling always creates a new one before scheduling.
     */
    public void onTouchDown(MotionEvent ev) {
        mScroller.forceFinished(true);
        flingTimer.cancel();
        gestureDetector.onTouchEvent(ev);
    }

    public void onTouchMove(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
    }

    public void onTouchUp(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
    }

    /**
     * Calculates y position of current upper element
     */
    private int getAvailableHeightAbove() {
        // Gives the absolute y of the viewport top: the heights of every item before the
        // navigation index minus the navigation offset, plus reflow padding or page gaps and page
        // margins. Example in reflow: offset -40 with items of heights 100 and 60 above gives
        // 40+15+160 = 215. The sum stops at the first null slot.
        int height = -navigationBlock.getBlockOffset();

        if (!pageLayoutMode) {
            height += FIRST_REFLOW_BEFORE_SPACING;
            for (int i = 0; i < navigationBlock.getBlockIdx(); i++) {
                AbstractDrawItem itm = drawArray.elementAt(i);
                if (itm == null) {
                    break;
                }
                height += itm.getLastHeight();
            }

        } else {
            for (int i = 0; i < navigationBlock.getBlockIdx(); i++) {
                AbstractDrawItem itm = drawArray.elementAt(i);
                if (itm == null) {
                    break;
                }

                if (itm.isFirstInPage()) {
                    height += SPACE_BETWEEN_PAGES;
                    PageMetrics pageMetrics = getPageMetrics(itm, getPageNumber(i));
                    height += pageMetrics.getTopMarginAndHeaderHeight();
                    height += pageMetrics.getBottomMarginAndFooterHeight();
                }
                height += itm.getLastHeight();
            }
        }

        return height;
    }

    private ClickedBlock getBlockIdxByClickPos(int clickPos) {
        // Converts the tap y into content coordinates by removing the toolbar height plus 5, then
        // walks from the first visible item summing bottoms until one reaches below the tap.
        // Example: an item from 100 to 150 and a tap at 120 gives clickInBlock 50-(150-120) = 20.
        // If nothing matches, the returned block keeps its default values.
        int i = clickPos - (uiViewInterface.getToolbarHeight() + 5);
        ClickedBlock clickedBlock = new ClickedBlock();
        if (navigationBlock != null && drawArray != null) {
            int verticalP = navigationBlock.getBlockOffset();
            if (!pageLayoutMode) {
                verticalP += FIRST_REFLOW_BEFORE_SPACING;
            }
            int size = this.drawArray.size();
            for (int idx = navigationBlock.getBlockIdx(); idx < size; idx++) {
                AbstractDrawItem itm = drawArray.elementAt(idx);

                if (itm != null) {
                    // In page layout the top margin, header and page gap sit above a page's first
                    // item, so they are added before testing that item. Bottom margins are not
                    // added here.
                    if (pageLayoutMode && itm.isFirstInPage()) {
                        PageMetrics pm = getPageMetrics(itm, getPageNumber(idx));
                        verticalP += pm.getTopMarginAndHeaderHeight();
                        verticalP += SPACE_BETWEEN_PAGES;
                    }

                    int itemHeight;
                    if (itm instanceof MVDrawItemTableRow) {
                        MVDrawItemTableRow row = (MVDrawItemTableRow) itm;
                        itemHeight = row.getRowHeight();
                        verticalP += itemHeight;
                        // The first table row after a non-table item records the spacing drawn
                        // before the table as an extra shift. Since the same ClickedBlock is
                        // reused, that shift keeps applying to the rows that follow.
                        if ((idx != navigationBlock.getBlockIdx()) && (drawArray.elementAt(idx - 1) != null)
                                && (!(drawArray.elementAt(idx - 1) instanceof MVDrawItemTableRow))) {
                            int spacingBeforeTable = row.getSpacingBeforeTable();
                            clickedBlock.setExtraShift(spacingBeforeTable);
                        }
                    } else {
                        itemHeight = itm.getLastHeight();
                        verticalP += itemHeight;
                    }

                    if (clickedBlock.getExtraShift() + verticalP > i) {
                        clickedBlock.setBlockIdx(idx);
                        clickedBlock.setClickInBlock(itm.getLastHeight() - (verticalP - i));
                        clickedBlock.setBlockStartY(verticalP - itemHeight);
                        break;
                    }
                }

            }

        }
        return clickedBlock;
    }


    /**
     * Resolves a tap to a clickable span. It finds the tapped item, computes where its text starts
     * horizontally, picks the cell for table rows, lays the text out again, turns the tap into a
     * character offset and fires the first link there. Any exception is logged and ignored.
     */
    protected void invokeLinks(float touchY, float touchX) {
        try {
            ClickedBlock clickedBlock = getBlockIdxByClickPos((int) touchY);
            QOStaticLayout sl = null;
            if (clickedBlock.getBlockIdx() != -1) {

                AbstractDrawItem dItem = drawArray.elementAt(clickedBlock.getBlockIdx());
                if (dItem != null) {

                    int verShift = clickedBlock.getBlockStartY();
                    // Left indent scaled by zoom; page layout adds the page start and left margin,
                    // and reflow adds the view's left padding.
                    int horShift = (int) (dItem.getLeftIndent() * getZoomScale());

                    if (pageLayoutMode) {
                        PageMetrics pageMetric = new PageMetrics(dItem, getZoomScale());
                        int pageStartX = pageMetric.getPageStartX(uiViewInterface.getAvailableWidth(), SPACE_BETWEEN_PAGES, getPaddingLeft(), getPaddingRight(),
                                mScrollX);
                        horShift += pageMetric.getLeftMargin() + pageStartX;
                    } else {
                        horShift += getPaddingLeft();
                    }

                    QOSpannableStringBuilder sb;
                    if (dItem instanceof MVDrawItemTableRow) {
                        MVDrawItemTableRow row = (MVDrawItemTableRow) dItem;
                        ArrayList<Integer> cellWidths;
                        if (pageLayoutMode) {
                            cellWidths = row.getCellsWidths((new PageMetrics(dItem, getZoomScale())).getDrawWidth() - (int) ((dItem.getRightIndent() + dItem.getLeftIndent()) * zoomManager.getZoomScale()), true);
                        } else {
                            cellWidths = row.getCellsWidths(row.cxToFit, false);
                            verShift += clickedBlock.getExtraShift();
                        }
                        // Tap x relative to the table's left edge, after undoing the row's
                        // horizontal shift. Example: horShift 20, row shift -50 and touchX 100
                        // give 100+50-20 = 130.
                        int inTableTouchX = (int) (-row.getShift() + touchX - horShift);

                        int cellsInRow = row.getCellsCount();
                        int sumWidth = 0;
                        int cellsShift = 0;
                        int clickedCell = -1;
                        // Finds the cell by running widths. Example: widths 100 and 80 with x 130
                        // give cell 1 with cellsShift 100. A tap past the last cell leaves -1 and
                        // returns early.
                        for (int i = 0; i < cellsInRow; i++) {
                            sumWidth += cellWidths.get(i);
                            if (inTableTouchX < sumWidth) {
                                clickedCell = i;
                                break;
                            } else {
                                cellsShift = sumWidth;
                            }
                        }
                        if (clickedCell == -1) {
                            Log.info("clicked cell = -1");
                            return;
                        }
                        // Text inside a cell starts after the row shift, the widths of the
                        // preceding cells and a fixed 5 px inset.
                        horShift += row.getShift() + cellsShift + 5;

                        sb = row.getCells().get(clickedCell).sb;
                        if (sb != null) {
                            sl = LinksRenderer.getStaticLayoutOfClickedItem(sb, row.getTextPaint(), cellWidths.get(clickedCell));
                        }

                    } else {
                        sb = dItem.getSb();
                        if (sb != null) {
                            sl = LinksRenderer.getStaticLayoutOfClickedItem(sb, dItem.getTextPaint(), dItem.getWidth());
                        }
                    }

                    // In a table row, sb points at the clicked cell's text, so the character
                    // offset and the span lookup use the same text that was laid out.
                    if (sl != null) {
                        int line = sl.getLineForVertical(clickedBlock.getClickInBlock());
                        int off = sl.getOffsetForHorizontal(line, touchX - horShift);

                        QOClickableSpan link[] = sb.getSpans(off, off, QOClickableSpan.class);
                        if ((link != null) && (link.length != 0)) {
                            // The first visit marks the link and flushes the item so it is redrawn
                            // in its visited state.
                            if (!link[0].isVisited()) {
                                link[0].setVisited(true);
                                dItem.flushItem();
                            }

                            // The link only fires when the tap is at or below the top of the hit
                            // line's text bounds and within the line's horizontal extent; taps in
                            // the blank part of a line do nothing.
                            if (touchY >= (-LinksRenderer.getLineBounds(sl.getPaint(), sl.getText().toString(), sl.getLineStart(line), sl.getLineEnd(line), sb).top
                                    + clickedBlock.getBlockStartY()) && (touchX - horShift <= sl.getLineRight(line))
                                    && (touchX - horShift >= 0)) {
                                selectionShape = LinksRenderer.getShapeControlPoints(sl, sb, line, off, link);
                                if (selectionShape != null) {
                                    LinksRenderer.moveShape(selectionShape, horShift, verShift);
                                    invalidate();
                                    link[0].onClick(this);
                                    linkClicked = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.error(" I WILL CHECK OBJECTS ON NULL BEFORE USAGE.\nI WILL CHECK A RANGE OF ARRAYS BEFORE USAGE. ");
        }
    }

    /**
     * isSearchHighlighted
     * 
     * @return boolean
     */
    public boolean isSearchHighlighted() {
        return this.searchHighlighted;
    }

    public void clearBlockWithSearchedText() {
        blockWithSearchedText.clear();
    }

    /**
     * setItemCurrentlyHighlighted
     * 
     * @param itemNumber int
     */
    public void setItemCurrentlyHighlighted(int itemNumber) {
        itemCurrentlyHighlighted = itemNumber;
    }

    public void showPrevNextInSearchDlg() {
        Message m = new Message();
        m.what = 21;
        this.ensureHandler.sendMessage(m);
    }

    public ArrayList<Integer> getBlockWithSearchedText() {
        return this.blockWithSearchedText;
    }

    public void clearHighlight() {
        TextSearchEngine.clearHighlight(this, drawArray);
    }

    /**
     * highlightSearchedText
     * 
     * @param text String
     * @param justFocusOn boolean
     * @param forth boolean
     */
    public void highlightSearchedText(String text, boolean justFocusOn, boolean forth) {
        // Passes the current screen size, zoom and storage manager so the search engine can
        // measure items the same way this view draws them.
        TextSearchEngine.highlightSearchedText(this, drawArray, text, justFocusOn, forth, uiViewInterface.getAvailableWidth(),
                uiViewInterface.getAvailableHeight(), getZoomScale(), m_drawItemManager);
    }

    public void setStopSearchProgress() {
        Message m = new Message();
        m.what = 20;
        this.ensureHandler.sendMessage(m);
    }

    /**
     * The draw-item manager receives the same handler, so both post to one target.
     */
    public void setEnsureHandler(Handler ensureHandler) {
        this.ensureHandler = ensureHandler;
        m_drawItemManager.setHandler(ensureHandler);
    }

    /**
     * Posts message 13 after 100 ms instead of right away.
     */
    void ensureDocumentVisible() {
        Message m = new Message();
        m.what = 13;
        this.ensureHandler.sendMessageDelayed(m, 100);
    }

    /**
     * sendNoMatchNotification
     * 
     */
    public void sendNoMatchNotification() {
        // The only message sender here that tolerates a missing handler; it silently does nothing
        // in that case.
        if (ensureHandler != null) {
            Message m = new Message();
            m.what = 19;
            this.ensureHandler.sendMessage(m);
        }
    }

    public int getCurrentlyHighlightedItem() {
        return itemCurrentlyHighlighted;
    }

    public int getCellCurrentlyHighlighted() {
        return cellCurrentlyHighlighted;
    }

    public void setCellCurrentlyHighlighted(int cch) {
        cellCurrentlyHighlighted = cch;
    }

    /**
     * Acts only when the holder reports the last block above the top edge: scrolls back by one
     * screen height plus that distance and never below 0. Example: lastBlockY -30 with a height of
     * 800 lowers mScrollY by 830.
     */
    public void doEnsureVisible() {
        float lastBlockY = drawArray.getLastBlockYPos();
        if ((lastBlockY != -1) && (lastBlockY < 0)) {
            mScrollY -= uiViewInterface.getAvailableHeight() + Math.abs(lastBlockY);
            if (this.mScrollY < 0) {
                this.mScrollY = 0;
            }

            invalidate();
        }
    }

    public WordZoomLevelsManager getZoomLevelsManager() {
        return this.zoomManager;
    }

    /**
     * fitInWidth
     */
    public void fitInWidth() {
        // Finds the first non-null item from the top one onward, stopping at the last index, and
        // zooms so that its section's page width, converted from twips to pixels, fills the
        // screen. Example: a 600 px page on a 480 px screen gives scale 0.8. One-finger-zoom
        // builds use the free zoom path; others set the fit scale and rezoom.
        int i = navigationBlock.getBlockIdx();
        AbstractDrawItem itm = null;
        while (true) {
            itm = drawArray.elementAt(i);
            if ((itm != null) || (i == (getSize() - 1))) {
                break;
            }

            i++;
        }

        if (itm != null) {
            float pageWidthPOI = FontHelper.getPixelsFromTwips(itm.getSectionDescription().getPageW());

            int screenW = uiViewInterface.getAvailableWidth();
            float zoomscaleToFit = screenW / pageWidthPOI;
            if (FeatureHelper.hasOneFingerZoom()) {
                setFreeZoom(zoomscaleToFit);
            } else {
                zoomManager.setFitZoomScale(zoomscaleToFit);
                zoom();
            }
            updateZoomView();
        }
    }

    /**
     * While a free zoom is in progress the rezoom runs at once on the caller's thread, so onDraw
     * sees the new sizes; otherwise it is queued on the thread manager.
     */
    public void zoom() {
        if (!setFreeZoomIsInProgress) {
            new ThreadDelegate() {
                @Override
                public void update() {
                    doZoom();
                }

                @Override
                public String describe() {
                    return "zoom ThreadDelegate";
                }
            }.add2Manager();
        } else {
            doZoom();
        }
    }

    /**
     * Rescales every item to the current zoom. In reflow, the top item's height before and after
     * lets the navigation offset be rescaled, so roughly the same spot stays at the top. In page
     * layout the view jumps to the start of the visible page. The progress messages are sent only
     * once the document is loaded, and the stop message is sent in finally even on failure.
     */
    private void doZoom() {

        try {
            if (documentLoaded) {
                sendStartShowingProgressIndicationMsg();
            }

            float currentZoom = zoomManager.getZoomScale();
            int heightBeforeZoom = drawArray.elementAt(navigationBlock.getBlockIdx()).getLastHeight();

            drawArray.zoom(currentZoom, isPageLayout(), m_drawItemManager);
            int heightAfterZoom = drawArray.elementAt(navigationBlock.getBlockIdx()).getLastHeight();

            if (!isPageLayout()) {
                navigationBlock.getResetOffsetAfterRebuild(heightBeforeZoom, heightAfterZoom);
                mScrollY = getAvailableHeightAbove();
            } else {
                headers.zoom(this.zoomManager.getZoomScale(), isPageLayout(), m_drawItemManager);
                footers.zoom(this.zoomManager.getZoomScale(), isPageLayout(), m_drawItemManager);
                // visiblePageNumber is 1-based, while firstItems is indexed from 0.
                currentLogicalPageNumber = visiblePageNumber - 1;
                navigationBlock.setBlockIdx(firstItems.get(currentLogicalPageNumber));
                mScrollX = 0;
                mScrollY = getAvailableHeightAbove();
                navigationBlock.setBlockOffset(0);
            }

            postInvalidate();
        } catch (Throwable e) {
            Log.error("Can not execute zoom operation" + e);
        } finally {
            if (documentLoaded) {
                sendStopShowingProgressIndicationMsg();
            }
        }
    }

    protected ZoomListener getZoomListener() {
        return ((Quickword) uiViewInterface).getZoomListener();
    }

    /**
     * Negative positions are stored as 0.
     */
    public void setScrollPos(int _mscrollY) {

        this.mScrollY = (_mscrollY < 0 ? 0 : (_mscrollY));

        postInvalidate();
    }

    public void setScrollPosPost(int _mscrollY) {
        this.setScrollPos(_mscrollY);
        this.ensureDocumentVisible();
    }

    public int getScrollPos() {
        return this.mScrollY;
    }

    public void setScrollPosNoInvalidate(int _scrollY) {
        this.mScrollY = _scrollY;
    }

    public int getRequiredShift(int blockIdx) {
        return getRequiredShift(0, blockIdx);
    }

    /**
     * Returns the pixel height of items stIdx up to but not including endIdx. In page layout
     * pagination is replayed: when an item pushes the page sum to the draw height, its height is
     * removed and i-- makes the loop revisit it as the first item of the next page. Example with
     * draw height 500 and items of 300 and 250: the second item moves to page 2 and the total is
     * 550. Page margins and gaps are not counted.
     */
    public int getRequiredShift(int stIdx, int endIdx) {
        int totY = 0;

        float zoomScale = getZoomScale();
        if (isPageLayout()) {
            boolean itemFirstInPage = true;
            int pageNum = 0;
            int drawWidth = -1;
            int drawHeight = -1;
            int sumY = 0;

            for (int i = stIdx; i < endIdx; i++) {
                AbstractDrawItem itm = drawArray.elementAt(i);
                if (itm != null) {
                    boolean wasFirstInPage = itemFirstInPage;

                    if (itemFirstInPage) {
                        itemFirstInPage = false;
                        pageNum++;
                        sumY = 0;

                        PageMetrics pm = getPageMetrics(itm, pageNum);
                        drawWidth = pm.getDrawWidth();
                        drawHeight = pm.getDrawHeight();
                    }

                    int itmH = itm.getHeight(drawWidth, isPageLayout(), m_drawItemManager);
                    sumY += itmH;
                    totY += itmH;

                    if ((sumY >= drawHeight) && (!wasFirstInPage)) {
                        itemFirstInPage = true;
                        if (i > 0) {
                            totY -= itmH;
                            i--;
                        }
                    }

                    // We don't gonna draw this page so remove expensive resources/values.

                    itm.flushItem();
                }
            }

        } else {

            // In reflow each item is measured at the screen width minus its zoomed indents,
            // matching what getItemWidth gives before its minimum-width floor.
            int h = 0;
            int screenAvW = uiViewInterface.getAvailableWidth();

            for (int i = stIdx; i < endIdx; i++) {
                AbstractDrawItem itm = drawArray.elementAt(i);
                int screenW = screenAvW - (int) ((itm.getRightIndent() + itm.getLeftIndent()) * zoomScale);
                h += itm.getHeight(screenW, isPageLayout(), m_drawItemManager);
            }

            totY = h;
        }

        return totY;
    }

    /*
     * Checks each draw item whether it still fits into the page draw height and splits too large paragraphs into several
     * draw items.
     */
    private void divideLargeDrawItems() {
        // Page metrics are rebuilt only when the section key changes. Any item taller than the
        // page draw area is replaced in place by pieces whose heights are cached at the draw
        // width.
        int sectionNumber = -1;
        int drawWidth = -1;
        int drawHeight = -1;
        float scale = this.getZoomScale();

        // The bound is re-read on every pass because splitting grows the holder.
        for (int index = -1; (++index) < this.drawArray.size();) {
            MVDrawItemBase item = (MVDrawItemBase) drawArray.elementAt(index);
            if (item != null) {
                if (item.getSectionDescriptionKey() != sectionNumber) {
                    sectionNumber = item.getSectionDescriptionKey();
                    item.getSectionDescription();
                    PageMetrics pm = new PageMetrics(item, scale);
                    drawWidth = pm.getDrawWidth();
                    drawHeight = pm.getDrawHeight();
                }

                if (!QWDrawUtils.isDrawItemHeightOK(item, drawWidth, drawHeight, m_drawItemManager)) {

                    List<MVDrawItemSb> dividedDrawItems = QWDrawUtils.divideLargeParagraph(item, uiViewInterface, drawWidth, drawHeight, m_drawItemManager);

                    if ((dividedDrawItems != null) && (dividedDrawItems.size() > 0)) {
                        drawArray.removeElementAt(index);

                        for (int i = 0; i < dividedDrawItems.size(); i++) {

                            MVDrawItemSb item2add = dividedDrawItems.get(i);

                            // cache height for later
                            item2add.setCalculateHeight(drawWidth, m_drawItemManager);

                            drawArray.insertElementAt(dividedDrawItems.get(i), index + i, this.getItemWidth(dividedDrawItems.get(i)), m_drawItemManager);
                        }

                        // Moves past the inserted pieces so they are not checked again. Example:
                        // splitting item 5 into 3 puts pieces at 5, 6 and 7, index becomes 7, and
                        // the loop continues at 8.
                        index += dividedDrawItems.size() - 1;
                    }
                }
            }
        }
    }

    /**
     * Paginates for page layout. It drops cached bitmaps, splits oversized items, rebuilds header
     * and footer holders with the document's key generator, then measures each item and marks page
     * starts. It records each start in firstItems, each item's page number and the total page
     * count. doChangeLayout calls it only after the items were rezoomed.
     */
    protected void markPL() {

        drawArray.flushBitmaps();
        divideLargeDrawItems();
        firstItems.clear();
        int sumY = 0;
        int pageNum = 0;
        int sectionNumber = -1;

        KeyGenerator g = ((IWPFDocument) ((Quickword) uiViewInterface).getAdapter().getDocument()).getBlockHelper().getCounter();
        headers = new MVHeadersFootersDrawHolder(g, uiViewInterface);
        footers = new MVHeadersFootersDrawHolder(g, uiViewInterface);
        pageNumbersToHeaders = new Hashtable<Integer, Integer>();
        pageNumbersToFooters = new Hashtable<Integer, Integer>();

        int sbCnt = getSize();

        PageMetrics pm = null; // ...to make compiler happy TBD
        float zoomScale = this.getZoomScale();

        boolean firstPass = true;
        for (int index = 0, numItemToPage = 0; index < sbCnt; index++, numItemToPage++) {

            AbstractDrawItem itm = drawArray.elementAt(index);
            if (itm != null) {
                boolean newSection = false;
                Log.debug("SectionDescriptionKey=" + itm.getSectionDescriptionKey());
                if (itm.getSectionDescriptionKey() != sectionNumber) {
                    sectionNumber = itm.getSectionDescriptionKey();
                    newSection = true;

                    // On a section change the header and footer are loaded for the page about to
                    // begin (pageNum + 1), and the page-start branch below skips loading them
                    // again for that page.
                    initFootersHeaders(itm, pageNum + 1);

                    pm = this.getPageMetrics(itm, pageNum + 1); // ...accommodate for new SectionDescriptionKey
                }

                // The item's layout width without zoom: page draw width minus zoomed indents,
                // divided by zoom. Example: width 600 and indents 40 at zoom 1.5 give (600-60)/1.5
                // = 360.
                int cxToFit = (int) ((pm.getDrawWidth()
                        - (int) ((itm.getRightIndent() + itm.getLeftIndent()) * zoomScale)) / zoomScale);

                updateImageAvailableWidth(itm, cxToFit);
                int itmH = itm.getHeight(cxToFit, pageLayoutMode, m_drawItemManager);
                itm.setHeightNoCreate(itmH);

                sumY += itmH;

                // sections of type 3 do not force a new page by themselves
                if (itm.getSectionDescription().getType() == 3) {
                    newSection = false;
                }

                // An item opens a page when it is the first measured item, when it carries the sum
                // to the page draw height or beyond, or when it starts a new section. Example with
                // draw height 1000: a sum of 900 plus an item of 200 reaches 1100, so that item
                // opens the next page.
                itm.setFirstInPage(firstPass || (sumY >= pm.getDrawHeight()) || newSection);

                if (itm.isFirstInPage() || itm.isPageBreak()) {
                    numItemToPage = 0;

                    firstItems.add(index);
                    pageNum++;

                    if (!newSection) {
                        initFootersHeaders(itm, pageNum);
                    }

                    if (itm.getSb() != null) {
                        QOParagraphSpan paragraphSpans[] = itm.getSb().getSpans(0, itm.getSb().length(), QOParagraphSpan.class);
                        if ((paragraphSpans != null) && (paragraphSpans.length > 0)) {
                            // The first paragraph's space-before is removed from the running sum.
                            // drawPageLayout hides the same spacing at the top of each page, so
                            // the two stay consistent.
                            itmH -= paragraphSpans[0].getSpaceBefore() * zoomScale;
                        }
                    }

                    sumY = itmH;
                }

                itm.setPageNum(pageNum);

                itm.flushItem();

                firstPass = false;
            }
        }
        headers.zoom(this.getZoomScale(), isPageLayout(), m_drawItemManager);
        footers.zoom(this.getZoomScale(), isPageLayout(), m_drawItemManager);

        numPages = pageNum;
    }

    /**
     * Loads the header (i 0) and footer (i 1) of the item's section for one page. Page 1 tries the
     * first-page variant first, then even or odd by page number, and finally odd as the fallback.
     * For example, page 4 with no even header uses the odd one. Nothing happens before markPL
     * creates the holders.
     */
    protected void initFootersHeaders(AbstractDrawItem itm, int pageNumber) {
        if (headers != null) {
            ISectionDescription sd = itm.getSectionDescription();

            if (sd != null) {
                IParagraphCollection pcs[] = new IParagraphCollection[2];

                for (int i = 0; i < pcs.length; i++) {
                    boolean header = (i == 0);

                    if (pageNumber == 1) {
                        pcs[i] = (header ? sd.getFirstHeader() : sd.getFirstFooter());
                    }

                    if (pcs[i] == null) {
                        if (QWUtils.isEven(pageNumber)) {
                            pcs[i] = (header ? sd.getEvenHeader() : sd.getEvenFooter());
                        } else {
                            pcs[i] = (header ? sd.getOddHeader() : sd.getOddFooter());
                        }
                    }

                    if (pcs[i] == null) {
                        pcs[i] = (header ? sd.getOddHeader() : sd.getOddFooter());
                    }

                    if (pcs[i] != null) {
                        ((XPOICachedObject) pcs[i]).setBlockHelper(((IWPFDocument) ((Quickword) uiViewInterface).getAdapter().getDocument()).getBlockHelper());
                        Iterator iterator = pcs[i].getParagraphs();
                        if (iterator != null) {
                            ArrayList<MVDrawItemBase> list = new ArrayList<MVDrawItemBase>();
                            IParagraph prevParagraph = null;
                            while (iterator.hasNext()) {
                                IParagraph p = (IParagraph) iterator.next();
                                if (p != null) {
                                    // Each header paragraph is chained to the one before it before
                                    // being converted into draw items.
                                    p.setPreviousBlock(prevParagraph);
                                    list.addAll(QWDrawUtils.createStringBuilderDrawItems(p, sd, uiViewInterface, 0, m_drawItemManager));
                                    prevParagraph = p;
                                }
                            }
                            // Every page gets its own holder entry even when the content repeats;
                            // an empty variant leaves the page unmapped.
                            if (list.size() > 0) {
                                if (header) {
                                    headers.addElement(list);
                                    pageNumbersToHeaders.put(pageNumber, headers.size() - 1);
                                } else {
                                    footers.addElement(list);
                                    pageNumbersToFooters.put(pageNumber, footers.size() - 1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stacks the header or footer item bitmaps downward from yFrom at width xTo - xFrom. A null
     * bitmap is skipped without moving down, and errors are logged, so a failure never stops the
     * page from drawing.
     */
    protected void drawFooterHeader(Canvas canvas, int xFrom, int yFrom, int xTo, int pageNumber, boolean header) {
        try {
            ArrayList<MVDrawItemSb> list = getHeaderFooter(pageNumber, header);

            if ((list != null) && (list.size() > 0)) {
                for (int i = 0, imgY = yFrom; i < list.size(); i++) {
                    Bitmap headerBmp = list.get(i).getBitmap(xTo - xFrom, isPageLayout(), false, m_drawItemManager);
                    if (headerBmp != null) {
                        canvas.drawBitmap(headerBmp, xFrom, imgY, mPaint);
                        imgY += headerBmp.getHeight();
                    }
                }
            }
        } catch (Throwable t) {
            Log.error("Exception in drawHeader", t);
        }
    }

    public void saveEditorData() {
        m_EditorManager.saveChanged();
    }

    /**
     * Only in reflow, where the editor is in use. The flag is flipped whatever the input method
     * does.
     */
    public void toggleKeyboard() {
        if (!pageLayoutMode) {
            softKeyboardShown = !softKeyboardShown;

            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(m_EditorManager.getWindowToken(), 0, 0);
        }
    }

    public void showKeyboard() {
        try {
            softKeyboardShown = true;
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(m_EditorManager.getEditor(), InputMethodManager.SHOW_FORCED);
        } catch (Throwable t) {
            Log.error("Exception on hide keyboard", t);
        }
    }

    public void hideKeyboard() {
        try {
            softKeyboardShown = false;

            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_EditorManager.getWindowToken(), 0);
        } catch (Throwable t) {
            Log.error("Exception on hide keyboard", t);
        }
    }

    /**
     * Returns -1 when no item has text that is free of images and not part of a table row.
     */
    public int getFirstAvailableEditorSpanIndex() {
        int rslt = -1;

        int sbCnt = this.getSize();
        for (int i = 0; i < sbCnt; i++) {
            AbstractDrawItem di = drawArray.elementAt(i);
            if ((di != null) && (!di.hasImageSpan()) && (!di.isTableRowSpan()) && (di.getSb() != null)) {
                rslt = i;
                break;
            }
        }

        return rslt;
    }

    /**
     * onDraw
     * 
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(final Canvas canvas) {

        // Draws nothing until the interface is set. While a pinch or free zoom is pending, the
        // cached bitmaps are still at previewZoomScale, so the canvas is scaled by current /
        // preview. Example: preview 1.0 and current 1.5 draw the old bitmaps 1.5 times larger
        // until the rezoom lands.
        if (uiViewInterface != null) {

            final boolean isMultiTouchOrWaitingStop2Draw = ((OfficeActivity) uiViewInterface).isMultiTouchStarted() || setFreeZoomIsInProgress;

            if (!FeatureHelper.hasOneFingerZoom() && !((OfficeActivity) uiViewInterface).isMultiTouchStarted()) {
                if (FeatureHelper.hasMultiTouch()) {
                    if (!setFreeZoomIsInProgress) {
                        count = 0;
                        initialCount = 0;
                    } else {
                        final float resultZoom = ((zoomManager.getZoomScale()) / previewZoomScale);

                        canvas.scale(resultZoom, resultZoom);

                    }
                }
            } else if (previewZoomScale != 0) {
                // The canvas is saved only once per zoom preview so a single restore at the end
                // undoes the scaling.
                if (initialCount == 0) {
                    initialCount = canvas.save();
                }
                final float resultZoom = ((zoomManager.getZoomScale()) / previewZoomScale);
                canvas.scale(resultZoom, resultZoom);
            }

            try {
                // Layout math uses the preview scale while the bitmaps still match it, so
                // positions and bitmap sizes agree during the gesture.
                final float curZoom = isMultiTouchOrWaitingStop2Draw ? previewZoomScale : zoomManager.getZoomScale();
                if (pageLayoutMode) {
                    this.drawPageLayout(canvas, uiViewInterface.getAvailableWidth(), uiViewInterface.getAvailableHeight(), getPaddingLeft(), getPaddingRight(),
                            curZoom, getSize());
                } else {
                    drawReflow(canvas, uiViewInterface.getAvailableWidth(), uiViewInterface.getAvailableHeight(), 0, 0, curZoom, this.getSize());
                }
                if ((linkClicked) && (selectionShape != null)) {
                    linkClicked = false;
                    LinksRenderer.drawSelectionShape(selectionShape, canvas, uiViewInterface);
                    selectionShape = null;
                }
            } catch (Throwable t) {
                Log.error("Exception in PageControl.onDraw: ", t);
                // On any draw failure the method returns early, which skips the spinner handling,
                // the canvas restore and the end-of-zoom reset below.
                if (t instanceof OutOfMemoryError) {
                    // 16: Just free memory
                    System.gc();
                    Message m = new Message();
                    m.what = 16;
                    this.ensureHandler.sendMessage(m);
                }
                return;
            }

            if (spinnerCanBeCancelled) {
                uiViewInterface.stopShowingProgressDialog();
                spinnerCanBeCancelled = false;
            }

            if (initialCount > 0) {
                canvas.restoreToCount(initialCount);
            }

            // A finished free zoom updates the zoom buttons for the nearest zoom step and clears
            // the preview state, so the next draw uses the real scale.
            if (setFreeZoomIsInProgress) {
                getZoomListener().hideUnUsablePlusMinus(zoomManager.nearestZoom(zoomManager.getZoomScale()));
                setFreeZoomIsInProgress = false;
                previewZoomScale = 0;
            }
        }
    }

    /**
     * drawPageLayout
     * 
     * @param canvas Canvas
     */
    private void drawPageLayout(Canvas canvas, int screenW, int screenH, int paddingLeft, int paddingRight, float zoomscale, int sbCnt) {

        // Draws pages from the top item down until the screen bottom. Each page gets a gap, a
        // white background, the header, the items and then the footer with the bottom margin.
        // getPageNumber gives a 0-based index, and the pre-increment before fetching metrics turns
        // it into the 1-based number the header maps use.
        int curY = navigationBlock.getBlockOffset();

        PageMetrics pageMetrics = null;
        int actualPageHeight = -1;
        int pageStartX = -1;
        int pageNumber = getPageNumber(navigationBlock.getBlockIdx());
        this.currentLogicalPageNumber = pageNumber;
        this.visiblePageNumber = getPageNumber(navigationBlock.getBlockIdx() + 1);
        int firstVisiblePage = -1;
        int drawHeightPOI_inc = 0;

        if (navigationBlock.getBlockIdx() < 0) {
            resetDrawFrom(0);
        }

        // Skip trailing empty items
        for (; (drawArray.elementAt(sbCnt - 1) == null); sbCnt--) {
        }
        for (int i = navigationBlock.getBlockIdx(); (i < sbCnt && curY <= screenH); i++) {
            AbstractDrawItem itm = drawArray.elementAt(i);
            if (itm != null) {
                boolean itemFirstInPage = itm.isFirstInPage() || itm.isPageBreak();
                boolean itemLastInPage = (i == (sbCnt - 1));

                if (!itemLastInPage) {
                    AbstractDrawItem itm1 = null;

                    // An item is last on its page when the next non-null item starts a page or a
                    // break, or when no item follows.
                    for (int j = 1; (i + j) < sbCnt; j++) {
                        itm1 = drawArray.elementAt(i + j);
                        if (itm1 != null) {
                            break;
                        }
                    }

                    itemLastInPage = ((itm1 == null) || itm1.isFirstInPage() || itm1.isPageBreak());
                }

                // ...reached end of the page, prepare for next page. Also check if this is the first page
                // (will draw page first!)
                if (itemFirstInPage || (i == navigationBlock.getBlockIdx())) {

                    // The top item always gets page metrics even when it is mid-page, but the gap
                    // and header are drawn only at a real page start.
                    actualPageHeight = m_transporter.getActualPageHeight(itemFirstInPage);

                    pageMetrics = this.getPageMetrics(itm, ++pageNumber, zoomscale);
                    pageStartX = pageMetrics.getPageStartX(screenW, SPACE_BETWEEN_PAGES, paddingLeft, paddingRight, mScrollX);
                    // Tracks the widest page so that horizontal drags can reach its right edge.
                    maxScrollX = pageMetrics.getDrawWidth() > maxScrollX ? pageMetrics.getDrawWidth() : maxScrollX;

                    if (itemFirstInPage) {
                        // ...draw space between pages first.
                        curY += SPACE_BETWEEN_PAGES;

                        // ...draw white page
                        QWDrawUtils.drawRectangle(pageStartX, curY, pageMetrics.getPageWidth(), pageMetrics.getTopMarginAndHeaderHeight(), canvas, mPaint, Color.WHITE);

                        // ...draw header
                        drawFooterHeader(canvas, pageStartX + pageMetrics.getLeftMargin(), (int) (curY + FIRST_REFLOW_BEFORE_SPACING * zoomscale), pageMetrics.getPageWidth() + pageStartX - pageMetrics.getLeftMargin(),
                                pageNumber, true);
                        curY += pageMetrics.getTopMarginAndHeaderHeight();
                    }
                }

                int itmH = itm.getLastHeight();

                // A page's first paragraph is drawn higher by its scaled space-before so that
                // spacing disappears under the top margin, matching what markPL subtracted.
                int beforeSpacing = 0;
                if ((itemFirstInPage) && (itm.getSb() != null)) {
                    QOParagraphSpan paragraphSpans[] = itm.getSb().getSpans(0, itm.getSb().length(), QOParagraphSpan.class);
                    if ((paragraphSpans != null) && (paragraphSpans.length > 0)) {
                        beforeSpacing = (int) (paragraphSpans[0].getSpaceBefore() * zoomscale);
                        itmH -= beforeSpacing;
                    }
                }

                actualPageHeight += itmH;

                // A short last item is stretched so the white page reaches its full draw height.
                // Example: draw height 900 with 820 used adds 80 px to the last item.
                if ((itemLastInPage) && (actualPageHeight < pageMetrics.getDrawHeight())) {
                    int tailDelta = pageMetrics.getDrawHeight() - actualPageHeight;
                    itmH += tailDelta;
                } else if ((itemLastInPage) && ((actualPageHeight - pageMetrics.getDrawHeight()) > drawHeightPOI_inc) && (!itm.isTableRowSpan()) && (!itm.hasImageSpan())) {
                    drawHeightPOI_inc = actualPageHeight - pageMetrics.getDrawHeight();
                }

                // ...Draw only items that meet actual screen height
                try {

                    if (firstVisiblePage == -1) {
                        firstVisiblePage = pageNumber;
                        this.visiblePageNumber = pageNumber;
                    }

                    int cxToFit = pageMetrics.getDrawWidth() - (int) ((itm.getRightIndent() + itm.getLeftIndent()) * zoomscale);
                    Bitmap bmp = itm.getBitmap(cxToFit, isPageLayout(), false, m_drawItemManager);

                    if (bmp != null) {

                        // Item height normally comes from its bitmap; only the stretched last item
                        // keeps the padded height.
                        itmH = ((itemLastInPage) && (actualPageHeight < pageMetrics.getDrawHeight())) ? itmH : bmp.getHeight();
                        QWDrawUtils.drawRectangle(pageStartX, curY, pageMetrics.getPageWidth(), itmH, canvas, mPaint, Color.WHITE);

                        if ((bmp != null) && (mPaint != null)) {
                            int drawFromX = (int) (pageMetrics.getLeftMargin() + pageStartX + itm.getLeftIndent() * zoomscale);
                            canvas.drawBitmap(bmp, drawFromX, curY - beforeSpacing, mPaint);
                        }

                        // Records the drawn span; invalidateIfFirstPageNotLoaded later reads the
                        // bottom through getYTo.
                        itm.setYPositions(curY - beforeSpacing, curY + itmH);
                        curY += itmH;
                    } else {
                        // An item without a bitmap is skipped entirely: curY does not advance and
                        // no footer is drawn for it.
                        continue;
                    }
                } catch (Throwable t) {
                    Log.error("Page layout draw bitmap: ", t);
                    if (t instanceof OutOfMemoryError) {
                        // 16: Just free memory
                        System.gc();
                        Message m = new Message();
                        m.what = 16;
                        this.ensureHandler.sendMessageDelayed(m, 100);
                    }
                }

                // Draw footer if this is last item in page
                if ((itemLastInPage) && (pageMetrics.getBottomMarginAndFooterHeight() > 0)) {
                    QWDrawUtils.drawRectangle(pageStartX, curY, pageMetrics.getPageWidth(), pageMetrics.getBottomMarginAndFooterHeight(), canvas, mPaint, Color.WHITE);

                    int bm = pageMetrics.getBottomMargin();
                    int fh = pageMetrics.getFooterHeight();
                    if (bm > fh) {
                        curY += bm - fh;
                    }

                    drawFooterHeader(canvas, pageStartX + pageMetrics.getLeftMargin(), curY, pageMetrics.getPageWidth() + pageStartX - pageMetrics.getLeftMargin(), pageNumber, false);

                    curY += fh;
                    // lastHeight of item do not conform height. thats why the shift
                    itm.setYToPosition(curY);
                }
            }
        }

        //show pageNo only if it got changed. So saved actual data for comparison
        if (pageNumberCtrl != null && this.prevPageNumber != firstVisiblePage) {
            final String delimiter = FeatureHelper.hasSlideNumberByHTC() ? "\n/\n" : "/";
            final String s = ((firstVisiblePage == -1) ? this.numPages : firstVisiblePage) + delimiter + this.numPages;

            pageNumberCtrl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageNumberCtrl.setText(s);
                }
            }, 10);

            this.prevPageNumber = firstVisiblePage;

        }
    }

    /**
     * drawReflow
     * 
     * @param canvas Canvas
     */
    private void drawReflow(Canvas canvas, int screenW, int screenH, int paddingLeft, int paddingRight, float zoomscale, int sbCnt) {
        // Draws a single column starting at the navigation offset plus the top padding, stopping
        // once past the screen bottom.
        int curY = navigationBlock.getBlockOffset() + FIRST_REFLOW_BEFORE_SPACING;

        if (navigationBlock.getBlockIdx() < 0) {
            setDrawFrom(0);
        }

        for (int i = navigationBlock.getBlockIdx(); (i < sbCnt && curY <= screenH); i++) {
            AbstractDrawItem itm = drawArray.elementAt(i);

            if (itm != null) {
                int bmpWidth = getItemWidth(itm);
                updateImageAvailableWidth(itm, bmpWidth);

                Bitmap bmp = itm.getBitmap(bmpWidth, false, false, m_drawItemManager);
                if (bmp != null) {
                    int itmH = bmp.getHeight();
                    int itmW = bmp.getWidth();
                    int tableShift = itm.getShift();

                    // Keeps wide tables from showing a gap at the right. Example: screen 480,
                    // table 600, shift -200 ends at 400, so the shift becomes -120. A table
                    // narrower than the screen is never shifted.
                    if (itm instanceof MVDrawItemTableRow) {
                        if ((itmW > screenW) && ((itmW + tableShift) < screenW)) {
                            tableShift = (screenW - itmW);
                        }
                        if (itmW < screenW) {
                            tableShift = 0;
                        }
                        itm.setShift(tableShift);
                    }

                    // Lower bound for the draw width: screenW minus getIntPercentage(screenW, 75),
                    // the same bound used in getItemWidth.
                    int minDrawWidth = screenW - QWUtils.getIntPercentage(screenW, 75);
                    int drawFromX = itm.getXFrom(screenW, minDrawWidth, getPaddingLeft(), zoomscale);
                    canvas.drawBitmap(bmp, drawFromX, curY, mPaint);
                    curY += itmH;
                }
            }
        }
    }

    /**
     * Gives each image span the width it must fit before the item is measured or drawn.
     */
    private void updateImageAvailableWidth(AbstractDrawItem itm, int width) {
        if (itm.hasImageSpan()) {
            QOSerializableStringBuilder sb = itm.getSb();
            QOImageSpan[] spans = sb.getSpans(0, sb.length(), QOImageSpan.class);
            for (QOImageSpan span : spans) {
                span.setAvailableWidth(width);
            }
        }
    }

    /**
     * getItemWidth
     * 
     * @param itm AbstractDrawItem
     * @return int
     */
    public int getItemWidth(AbstractDrawItem itm) {
        // Reflow width of an item: screen width minus its indents scaled by zoom, never below the
        // minimum draw width. Example: a 480 px screen with 100 of indents at zoom 2 gives 280.
        int screenW = getAvailableScreenWidth(); // Screen width
        int minDrawWidth = screenW - QWUtils.getIntPercentage(screenW, 75);

        final float zoomscale = getZoomScale();
        int bmpWidth = screenW - (int) ((itm.getRightIndent() + itm.getLeftIndent()) * zoomscale);
        if (bmpWidth < minDrawWidth) {
            bmpWidth = minDrawWidth; // Fit some min width
        }
        return bmpWidth;
    }

    public MVDocxDrawHolder getDrawArray() {
        return drawArray;
    }

    /*
     * (non-Javadoc)
     * @see com.qo.android.quickword.ExternalFreeMemory#freeMemory()
     */
    @Override
    public void freeMemory() {
        // Releases the holders and maps and drops the interface, the holder and the handler. After
        // this onDraw draws nothing, and every method that posts to ensureHandler needs
        // setEnsureHandler again.
        if (headers != null) {
            headers.freeMemory();
        }
        if (footers != null) {
            footers.freeMemory();
        }
        if (drawArray != null) {
            drawArray.freeMemory();
        }

        if (pageNumbersToHeaders != null) {
            pageNumbersToHeaders.clear();
        }
        pageNumbersToHeaders = null;
        if (pageNumbersToFooters != null) {
            pageNumbersToFooters.clear();
        }
        pageNumbersToFooters = null;

        drawArray = null;

        uiViewInterface = null;

        if (mScroller != null) {
            mScroller.forceFinished(true);
        }
        if (flingTimer != null) {
            flingTimer.cancel();
        }
        ensureHandler = null;
    }

    /**
     * Shows the progress dialog first and posts message 41 after 400 ms, giving the dialog time to
     * appear.
     */
    public void onLayoutChangedViaDoubleClick() {
        this.uiViewInterface.startShowingProgressDialog();
        Message m2 = new Message();
        m2.what = 41;
        ensureHandler.sendMessageDelayed(m2, 400);
    }

    /**
     * Page layout uses the themed background and shows the page label only once it has text;
     * reflow uses white and hides the label.
     */
    public void setLayoutPreferences() {
        if (isPageLayout()) {
            setBackgroundColor(getResources().getColor(pagelayoutBackgroundColor));
            this.showPageNumberBelow();
            if (!pageNumberCtrl.getText().equals("")) {
                pageNumberCtrl.setVisibility(VISIBLE);
            }
        } else {
            setBackgroundColor(Color.WHITE);
            if (pageNumberCtrl != null) {
                pageNumberCtrl.setVisibility(INVISIBLE);
            }
        }
    }

    private void sendStartShowingProgressIndicationMsg() {
        final Message msg = new Message();
        msg.what = 42;
        ensureHandler.sendMessage(msg);
    }

    private void sendStopShowingProgressIndicationMsg() {
        final Message msg = new Message();
        msg.what = 43;
        ensureHandler.sendMessage(msg);
    }

    public void doChangeLayout() {

        // The mode flips at once on the caller's thread, so the rebuild queued below reads the new
        // value.
        this.pageLayoutMode = !pageLayoutMode;
        if (pageLayoutMode && m_EditorManager.isVisibile()) {
            m_EditorManager.setVisibility(INVISIBLE);
        }

        sendStartShowingProgressIndicationMsg();

        // Two rebuild tasks are added in order. The first drops bitmaps and rezooms the items for
        // the new mode. The second paginates or resets bitmap parameters, recomputes the scroll
        // position and installs the matching delegate. markPL needs items already zoomed to the
        // new mode, which is why the rezoom task is added first.
        new ThreadDelegate() {
            @Override
            public void update() {
                drawArray.flushBitmaps();
                zoomManager.setPageLayout(pageLayoutMode);
                drawArray.zoom(getZoomScale(), isPageLayout(), m_drawItemManager);
                updateZoomView();
                mScrollX = 0;

                if (pageLayoutMode) {
                    if (pageNumberCtrl != null) {
                        getZoomListener().startHideZoomTimer();
                    }
                }
                sendStopShowingProgressIndicationMsg();
            }

            @Override
            public String describe() {
                return "changeLayout1";
            }
        }.add2Manager();
        new ThreadDelegate() {
            @Override
            public void update() {
                if (pageLayoutMode) {
                    markPL(); // should be zoomed first
                    mScrollY = getAvailableHeightAbove();
                    navigationBlock.setBlockOffset(0);
                    m_transporter =
                            new VScrollPageDelegate(pageNumbersToHeaders, pageNumbersToFooters, headers, footers, drawArray, firstItems, getAvailableScreenHeight(),
                                    navigationBlock, zoomManager, m_drawItemManager);
                } else {
                    renewDrawItems();
                    mScrollY = getAvailableHeightAbove();
                    navigationBlock.setBlockOffset(0);
                    m_transporter =
                            new VScrollReflowDelegate(pageNumbersToHeaders, pageNumbersToFooters, headers, footers, drawArray, firstItems, getAvailableScreenHeight(),
                                    navigationBlock, zoomManager, m_drawItemManager);
                }
                // Clamps the start index and flushes bitmaps so the next draw rebuilds from the
                // new top item.
                resetDrawFrom(navigationBlock.getBlockIdx());
            }

            @Override
            public String describe() {
                return "changeLayout2";
            }
        }.add2Manager();

        // These two tasks are added after the rebuild tasks, so the layout-changed message and the
        // redraw follow the rebuild in the manager's queue.
        sendLayoutChanged();

        sendInvalidate();
    }

    /**
     * Gives every item screen-width bitmap parameters for reflow without flushing its cached
     * content.
     */
    private void renewDrawItems() {
        for (int idx = 0; idx < this.drawArray.size(); idx++) {
            AbstractDrawItem item = this.drawArray.elementAt(idx);
            if (item != null) {
                item.setBitmapParameters(getAvailableScreenWidth(), false);
            }
        }
    }

    /**
     * Rebuilds every item at the current screen width. The top item's height before and after
     * rescales the navigation offset, and the editor offset is recomputed from the items between
     * the editor and the top.
     */
    public void updateDrawItems() {
        if (drawArray != null) {
            int heightBefore = drawArray.elementAt(navigationBlock.getBlockIdx()).getLastHeight();

            for (int idx = 0; idx < drawArray.size(); idx++) {
                AbstractDrawItem item = drawArray.elementAt(idx);
                if (item != null) {
                    item.flushItem();
                    item.setBitmapParameters(getAvailableScreenWidth(), false);
                }
            }
            int heightAfter = drawArray.elementAt(navigationBlock.getBlockIdx()).getHeightNoCreate(this.getAvailableScreenWidth(), m_drawItemManager);
            navigationBlock.getResetOffsetAfterRebuild(heightBefore, heightAfter);

            int editorOffset = getEditorPosAfterOrientationSwitch();
            Log.log("editor offset=" + editorOffset);
            editorBlock.setBlockOffset(editorOffset);
            setEditorPosition();

        }
    }

    /**
     * If the editor item is at or above the top item, the result is the navigation offset plus the
     * heights from the editor item up to the one before the top item. Example: top 5 at -20 and
     * editor 3 with heights 40 and 60 give 80. Otherwise the sum from the top item to the one
     * before the editor is negated; for example, top 2 at -20 and editor 4 with heights 50 and 30
     * give -60.
     */
    private int getEditorPosAfterOrientationSwitch() {
        int res = 0;
        int navIdx = navigationBlock.getBlockIdx();
        int editIdx = editorBlock.getBlockIdx();
        res += navigationBlock.getBlockOffset();
        if (navIdx >= editIdx) {
            Log.log("n>e");
            if (navigationBlock.getBlockIdx() > 0) {
                for (int idx = navIdx - 1; idx >= editIdx; idx--) {
                    res += this.drawArray.elementAt(idx).getLastHeight();
                }
            }
        } else {
            Log.log("n<e");
            for (int idx = navIdx; idx < editIdx; idx++) {
                res += this.drawArray.elementAt(idx).getLastHeight();
            }
            res = -res;
        }
        return res;
    }

    private void sendLayoutChanged() {
        // Posts message 39 from the thread manager and, in page layout with a label, starts the
        // zoom listener's show timer.
        new ThreadDelegate() {
            @Override
            public void update() {
                final Message msg = new Message();
                msg.what = 39;
                ensureHandler.sendMessage(msg);

                if (pageLayoutMode && pageNumberCtrl != null) {
                    getZoomListener().startShowZoomTimer();
                }

            }

            @Override
            public String describe() {
                return "sendLayoutChanged";
            }
        }.add2Manager();
    }

    private void sendInvalidate() {
        new ThreadDelegate() {
            @Override
            public void update() {
                postInvalidate();
            }

            @Override
            public String describe() {
                return "sendInvalidate";
            }
        }.add2Manager();
    }

    /**
     * Posts message 40; called after a layout switch and after fitInWidth.
     */
    private void updateZoomView() {
        final Message msg = new Message();
        msg.what = 40;
        ensureHandler.sendMessage(msg);
    }

    /**
     * Sets visibility of the page number control in page layout mode
     */
    public void setVisibilityOfPageNumber(int visibility) {
        // Only acts in page layout with a label. VISIBLE places the label below a visible search
        // bar; any other value moves it back to the top.
        if ((pageNumberCtrl != null) && isPageLayout()) {

            if (visibility == VISIBLE) {
                showPageNumberBelow();
            } else {
                showPageNumberAbove();
            }
            pageNumberCtrl.setVisibility(visibility);
        }
    }

    /**
     * setHorizontalScrollPL
     * 
     * @param pixels int
     */
    public void setHorizontalScrollPL(int pixels) {
        // Ignored in reflow, where horizontal movement is per table.
        if (pageLayoutMode) {
            mScrollX = pixels;
        }
    }

    /**
     * showPageNumberAbove
     */
    public void showPageNumberAbove() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pageNumberCtrl.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        pageNumberCtrl.setLayoutParams(params);
    }

    /**
     * showPageNumberBelow
     */
    public void showPageNumberBelow() {
        // Moves the label down by the search bar height plus 5 only while that bar is shown;
        // otherwise the current layout is kept.
        SearchBar searchBar = ((Quickword) uiViewInterface).getSearchControl();
        if (searchBar != null && searchBar.isShown()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pageNumberCtrl.getLayoutParams();
            params.setMargins(0, searchBar.getHeight() + 5, 0, 0);
            pageNumberCtrl.setLayoutParams(params);
            pageNumberCtrl.invalidate();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#computeVerticalScrollExtent()
     */
    @Override
    protected int computeVerticalScrollExtent() {
        return uiViewInterface != null ? uiViewInterface.getAvailableHeight() : 0;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#computeVerticalScrollOffset()
     */
    @Override
    protected int computeVerticalScrollOffset() {
        // Reported as 0 while nothing is loaded, and never negative.
        return (drawArray == null || drawArray.size() == 0) ? 0 : (mScrollY < 0 ? 0 : mScrollY);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#computeVerticalScrollRange()
     */
    @Override
    protected int computeVerticalScrollRange() {
        // Total content height summed the same way as getAvailableHeightAbove, but over all items
        // up to the first null. Content shorter than the screen gives 0 and leaves maxScrollY as
        // it was; otherwise the range also becomes the scroll clamp. Example: 15 + 3000 px of
        // items on an 800 px screen gives 3015.
        if (drawArray == null) {
            return 0;
        }

        int range = 0;
        int size = this.drawArray.size();

        if (!pageLayoutMode) {
            range += FIRST_REFLOW_BEFORE_SPACING;
            for (int idx = 0; idx < size; idx++) {
                AbstractDrawItem itm = drawArray.elementAt(idx);
                if (itm == null) {
                    break;
                }
                range += itm.getLastHeight();
            }

        } else {
            for (int idx = 0; idx < size; idx++) {
                AbstractDrawItem itm = drawArray.elementAt(idx);
                if (itm == null) {
                    break;
                }

                if (itm.isFirstInPage()) {
                    range += SPACE_BETWEEN_PAGES;
                    PageMetrics pageMetrics = getPageMetrics(itm, getPageNumber(idx));
                    range += pageMetrics.getTopMarginAndHeaderHeight();
                    range += pageMetrics.getBottomMarginAndFooterHeight();
                }
                range += itm.getLastHeight();
            }
        }

        if (range < uiViewInterface.getAvailableHeight()) {
            return 0;
        }

        maxScrollY = range >= 0 ? range : 0;
        return maxScrollY;
    }

    /**
     * resetDrawFrom
     * 
     * @param drawFrom int
     */
    public void resetDrawFrom(int drawFrom) {
        // Unlike setDrawFrom, this clamps negative indexes to 0, resets the draw-item manager and
        // flushes every bitmap.
        navigationBlock.setBlockIdx(drawFrom > 0 ? drawFrom : 0);
        m_drawItemManager.reset();
        if (drawArray != null) {
            drawArray.flushBitmaps();
        }
    }

    /**
     * setDrawFrom
     * 
     * @param drawFrom int
     */
    private void setDrawFrom(int drawFrom) {
        // Moves the start index without flushing, keeping the navigation and the manager in step.
        navigationBlock.setBlockIdx(drawFrom);
        m_drawItemManager.setDrawFrom(drawFrom);
    }

    public int getAvailableScreenHeight() {
        return uiViewInterface.getAvailableHeight();
    }

    public int getAvailableScreenWidth() {
        return uiViewInterface.getAvailableWidth();
    }

    /**
     * Logical page number here starts with 0, so page number would be logicalPageNumber+1
     * 
     * @param logicalPageNum int
     * @return int
     */
    public int getFirstElementByLogicalPage(int logicalPageNum) {
        // Valid only for pages from the last pagination; a larger index throws from the list.
        return (firstItems.get(logicalPageNum));
    }

    /**
     * Logical page number here starts with 0, so page number would be logicalPageNumber+1
     * 
     * @param logicalPageNum int
     */
    public void setCurrentLogicalPageNumber(int logicalPageNum) {
        currentLogicalPageNumber = logicalPageNum >= 0 ? logicalPageNum : 0;
    }

    /**
     * The first page counts as loaded once any drawn item ends below the screen height; until then
     * each call asks for another draw.
     */
    public void invalidateIfFirstPageNotLoaded() {
        if (!firstPageLoaded) {

            final int sz = this.getSize();

            for (int i = 0; i < sz; i++) {
                AbstractDrawItem itm = this.drawArray.elementAt(i);
                if ((itm != null) && (itm.getYTo() > uiViewInterface.getAvailableHeight())) {
                    firstPageLoaded = true;
                    break;
                }
            }

            if (!firstPageLoaded) {
                invalidate();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEventForSearch(MotionEvent ev) {
        return ((Quickword) getContext()).dispatchTouchEvent(ev);
    }

    public void clearSpansAndMarkup() {
        clearSpans();
    }

    /**
     * Frees the holder's memory but keeps the holder reference.
     */
    public void clearSpans() {
        if (drawArray != null) {
            drawArray.freeMemory();
        }
    }

    public int getY_2() {
        return mScrollY;
    }

    /**
     * Logs each slot's index, its bitmap size and the first 10 characters of its text.
     */
    private void outputDrawArrayData() {
        for (int i = 0; i < this.getSize(); i++) {
            AbstractDrawItem itm = drawArray.elementAt(i);
            if (itm == null) {
                Log.log("idx: " + i + ", item=null");
            } else {
                Bitmap bmp = itm.getBitmap();
                int h = 0;
                int w = 0;
                if (bmp != null) {
                    h = bmp.getHeight();
                    w = bmp.getWidth();
                }

                String text = "";
                if ((itm.getSb() != null) && (itm.getSb().length() > 0)) {
                    text = itm.getSb().subSequence(0, Math.min(itm.getSb().length(), 10)) + "...";
                }

                Log.log("idx: " + i + "\t" + itm + "\tBitmap=" + bmp + " size=" + w + "x" + h + "\tText:" + text);
            }
        }
    }

    /**
     * Keys are ignored with no document or while the thread manager is busy, and handled only in
     * builds without editing. A handled key returns true; any other key returns false.
     */
    public boolean keyDown(int keyCode) {
        boolean rslt = false;

        if ((drawArray == null) || (ThreadManager.getInstance().isBusy())) {
            return rslt;
        }

        if (!FeatureHelper.hasWordEditingFunctionality()) {
            rslt = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    scrollDown();
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    scrollUp();
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    scrollLeft();
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    scrollRight();
                    break;

                case 77:
                    outputDrawArrayData();
                    break;

                default:
                    rslt = false;
            }
        }

        return rslt;
    }

    public TextView getPageNumberCtrl() {
        return pageNumberCtrl;
    }

    public PageMetrics getPageMetrics(AbstractDrawItem itm, int pageNum) {
        return getPageMetrics(itm, pageNum, getZoomScale());
    }

    /**
     * Header and footer heights are measured at this page's draw width. getHeaderFooterHeight
     * rezooms each header item to the view's current zoom, not the zoomscale passed here.
     */
    public PageMetrics getPageMetrics(AbstractDrawItem itm, int pageNum, float zoomscale) {
        PageMetrics pm = new PageMetrics(itm, zoomscale);
        pm.setHeaderHeight(getHeaderFooterHeight(pageNum, pm.getDrawWidth(), true));
        pm.setFooterHeight(getHeaderFooterHeight(pageNum, pm.getDrawWidth(), false));

        return pm;
    }

    protected int getHeaderFooterHeight(int pageNum, int pageWidth, boolean header) {
        int headerH = 0;

        ArrayList<MVDrawItemSb> list = getHeaderFooter(pageNum, header);
        if (list != null) {
            Iterator<MVDrawItemSb> iter = list.iterator();
            while (iter.hasNext()) {
                MVDrawItemSb dItem = iter.next();
                if (dItem != null) {
                    dItem.zoom(getZoomScale(), m_drawItemManager);
                    headerH += dItem.getHeight(pageWidth, true, m_drawItemManager);
                }
            }
        }

        return headerH;
    }

    /**
     * getHeaderFooter
     * 
     * @return ArrayList<MVDrawItemSb>
     */
    public ArrayList<MVDrawItemSb> getHeaderFooter(int pageNumber, boolean header) {
        // Null before markPL has built the holders, or when the page has no mapped header or
        // footer.
        Integer idx;

        if (headers == null) {
            return null;
        } else {
            Hashtable<Integer, Integer> t = (header ? pageNumbersToHeaders : pageNumbersToFooters);
            idx = t.get(pageNumber);
            return (idx == null ? null : (header ? headers.elementAt(idx) : footers.elementAt(idx)));
        }
    }

    /**
     * Returns the 0-based page that contains item idx by scanning the ascending start indexes.
     * Example: starts [0, 12, 30] give 1 for idx 20, 2 for idx 30 and 2 for idx 45. An empty list
     * gives -1.
     */
    public int getPageNumber(int idx) {
        int pageNum = 0;

        for (; pageNum < firstItems.size(); pageNum++) {
            if (firstItems.get(pageNum) == idx) {
                return pageNum;
            } else if (firstItems.get(pageNum) > idx) {
                return (pageNum - 1);
            }
        }

        return (firstItems.size() - 1);
    }

    @Override
    public float getMaximumZoom() {
        return zoomManager.getMaximumZoom();
    }

    @Override
    public float getMinimumZoom() {
        return zoomManager.getMinimumZoom();
    }

    @Override
    public void setPreviewZoom(float zoom) {
        // The pre-gesture scale is captured only before multi-touch starts, so repeated calls
        // during a pinch keep the original bitmap scale.
        if (!((OfficeActivity) uiViewInterface).isMultiTouchStarted()) {
            previewZoomScale = zoomManager.getZoomScale();
        }
        zoomManager.setFreeZoom(zoom);
    }

    @Override
    public float getZoom() {
        return zoomManager.getZoomScale();
    }

    @Override
    public void setFreeZoom(float zoom) {
        setFreeZoomIsInProgress = true;
        if (FeatureHelper.hasMultiTouch()) {
            zoomManager.setFreeZoom(zoom);
        }

        previewZoomScale = zoom;
        zoomManager.zoom();
    }

    /**
     * Reads the scale from the activity rather than from zoomManager.
     */
    public float getZoomScale() {
        return (((Quickword) uiViewInterface).getCurrentZoom());
    }

    /**
     * Routes gestures while no zoom is running and no multi-touch stop is awaited. Taps fire links
     * or place the editor, drags and flings scroll or pan tables, and double taps switch the
     * layout.
     */
    private class QOGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A double tap switches the layout only when the feature is present, the document is
         * loaded and page layout is enabled; the event is consumed either way.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if ((!setFreeZoomIsInProgress) && (!((OfficeActivity) uiViewInterface).isWaitingMultiTouchStop())
                    && ((FeatureHelper.hasQWPageLayoutViaDoubleTap() && documentLoaded && pageLayoutEnabled))) {
                onLayoutChangedViaDoubleClick();
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            // Links are checked first. In reflow with editing, the editor is then placed at the
            // tap. That part uses the raw screen y, while link lookup uses the view y.
            if ((!setFreeZoomIsInProgress) && (!((OfficeActivity) uiViewInterface).isWaitingMultiTouchStop())) {

                invokeLinks(e.getY(), e.getX());

                if ((!pageLayoutMode) && (FeatureHelper.hasWordEditingFunctionality())) {

                    int actualY = (int) e.getRawY();

                    int blockIdx = getBlockIdxByClickPos(actualY).getBlockIdx();
                    if ((blockIdx > -1) && (!drawArray.itemIsTableRow(blockIdx))) {
                        AbstractDrawItem itm;
                        int itemYPosFrom;
                        int itemXPosFrom;
                        lastTouchPosX = (int) e.getX();
                        lastTouchPosY = actualY - (uiViewInterface.getToolbarHeight() + 15);

                        itm = drawArray.elementAt(blockIdx);

                        if ((itm != null) && (itm.getBitmap() != null)) {

                            // The editor gets the item's screen y plus the tap position inside the
                            // item; table rows and items without a bitmap are skipped.
                            itemYPosFrom = getBlockY(blockIdx, false);
                            itemXPosFrom = itm.getXFrom();

                            editorBlock.setBlockIdx(blockIdx);
                            editorBlock.setBlockOffset(itemYPosFrom);

                            m_EditorManager.setEditorByItem(blockIdx, itemYPosFrom, (lastTouchPosX == -1 ? -1 : (lastTouchPosX - itemXPosFrom)),
                                    (lastTouchPosY == -1 ? -1 : (lastTouchPosY - itemYPosFrom)), uiViewInterface.getAvailableHeight());

                            lastTouchPosX = -1;
                            lastTouchPosY = -1;
                        }
                    }
                }

            }
            return true;
        }

        /**
         * onSingleTapUp
         * 
         * @param e MotionEvent
         * @return boolean
         */

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        /**
         * onFling... timer scheduled
         */

        @Override
        public boolean onFling(final MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The old timer is always replaced, even when the fling is then ignored.
            flingTimer.cancel();
            flingTimer = new Timer();

            if ((!setFreeZoomIsInProgress) && (!((OfficeActivity) uiViewInterface).isWaitingMultiTouchStop())) {

                int yScreen = (int) e1.getY();
                final int blockIdx = getBlockIdxByClickPos(yScreen).getBlockIdx();

                // A slow vertical fling that starts on a table row in reflow pans only that row,
                // between -tableWidth and 0.
                if ((!pageLayoutMode) && (blockIdx != -1) && (pointOnTable(yScreen) != -1) && (Math.abs(velocityY) < 100)) {
                    final int tableWidth = drawArray.elementAt(blockIdx).getWidth();

                    fling((int) -velocityX, 0, -tableWidth, 0);

                    // Every 50 ms a step is posted to the UI thread, which applies the change in the
                    // scroller's position since the last step until the scroller finishes.
                    flingTimer.scheduleAtFixedRate(new TimerTask() {
                        // Starting x for this fling; each tick shifts the row by the scroller's
                        // change since the previous tick.
                        private int lastX = mScrollX;

                        @Override
                        public void run() {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mScroller.computeScrollOffset()) {
                                        drawArray.shiftTable(blockIdx, mScroller.getCurrX() - lastX);
                                        lastX = mScroller.getCurrX();

                                        invalidate();
                                    } else {
                                        flingTimer.cancel();
                                    }
                                }
                            });
                        }
                    }, FLING_SCROLL_INTERVAL, FLING_SCROLL_INTERVAL);

                } else {

                    // Any other fling scrolls vertically. Each tick moves by the gap between the
                    // scroller's y and mScrollY, and in page layout mScrollX follows the
                    // scroller's x with a cap of 10.
                    fling((int) -velocityX, (int) -velocityY, -maxScrollX, 0);

                    flingTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mScroller.computeScrollOffset()) {

                                        verticalScroll(mScroller.getCurrY() - mScrollY);

                                        if (pageLayoutMode) {
                                            mScrollX = mScroller.getCurrX();
                                            if (mScrollX > 10) {
                                                mScrollX = 10;
                                            }
                                        }

                                    } else {
                                        flingTimer.cancel();
                                    }
                                }
                            });
                        }
                    }, FLING_SCROLL_INTERVAL, FLING_SCROLL_INTERVAL);
                }
            }
            return true;
        }

        /**
         * onScroll
         * 
         * @param e1 MotionEvent
         * @param e2 MotionEvent
         * @param distanceX float
         * @param distanceY float
         * @return boolean
         */

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distances are the previous position minus the current one, so dragging up gives a
            // positive distanceY and scrolls toward the end. A horizontal drag over 2 px that
            // starts on a table row in reflow pans that row instead.
            if ((!setFreeZoomIsInProgress) && (!((OfficeActivity) uiViewInterface).isWaitingMultiTouchStop())) {
                int yScreen = (int) e1.getY();
                int blockIdx = getBlockIdxByClickPos(yScreen).getBlockIdx();

                if ((!pageLayoutMode) && (blockIdx != -1) && (pointOnTable(yScreen) != -1) && (Math.abs(distanceX) > 2)) {
                    drawArray.shiftTable(blockIdx, (int) -distanceX);
                    invalidate();
                } else {

                    if (pageLayoutMode) {
                        // Page-layout drags stop at -maxScrollX; reflow drags have no left bound.
                        // Both are capped at 10 on the right.
                        if (mScrollX - (int) distanceX > -maxScrollX) {
                            mScrollX -= (int) distanceX;
                        }
                    }

                    if (!pageLayoutMode) {
                        mScrollX -= (int) distanceX;
                    }
                    if (mScrollX > 10) {
                        mScrollX = 10;
                    }
                    verticalScroll((int) distanceY);
                }
            }
            return true;
        }
    }
}
