/*
 * Shows one slide at a time through a DocumentAdapter and turns touch, D-pad and pinch input into
 * scrolling, zooming, slide changes and link clicks. Once loading has finished, onLayout hands the
 * view size to the adapter, rebuilds the zoom levels around the adapter's fit scale and computes
 * symmetric scroll limits that every scroll path clamps to. Scrolling stays inside those limits;
 * at an edge or at fit zoom, input moves to the next or previous slide instead and asks for a
 * redraw through the view's own Handler, which also carries the ZoomListener's zoom messages. Each
 * draw can dismiss the parent's progress dialog and refresh a slide-number label that a timer
 * later fades out.
 */
package com.qo.android.quickpoint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.qo.android.multitouch.QOMultitouchGestureDetector;
import com.qo.android.quickcommon.zoom.ZoomListener;
import com.qo.android.quickcommon.zoom.Zoomable;
import com.qo.android.text.QOStaticLayout;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.QOSpannableStringBuilder;
import com.qo.logger.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.poi.hslf.model.LayoutHolder;

public class QuickpointView extends View implements Zoomable {
    
    /**
     * 5 is width of border around documentView
     */
    private final static int BORDER_WIDTH = 5;
    
    /**
     * Extra factor from the pinch detector, multiplied into the scale only in internalDraw; it
     * starts at 1 and is written only by MultitouchZoomListener.onZoom.
     */
    private float multitouchZoomScaleOverride = 1;
    
    /**
     * Angle in degrees: a fling this close to one axis loses its other velocity component, see
     * fling.
     */
    public static final int ANGLE_TOLERANCE = 30;
    
    /**
     * Minimum vertical distance in pixels between the down and up points before a swipe may change
     * the slide.
     */
    private static final int SLIDE_SWITCH_MINIMUM_PAN = 80;
    
    /**
     * Milliseconds between fling steps, used as both the first delay and the period of the fling
     * timer.
     */
    private static final int FLING_SCROLL_INTERVAL = 100;
    
    /**
     * Milliseconds the slide number stays visible before the scheduled fade-out.
     */
    private static final int SLIDE_NUMBER_SHOW_DELAY = 3000;

    /**
     * Height factor used in calcMaxScroll for zoom ratios of 2 and above in portrait; landscape
     * uses HEIGHT_KOEF_BIG_WIDTH instead.
     */
    private final static float HEIGHT_KOEF = 1.26f;
    
    /**
     * Added to WIDTH_KOEF once per step k in calcMaxScroll's divisor, with 0.02 more in landscape.
     */
    private final static float WIDTH_KOEF_FOR_K = 0.26f;
    
    private final static float WIDTH_KOEF = 0.55f;
    
    private final static float HEIGHT_KOEF_BIG_WIDTH = 0.9f;
    
    /**
     * Zoom table used unless the feature flag for the seven-entry table is set; initPPTData
     * recomputes the levels from it against the fit scale.
     */
    private static final float[] _zoomLevels = {1, 1.5f, 2, 4, 6, 8};
    
    private static final float[] _zoomLevelsHTC = {1, 1.5f, 2, 3, 4, 6, 8};
    
    /**
     * Adapter scroll values are kept between minus and plus these limits; both are 0 when the
     * slide is at fit zoom.
     */
    private int maxScrollX;
    
    private int maxScrollY;
    
    /**
     * Supplies the current zoom scale and level table to drawing, scrolling and gesture decisions.
     */
    PointZoomLevelsManager zoomLevelsManager;
    
    private DocumentAdapter adapter;
    private TextView slideNumber = null;
    /**
     * A cancelled java.util.Timer cannot schedule again, so showPageNumber creates a new one
     * before each schedule.
     */
    private Timer slideNumberTimer = new Timer();
    /**
     * One-shot request to refresh the label: showPageNumber acts only while it is true and clears
     * it afterwards, so slide changes and layouts set it before asking for a redraw.
     */
    boolean showSlideNumber = false;
    
    /**
     * Drives fling steps; it is replaced with a new Timer when a fling ends, for the same reason
     * as slideNumberTimer.
     */
    private Timer flingTimer = new Timer();
    private Quickpoint context = null;
    /**
     * Set when a zoom starts the progress dialog; the next onDraw stops the dialog and clears the
     * flag.
     */
    boolean spinnerCanBeCancelled = false;

    /**
     * Created by setZoomControls; showPageNumber and onTouchEvent call it without a null check, so
     * zoom controls must be set before drawing with a label or handling touches.
     */
    ZoomListener zoomListener;
    
    /**
     * Obtained on the first touch event of a gesture and recycled on ACTION_UP, after touchUp has
     * read it.
     */
    private VelocityTracker mVelocityTracker;

    
    /**
     * It is necessary to redraw on first load
     */
    boolean firstRepaint = true;
   
    private Scroller mScroller;
    /**
     * Down position of the current gesture; touchUp measures the pan distance from it to decide on
     * a slide change.
     */
    private float mFirstMotionX;
    private float mFirstMotionY;
    /**
     * Position of the previous event; touchMove scrolls by the difference and then overwrites it.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    
    final int DOUBLE_CLICK_DELTA_TIME = 400;
    final int DOUBLE_CLICK_DELTA_POS = 20;
    /**
     * Time and position of the last counted down, used for double-tap detection; touchUp also
     * stamps them after a vertical pan.
     */
    private long prevClickTime = 0;
    private int prevClickPositionX = 0;
    private int prevClickPositionY = 0;    
    
    /**
     * Y of the last down, stored only when double-tap zoom is enabled and reset to 0 on every up;
     * touchUp compares it with the up point to tell a pan from a tap.
     */
    private float prevYPosition = 0;
    
    private QOMultitouchGestureDetector multitouchGestureDetector;
    private final MultitouchZoomListener multitouchZoomListener = new MultitouchZoomListener();
    
    private QOSpannableStringBuilder spannableStringBuilder;
    
    /**
     * Stores the pinch scale reported by the detector and redraws; internalDraw multiplies that
     * factor into the zoom.
     */
    private final class MultitouchZoomListener implements QOMultitouchGestureDetector.OnMultitouchGestureListener {
        
        @Override
        public boolean onZoom(MotionEvent firstEvent, MotionEvent secondEvent, float relativeZoomScale) {
            multitouchZoomScaleOverride = relativeZoomScale;
            invalidate();
            return true;
        }
        
    }
    
    public QuickpointView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public QuickpointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public QuickpointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Shared by all three constructors. The Context is cast to Quickpoint, so the view can only be
     * inflated inside that activity; the same feature flag picks the zoom table again in
     * initPPTData.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        maxScrollY = 0;
        maxScrollX = 0;
        adapter = null;
        mScroller = new Scroller(context);

        setDrawingCacheEnabled(false);
        if (FeatureHelper.hasZoomLevelsInPPTByHTC())
            this.zoomLevelsManager = new PointZoomLevelsManager((Quickpoint)context,
                                                                this,
                                                                _zoomLevelsHTC);
        else
            this.zoomLevelsManager = new PointZoomLevelsManager((Quickpoint)context,
                                                                this,
                                                                _zoomLevels);
        
        // initColors has to run before slideBackgroundColor is read on the next line.
        DocumentAdapter.initColors(getResources());
        setBackgroundColor(DocumentAdapter.slideBackgroundColor);
        
        // The pinch detector exists only when this flag is on, and onTouchEvent checks the same
        // flag before touching it.
        if (FeatureHelper.hasMultiTouchByDellFbw()) {
            multitouchGestureDetector = new QOMultitouchGestureDetector(context, multitouchZoomListener);
            multitouchGestureDetector.setBindedView(this);
        }
    }
    
    public void stop() {
        
    }

    
    private void drawMultitouchDebugMarks(Canvas canvas) {
    }
    
    public void onMultiTouchEvent(MotionEvent firstEvent, MotionEvent secondEvent) {
        Log.debug("onMultiTouchEvent");
    }
    
    public void onSingleTouchEvent(MotionEvent event) {
        Log.debug("onSingleTouchEvent");
    }
    
    /**
     * Every layout pass after loading has finished resets sizes, zoom levels and scroll limits,
     * and asks the next draw to show the slide number.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter != null && adapter.isLoadingFinished()) {
            initPPTData();
            showSlideNumber = true;
        }
            
    }

    /**
     * The view size goes to the adapter first, then the zoom levels are rebuilt from the adapter's
     * fit scale, and only then are limits computed, because calcMaxScroll reads the manager's
     * scale. setCompletelyInited(true) is what unlocks key, touch and draw handling.
     */
    private void initPPTData() {
        adapter.setAvailableWidth(getWidth());
        adapter.setAvailableHeight(getHeight());
        if (FeatureHelper.hasZoomLevelsInPPTByHTC())
            zoomLevelsManager.reCalcZoomLevels(adapter.getZoomScaleToFit(),
                                               _zoomLevelsHTC);
        else 
            zoomLevelsManager.reCalcZoomLevels(adapter.getZoomScaleToFit(),
                                               _zoomLevels);
        calcMaxScroll();
        adapter.setCompletelyInited(true);
        invalidate();
    }
    
    /**
     * Computes the scroll limits for the current zoom level.
     */
    public void calcMaxScroll() {
        // Without a page size no new limits are computed and the previous values stay in force.
        RectF slideRect = adapter.getPageSize();
        if (slideRect == null)
            return;
        float zoomScale = zoomLevelsManager.getZoomScale();
        // Ratio of current zoom to fit zoom; at 1 neither branch below runs, both limits stay 0,
        // panning does nothing and swipes go to slide switching.
        float koef = zoomScale / adapter.getZoomScaleToFit();
        int w = getWidth();
        int h = getHeight();
        float correctW = slideRect.width() * adapter.getZoomScaleToFit();
        float correctH = slideRect.height() * adapter.getZoomScaleToFit();
        // Step index from the ratio, with a small bias so exact values do not round down: ratio 2
        // gives 0, 4 gives 1, 6 gives 2, 8 gives 3 and 3 gives 0.
        int k = (int)((koef + 0.0005) / 2 - 1);
        maxScrollX = 0;
        maxScrollY = 0;
        // From ratio 2 upward the width limit is half the overflow of the zoomed width divided by
        // WIDTH_KOEF + k times the width factor; at ratio 4 the divisor is 0.55 + 0.26 = 0.81 in
        // portrait and 0.55 + 0.28 = 0.83 in landscape.
        if (koef >= 2) {
            float correctKoefWidth = WIDTH_KOEF_FOR_K;
            float correctKoefHeight = HEIGHT_KOEF;
            if (w > h) {
                correctKoefWidth += 0.02f;
                correctKoefHeight = HEIGHT_KOEF_BIG_WIDTH;
            }
            float kDiv = WIDTH_KOEF + k * correctKoefWidth;
            maxScrollX = (int)(correctW * zoomScale / kDiv - w) / 2 + BORDER_WIDTH;
            // The height limit follows from the full scrollable width, 2 * maxScrollX + w, times
            // the slide's height-to-width ratio and the height factor.
            int height = (int)((maxScrollX * 2 + w) * slideRect.height() /
                                slideRect.width() * correctKoefHeight);
            maxScrollY = (height - h) / 2 - 1 + BORDER_WIDTH;
            // Fixed pixel offsets per orientation and ratio follow; the equality tests only match
            // ratios that divide out to exact float values.
            if (w < h) {
                maxScrollY -= 8;
                if (koef == 2) {
                    maxScrollX += 2;
                    maxScrollY += 4;
                }
                if (koef == 4)
                    maxScrollY += 3;
            } else {
                maxScrollX -= 5;
                maxScrollY -= 6;
                
                if (koef == 2)
                    maxScrollY += 2;
                if (koef == 4)
                    maxScrollX -= 2;
                if (koef == 6)
                    maxScrollX -= 8;
                if (koef == 8)
                    maxScrollX += 2;
            }
        } else if (koef > 1) {
            // Between fit and ratio 2 the limit is half the overflow of the scaled slide: correctW
            // 400, ratio 1.5 and w 480 give (600 - 480) / 2 - 23 + 5 = 42 for X.
            maxScrollX = (int)(correctW * koef - w) / 2 - 23 + BORDER_WIDTH;
            maxScrollY = (int)(correctH * koef - h) / 2;
            if (w > h) {
                maxScrollY -= 16;
                maxScrollX += 19;
            }
        }
        
        // Clamped to 0 so a slide that fits never scrolls and the range from minus to plus the
        // limit stays valid.
        if (maxScrollX < 0)
            maxScrollX = 0;
        if (maxScrollY < 0)
            maxScrollY = 0;
    }

    /**
     * Nothing is drawn until the adapter is fully initialised and has slides. After a successful
     * draw firstRepaint is cleared and any pending progress dialog is stopped, so the spinner
     * stays up until a frame with the new state has been drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        drawMultitouchDebugMarks(canvas);
        
        if (adapterUnusable())
            return;
        internalDraw(canvas);
        firstRepaint = false;
        if (spinnerCanBeCancelled) {
            context.stopShowingProgressDialog();
            spinnerCanBeCancelled = false;
        }
        showPageNumber(true);
    }

    /**
     * Fills the label as current/total with a flag-dependent delimiter, then either shows it and
     * schedules a fade-out after SLIDE_NUMBER_SHOW_DELAY, or, when no schedule is asked for or
     * zoom controls are up, cancels any pending fade and keeps it shown. The label, adapter and
     * zoomListener must already be set.
     */
    public void showPageNumber(boolean needToScheduleHideSlideNumber) {
        // Display slide number (not 0-based index, but 1-based number)
        if (showSlideNumber && slideNumber != null) {
            String delimiter = "";
            if (FeatureHelper.hasSlideNumberByHTC())
                delimiter = "\n/\n";
            else
                delimiter = "/";
            
            slideNumber.setText(adapter.getCurrentSlide()+1 + delimiter + adapter.getTotalSlides());
            boolean zoomShown = zoomListener.isZoomShown();
            if (needToScheduleHideSlideNumber && !zoomShown) {
                slideNumber.setVisibility(View.VISIBLE);
                slideNumberTimer = new Timer();
                // The TimerTask runs on the timer's thread, so hiding the label and taking focus
                // are posted back to the view's UI thread.
                slideNumberTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        QuickpointView.this.post(new Runnable() {   // Запускаем обработчик из UI потока
                            public void run() {
                                hideSlideNumber();
                                QuickpointView.this.requestFocus();
                            }
                        });
                    }
                }, SLIDE_NUMBER_SHOW_DELAY);
            } else {
                slideNumberTimer.cancel();
                showSlideNumber();
            }
            // Cleared so that later draws neither refresh nor reschedule until a slide change or
            // layout sets it again.
            showSlideNumber = false;
        }
    }
    
    public void setShowsSlideNumber(boolean showSlideNumber) {
        this.showSlideNumber = showSlideNumber;
    }
    
    /**
     * The draw scale is the manager's zoom times the pinch factor; firstRepaint tells the adapter
     * whether this is the first draw after a load or slide change.
     */
    private void internalDraw(Canvas canvas) {
        adapter.drawSlide(canvas, multitouchZoomScaleOverride * zoomLevelsManager.getZoomScale(), firstRepaint);
    }
    
    /**
     * Left and right pan by a fifth of the width limit, but only when zoomed in. Up and down pan
     * by a fifth of the height limit and turn the slide once the edge is reached, or on every
     * press at fit zoom. Arrow keys are consumed even when nothing moves; other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isPPTAdapterNotInited())
            return false;
        
        boolean eventConsumed = false;
        int action = event.getAction();
        if(action == KeyEvent.ACTION_DOWN) {
            if (adapterUnusable())
                return false;
            
            // koef is exactly 1 when the manager's scale equals the fit scale, which is the
            // fit-zoom test used below.
            float koef = zoomLevelsManager.getZoomScale() / adapter.getZoomScaleToFit();

            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (koef != 1) {
                    scrollSlideBy(-(maxScrollX / 5), 0);
                }
                eventConsumed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (koef != 1) {
                    scrollSlideBy(maxScrollX / 5, 0);
                }
                eventConsumed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // On the last slide at fit zoom there is nowhere to go, so the key is swallowed
                // without any change.
                if (adapter.getCurrentSlide() == adapter.getTotalSlides() - 1 && koef == 1) {
                    eventConsumed = true;
                    break;
                }
                // The step is maxScrollY / 5 before scrollSlideBy rescales it; the slide changes
                // on the press that leaves the scroll exactly at the lower limit.
                scrollSlideBy(0, maxScrollY / 5);
                if ((Math.abs(adapter.getScrollY())) == maxScrollY ||
                    koef == 1) {
                    if (adapter.getCurrentSlide() < (adapter.getTotalSlides() - 1)) {
                        context.startShowingProgressDialog();
                        // When zoomed in, the new slide opens at -maxScrollY, the top edge, and
                        // message 18 makes the handler redraw once more.
                        adapter.nextSlide();
                        if (koef == 1)
                            adapter.setScrollY(0);
                        else
                            adapter.setScrollY(-maxScrollY);
                        firstRepaint = true;
                        slideNumberTimer.cancel();
                        showSlideNumber = true;
                        invalidate();
                        
                        Message m2 = new Message();
                        m2.what = 18;
                        handler.sendMessage(m2);
                    }
                }
                eventConsumed = true;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (adapter.getCurrentSlide() == 0 && koef == 1) {
                    eventConsumed = true;
                    break;
                }
                scrollSlideBy(0, -maxScrollY / 5);
                if ((Math.abs(adapter.getScrollY())) == maxScrollY ||
                    koef == 1) {
                    if (adapter.getCurrentSlide() > 0) {
                        context.startShowingProgressDialog();
                        // Mirror of the down case: when zoomed in, the previous slide opens at
                        // maxScrollY, its bottom edge.
                        adapter.prevSlide();
                        if (koef == 1)
                            adapter.setScrollY(0);
                        else
                            adapter.setScrollY(maxScrollY);
                        firstRepaint = true;
                        slideNumberTimer.cancel();
                        showSlideNumber = true;
                        invalidate();
                        
                        Message m2 = new Message();
                        m2.what = 18;
                        handler.sendMessage(m2);
                    }
                }
                eventConsumed = true;
                break;
            }
            }
        }
        
        return eventConsumed;
    }

    /**
     * Input is ignored until the adapter is ready, and so is a down carrying edge flags. While the
     * parent waits for a multitouch stop, pending message 11 is dropped and the event swallowed,
     * and the pinch detector may claim the event before any scrolling logic runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPPTAdapterNotInited()
            || isHandleEdgeTouch(event))
            return false;
        
        if (context.isWaitingMultiTouchStop()) {
            handler.removeMessages(11);
            return true;
        }
        
        if (FeatureHelper.hasMultiTouchByDellFbw() && this.multitouchGestureDetector.onTouchEvent(event))
            return true;
        
        int eventAction = event.getAction();
        float eventX = event.getX();
        float eventY = event.getY();
        addMotionEventToVelocityTracker(event);
        
        //check links
        LayoutHolder loHolder = adapter.onTouch(eventX, eventY);
        // Events over a link, including the 10 px line tolerance, are not passed to the zoom
        // listener.
        if(!hasClickableSpans(loHolder)){
            zoomListener.dispatchTouchEvent(event, mScroller);
        }
        
        switch (eventAction) {
        case MotionEvent.ACTION_DOWN:
            if(FeatureHelper.hasQPZoomViaDoubleTap()){
                // Two downs less than DOUBLE_CLICK_DELTA_TIME ms apart, with delta above 0, and
                // within DOUBLE_CLICK_DELTA_POS px on each axis swap the manager between its
                // default and previous level. The level index is 3 or 1 depending on the zoom
                // table. For example, downs 250 ms apart at (100, 200) and (112, 195) qualify.
                long curTime = System.currentTimeMillis();
                long delta = curTime - prevClickTime;
                prevClickTime = curTime;
                // Проверка двойного нажатия
                if (delta > 0 && delta < DOUBLE_CLICK_DELTA_TIME) {
                    // Проверка на случай дрожания пальцев
                    if (Math.abs(prevClickPositionX - (int)event.getX()) <= DOUBLE_CLICK_DELTA_POS &&
                        Math.abs(prevClickPositionY - (int)event.getY()) <= DOUBLE_CLICK_DELTA_POS) {

                        // The zoom resets the scroll to (0, 0) and recomputes limits; the spinner
                        // closes on the next draw. Returning false means touchDown does not run
                        // for this down.
                        context.startShowingProgressDialog();
                        spinnerCanBeCancelled = true;
                        if (FeatureHelper.hasZoomLevelsInPPTByHTC())
                            zoomLevelsManager.swapDefaultAndPrevious(3);
                        else
                            zoomLevelsManager.swapDefaultAndPrevious(1);

                        zoomListener.hideUnUsablePlusMinus(zoomLevelsManager.getCurrentZoomLevel());
                        zoomListener.startHideZoomTimer();
                        calcMaxScroll();
                        adapter.setScrollX(0);
                        adapter.setScrollY(0);
                        invalidate();
                        return false;
                    } else
                        return false;
                }
                // Reached only by a first tap or a slow second down; a quick down too far from the
                // last one already returned above without updating this position.
                prevClickPositionX = (int)event.getX();
                prevClickPositionY = (int)event.getY();
                prevYPosition = (int)event.getY();
            }
            // touchDown aborts any running Scroller animation, so a new touch stops an ongoing
            // fling.
            touchDown(eventX, eventY);
            mFirstMotionX = eventX;
            mFirstMotionY = eventY;
            break;
        case MotionEvent.ACTION_UP:
            touchUp(eventX, eventY);
            deinitVelocityTracker();
            break;
        case MotionEvent.ACTION_MOVE:
            touchMove(eventX, eventY);
            break;
        }
        return true;
    }
    
    private boolean hasClickableSpans(LayoutHolder loHolder) {
        if (loHolder != null) {
            QOStaticLayout sl = loHolder.getStaticLayout();
            if(sl == null) return false;
            float touchX = loHolder.getTouchX();
            float touchY = loHolder.getTouchY();
            int touchedLine = sl.getLineForVertical((int) touchY);
            int off = sl.getOffsetForHorizontal(touchedLine, touchX);
            // The cast requires the layout's text to be a QOSpannableStringBuilder.
            QOSpannableStringBuilder sb = (QOSpannableStringBuilder)sl.getText();
            ClickableSpan[] link = sb.getSpans(off, off, ClickableSpan.class);
            if(link.length==0) {
                ClickableSpan[] link1 = null, link2 = null;
                if(touchedLine != 0) {
                    int touchedLine1 = sl.getLineForVertical((int) (touchY-10));
                    off = sl.getOffsetForHorizontal(touchedLine1, touchX);
                    link1 = sb.getSpans(off, off, ClickableSpan.class);
                }
                if(touchedLine != sl.getLineCount() - 1) {
                    int touchedLine2 = sl.getLineForVertical((int) (touchY+10));
                    off = sl.getOffsetForHorizontal(touchedLine2, touchX);
                    link2 = sb.getSpans(off, off, ClickableSpan.class);
                }
                if(link1!= null && link1.length!=0) link = link1;
                if(link1==null && link2!=null && link2.length!=0) link = link2;
            }
            if(link.length != 0){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Repeats the lookup from hasClickableSpans, measures the link's text line by line, and
     * highlights those rectangles through adapter.setSelection. After 1500 ms it clicks the link
     * and clears the highlight from the timer thread, using postInvalidate because that thread is
     * not the UI thread.
     */
    private void invokeLinks(LayoutHolder loHolder){
        ArrayList<RectF> linkBounds = new ArrayList<RectF>();
        QOStaticLayout sl = loHolder.getStaticLayout();
        if(sl == null) return;
        float touchX = loHolder.getTouchX();
        float touchY = loHolder.getTouchY();
        int touchedLine = sl.getLineForVertical((int) touchY);
        int off = sl.getOffsetForHorizontal(touchedLine, touchX);
        QOSpannableStringBuilder sb = (QOSpannableStringBuilder)sl.getText();
        ClickableSpan[] link = sb.getSpans(off, off, ClickableSpan.class);
        if(link.length==0) {
            ClickableSpan[] link1 = null, link2 = null;
            if(touchedLine != 0) {
                int touchedLine1 = sl.getLineForVertical((int) (touchY-10));
                off = sl.getOffsetForHorizontal(touchedLine1, touchX);
                link1 = sb.getSpans(off, off, ClickableSpan.class);
            }
            if(touchedLine != sl.getLineCount() - 1) {
                int touchedLine2 = sl.getLineForVertical((int) (touchY+10));
                off = sl.getOffsetForHorizontal(touchedLine2, touchX);
                link2 = sb.getSpans(off, off, ClickableSpan.class);
            }
            if(link1!= null && link1.length!=0) link = link1;
            if(link1==null && link2!=null && link2.length!=0) link = link2;
        }
        if(link.length != 0){
            final ClickableSpan clickedLink = link[0];
            int start = sb.getSpanStart(clickedLink);
            int end = sb.getSpanEnd(clickedLink);
            // A copy of the layout paint with the link's character styles applied, so the measured
            // text and outlines use the link's own styling; ReplacementSpan entries are skipped.
            TextPaint textPaint = new TextPaint(sl.getPaint());
            
            int firstLine = sl.getLineForOffset(start);
            int lastLine = sl.getLineForOffset(end);
            int leftShift = 0;
            LeadingMarginSpan[] mspan = sb.getSpans(start, end, LeadingMarginSpan.class);
            // Only the first leading margin found over the link is used, as the x origin for the
            // link's continuation lines.
            if(mspan != null && mspan.length > 0) leftShift = mspan[0].getLeadingMargin(true);
            
            CharacterStyle[] spans = sb.getSpans(start, end, CharacterStyle.class);
            for (int i = 0; i < spans.length; i++) {
                if (spans[i] instanceof ReplacementSpan) {
                    continue;
                }
                spans[i].updateDrawState(textPaint);
            }
           
            for (int i = firstLine; i <= lastLine; i++ ){
                Rect bounds = new Rect();
                int lineEnd = sl.getLineEnd(i);
                int lineStart = sl.getLineStart(i);
                
                sl.getLineBounds(i, bounds);
                if(i==firstLine){
                    bounds.right = bounds.right - (int)textPaint.measureText(sb.toString(), lineStart, start);
                }
                if(i==lastLine){
                    bounds.right = bounds.left + (int)textPaint.measureText(sb.toString(), lineStart, end);
                }
                bounds.top = sl.getLineAscent(i);
                bounds.bottom = sl.getLineBaseline(i);
                
                // Range outlined on each line: from the link start on its first line and from the
                // line start on later lines, up to the link end on its last line and one past the
                // line end otherwise.
                int textPathStart;
                int textPathEnd;
                if(i==firstLine && i != lastLine){
                    textPathStart = start;
                    textPathEnd = lineEnd+1;
                }else if(i==lastLine && i != firstLine){
                    textPathStart = lineStart;
                    textPathEnd = end;
                }else if(firstLine != lastLine){
                    textPathStart = lineStart;
                    textPathEnd = lineEnd+1;
                }else{
                    textPathStart = start;
                    textPathEnd = end;
                }
                Path textPath = new Path();
                // The outline's x origin is the link's horizontal position on its first line and
                // the leading margin on the other lines; y is the line baseline.
                textPaint.getTextPath(sb.toString(), textPathStart, textPathEnd, 
                        i==firstLine ? sl.getPrimaryHorizontal(start) : leftShift, bounds.bottom, textPath);
                
                RectF textRect = new RectF(bounds);
                // computeBounds overwrites the rect with the bounds of the glyph outlines, giving
                // one highlight rect per line.
                textPath.computeBounds(textRect, true);
                linkBounds.add(textRect);
            }
            adapter.setSelection(linkBounds, loHolder.getShapeNumber());
            invalidate();
            // The click runs on the timer thread 1500 ms later, after the highlight has been
            // drawn.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    clickLink(clickedLink);
                    adapter.setSelection(null, loHolder.getShapeNumber());
                    postInvalidate();
                }
            }, 1500);
        }
    }
    
    private void clickLink(ClickableSpan link) {
        link.onClick(this);
    }

    private boolean isPPTAdapterNotInited() {
        return adapter == null || !adapter.isCompletelyInited();
    }

    /**
     * Only a down is tested; any non-zero edge flag makes onTouchEvent reject it.
     */
    private boolean isHandleEdgeTouch(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_DOWN &&
                event.getEdgeFlags() != 0;
    }

    private void touchDown(float eventX, float eventY) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mLastMotionX = eventX;
        mLastMotionY = eventY;
    }

    /**
     * Deltas are previous minus current position, so moving the finger left or up gives positive
     * values; nothing scrolls while the manager says a gesture should turn the slide.
     */
    private void touchMove(float eventX, float eventY) {
        int deltaX = (int)(mLastMotionX - eventX);
        int deltaY = (int)(mLastMotionY - eventY);
        
        mLastMotionX = eventX;
        mLastMotionY = eventY;
        
        //deltaX and deltaY to left shift
        if (!zoomLevelsManager.canGestureTurnSlide()) {
            scrollSlideBy(deltaX, deltaY);
        }
    }

    private void touchUp(float eventX, float eventY) {
        // A vertical move larger than DOUBLE_CLICK_DELTA_POS from the down point counts as a pan
        // and stamps the double-tap time and position; otherwise the up point is checked for a
        // link to invoke.
        if (Math.abs(prevYPosition - eventY) > DOUBLE_CLICK_DELTA_POS) {
            prevClickTime = System.currentTimeMillis();
            prevClickPositionX = (int)eventX;
            prevClickPositionY = (int)eventY;
        } else {
            LayoutHolder loHolder = adapter.onTouch(eventX, eventY);
            if(loHolder != null)
                invokeLinks(loHolder);
        }
        
        prevYPosition = 0;

        // Velocity is computed in pixels per 5000 ms and feeds both the fling and the
        // swipe-direction tests below.
        VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(5000);
        
        int initialVelocityX = (int) velocityTracker.getXVelocity();
        int initialVelocityY = (int) velocityTracker.getYVelocity();
        //calculate pan. distance
        int deltaX = (int)(mFirstMotionX - eventX);
        int deltaY = (int)(mFirstMotionY - eventY);

        float currentZoom = zoomLevelsManager.getZoomScale();
        float zoomToFit = adapter.getZoomScaleToFit(); 
        
        // When zoomed in, the next- and previous-slide gates close unless the scroll is within 5
        // px of the matching vertical limit; at fit zoom the next-slide gate is always reopened.
        if(currentZoom != zoomToFit) {
            if(adapter.getScrollY() < maxScrollY-5) {
                adapter.setGotoIsNextSlide(false);
            }
            if(adapter.getScrollY() > -maxScrollY+5) {
                adapter.setGotoIsPrevSlide(false);
            }
        }else {
            adapter.setGotoIsNextSlide(true);
        }
        
        // At fit zoom maxScrollY is 0, so this range test fails and the gesture falls through to
        // slide switching; when zoomed in, a release away from both vertical edges starts a fling
        // with negated velocity, matching the previous-minus-current sign of the drag deltas.
        if (!zoomLevelsManager.canGestureTurnSlide() && 
            adapter.getScrollY() < maxScrollY-5 &&
            adapter.getScrollY() > -maxScrollY+5) {
            fling(-initialVelocityX, -initialVelocityY);
            // Timer-driven scrolling for the fling
            flingTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Each tick is posted to the UI thread, advances the Scroller and scrolls by
                    // its distance from the adapter's scroll; once the Scroller finishes, the
                    // timer is cancelled and replaced for the next fling.
                    QuickpointView.this.post(new Runnable() {
                        public void run() {
                            if(mScroller.computeScrollOffset()) {
                                int deltaX = mScroller.getCurrX() - adapter.getScrollX();
                                int deltaY = mScroller.getCurrY() - adapter.getScrollY();
                                scrollSlideBy(deltaX, deltaY);
                            } else {
                                flingTimer.cancel();
                                flingTimer = new Timer();
                            }
                        }
                    });
                }
            }, FLING_SCROLL_INTERVAL, FLING_SCROLL_INTERVAL);
        } else if (initialVelocityY < 0 && Math.abs(deltaY) > SLIDE_SWITCH_MINIMUM_PAN) {//next slide
            // An upward swipe, with negative Y velocity, longer than SLIDE_SWITCH_MINIMUM_PAN px
            // reaches here; with the gate open it moves to the next slide, opening at the top edge
            // when zoomed in. A 60 px swipe does not qualify.
            if (adapter.getCurrentSlide() < (adapter.getTotalSlides() - 1) && adapter.getGotoIsNextSlide()) {
                context.startShowingProgressDialog();
                adapter.nextSlide();
                if (currentZoom == zoomToFit)
                    adapter.setScrollY(0);
                else
                    adapter.setScrollY(-maxScrollY);
                firstRepaint = true;
                slideNumberTimer.cancel();
                showSlideNumber = true;
                invalidate();
                
                Message m2 = new Message();
                m2.what = 18;
                handler.sendMessage(m2);
            }
            // Reopens the next-slide gate when the release leaves the view exactly at the bottom
            // limit.
            if (adapter.getScrollY() == maxScrollY)
                adapter.setGotoIsNextSlide(true);
        } else if (initialVelocityY > 0 && Math.abs(deltaY) > SLIDE_SWITCH_MINIMUM_PAN) {//prev slide
            // A downward swipe mirrors the case above for the previous slide, which opens at its
            // bottom edge when zoomed in.
            if (adapter.getCurrentSlide() > 0 && adapter.getIsGotoPrevSlide()) {
                context.startShowingProgressDialog();
                adapter.prevSlide();
                if (currentZoom == zoomToFit)
                    adapter.setScrollY(0);
                else
                    adapter.setScrollY(maxScrollY);
                firstRepaint = true;
                slideNumberTimer.cancel();
                showSlideNumber = true;
                invalidate();
                
                Message m2 = new Message();
                m2.what = 18;
                handler.sendMessage(m2);
            }
            if (adapter.getScrollY() == -maxScrollY)
                adapter.setGotoIsPrevSlide(true);
        }
    }

    private void deinitVelocityTracker() {
        if(mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * The tracker is obtained lazily and recycled on ACTION_UP, so each gesture starts with fresh
     * samples.
     */
    private void addMotionEventToVelocityTracker(MotionEvent event) {
        if(mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }
    
    /**
     * X is filtered first and the Y test then sees the filtered X, so at most one component is
     * zeroed here. For (100, 1000) the vertical deflection is about 5.7 degrees, so X becomes 0; Y
     * then sees 90 degrees and is kept. For (1000, 100), X is kept and Y is zeroed. The Scroller
     * uses the same symmetric limits as scrollSlideBy.
     */
    private void fling(int velocityX, int velocityY) {
        velocityX = updateVelocityXUsingAngleTolerance(velocityX, velocityY);
        velocityY = updateVelocityYUsingAngleTolerance(velocityX, velocityY);
        mScroller.fling(adapter.getScrollX(), adapter.getScrollY(),
                velocityX, velocityY,
                -maxScrollX, maxScrollX, -maxScrollY, maxScrollY);
    }

    /**
     * Reset velocity horizontal component if the vertical deflection angle
     * is within ANGLE_TOLERANCE
     * @return  updated value of velocityX
     */
    private int updateVelocityXUsingAngleTolerance(int velocityX, int velocityY) {
        if (getVerticalDeflectionAngle(velocityX, velocityY) <= ANGLE_TOLERANCE) {
            return 0;
        }
        return velocityX;
    }

    /**
     * Reset velocity vertical component if the horizontal deflection angle
     * is within ANGLE_TOLERANCE
     * @return  updated value of velocityY
     */
    private int updateVelocityYUsingAngleTolerance(int velocityX, int velocityY) {
        if (getHorizontalDeflectionAngle(velocityX, velocityY) <= ANGLE_TOLERANCE) {
            return 0;
        }
        return velocityY;
    }
    
    /**
     * @return  horizontal deflection angle in degrees
     */
    private double getHorizontalDeflectionAngle(int velocityX, int velocityY) {
        // Angle between the velocity and the horizontal axis, 0 to 90 degrees; with both
        // components 0 the division gives NaN, which fails the <= test, so nothing changes.
        double radianAngle = Math.asin(Math.abs(velocityY)/(Math.sqrt(velocityX*velocityX + velocityY*velocityY)));
        return Math.toDegrees(radianAngle);
    }
    
    /**
     * @return  vertical deflection angle in degrees
     */
    private double getVerticalDeflectionAngle(int velocityX, int velocityY) {
        // Angle from the vertical axis, the complement of the horizontal deflection for any
        // non-zero velocity.
        double radianAngle = Math.asin(Math.abs(velocityX)/(Math.sqrt(velocityX*velocityX + velocityY*velocityY)));
        return Math.toDegrees(radianAngle);
    }   
    
    /**
     * Converts a pixel delta into adapter scroll units by scaling with the available size over the
     * zoomed slide size, then clamps to the limits. A 720 x 540 slide at scale 1 gives w 720 and h
     * 540, and a deltaX of 10 with 480 available width becomes 10 * 480 / 720 = 6.
     */
    private void scrollSlideBy(int deltaX, int deltaY) {
        int scrollX = adapter.getScrollX();
        int scrollY = adapter.getScrollY();
        int availaibleWidth = adapter.getAvailableWidth();
        int availaibleHeight = adapter.getAvailableHeight();
        RectF slideRect = adapter.getPageSize();
       
        float zoomScale = zoomLevelsManager.getZoomScale();
        int w = (int)(slideRect.width() * zoomScale);
        int h = (int)(slideRect.height()*w / slideRect.width());
        if(w>h) {
            h = (int)(slideRect.height() * zoomScale);
            w = (int)(slideRect.width()*h / slideRect.height());
        }
        
        // The multiply and divide are integer operations done before the float conversion, so
        // fractions are dropped and a small delta can become 0.
        float newDeltaX = deltaX * availaibleWidth/w;
        float newDeltaY = deltaY * availaibleHeight/h;
        scrollX = (int)(scrollX + newDeltaX);
        scrollY = (int)(scrollY + newDeltaY);
        
        if (scrollX > maxScrollX)
            scrollX = maxScrollX;
        if (scrollY > maxScrollY)
            scrollY = maxScrollY;
        if (scrollX < -maxScrollX)
            scrollX = -maxScrollX;
        if (scrollY < -maxScrollY)
            scrollY = -maxScrollY;
        if (adapter.getScrollX() + deltaX == 0)
            scrollX = adapter.getScrollX();
        if (adapter.getScrollY() + deltaY == 0)
            scrollY = adapter.getScrollY();
        adapter.setScrollX(scrollX);
        adapter.setScrollY(scrollY);
        // At fit zoom vertical scroll is pinned to 0, and only a horizontal move larger than 1
        // triggers a redraw.
        if (zoomLevelsManager.getZoomScale() == adapter.getZoomScaleToFit()) {
            deltaY = 0;
            adapter.setScrollY(0);
        }
        if (Math.abs(deltaX) > 1 || Math.abs(deltaY) > 1)
            invalidate();
    }
    
    /**
     * Requests a layout so that onLayout can set up sizes and zoom as soon as the adapter reports
     * that loading has finished.
     */
    public void setPPTAdapter(DocumentAdapter pptadapter) {
        this.adapter = pptadapter;
        requestLayout();
        invalidate();
    }
    
    /**
     * Same readiness test as isPPTAdapterNotInited, plus a non-empty slide count; drawing stops
     * and the Zoomable getters report 1 while it holds.
     */
    private boolean adapterUnusable() {
        return adapter == null || !adapter.isCompletelyInited()
                || adapter.getTotalSlides() == 0;
    }

    /**
     * Cancels a pending fade and asks the next draw to refresh the label.
     */
    public void updateView() {
        slideNumberTimer.cancel();
        showSlideNumber = true;
    }
    
    /**
     * The ZoomListener is given this view's handler, through which it sends the zoom messages
     * handled below.
     */
    public void setZoomControls(ZoomControls zoomControls) {
        zoomListener = new ZoomListener(zoomLevelsManager, this.handler, zoomControls, false); 
    }
    
    public void setSlideNumber(TextView slideNumber) {
        this.slideNumber = slideNumber;
        if (FeatureHelper.hasColorOfPageNumberByHTC())
            this.slideNumber.setTextColor(Color.LTGRAY);
        else 
            this.slideNumber.setTextColor(Color.DKGRAY);
    }

    /**
     * Fades in over 500 ms only if the label is not already shown.
     */
    public void showSlideNumber() {
        if (!slideNumber.isShown())
            fadeSlideNumber(View.VISIBLE, 0.0f, 1.0f);
    }
        
    /**
     * Fades out only when the label is currently VISIBLE.
     */
    public void hideSlideNumber() {
        if (slideNumber.getVisibility() != View.GONE &&
            slideNumber.getVisibility() != View.INVISIBLE)
            fadeSlideNumber(View.GONE, 1.0f, 0.0f);
    }
    
    /**
     * The target visibility is set as soon as the animation starts; the alpha animation supplies
     * the 500 ms transition.
     */
    private void fadeSlideNumber(int visibility, float startAlpha, float endAlpha) {
        AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
        anim.setDuration(500);
        this.slideNumber.startAnimation(anim);
        this.slideNumber.setVisibility(visibility);
    }

    public void setParentContext(Quickpoint context) {
        this.context = context;
    }

    public ZoomListener getZoomListener() {
        return zoomListener;
    }
    
    /**
     * Runs on the UI thread. Code 11 shows the zoom control and 18 redraws. Codes 9 and 10 reset
     * the scroll, show the spinner and run zoomListener.zoomProcessing unless a multitouch stop is
     * awaited. Code 32 redraws so the next draw dismisses the spinner, and 48 only shows the
     * dialog; other codes are ignored.
     */
    Handler handler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 11)
                zoomListener.showZoomControl(true);
            else if (msg.what == 18)
                invalidate();
            else if (msg.what == 9 || msg.what == 10) {
                adapter.setScrollX(0);
                adapter.setScrollY(0);
                context.startShowingProgressDialog();
                if (!context.isWaitingMultiTouchStop())
                    zoomListener.zoomProcessing(msg);
                invalidate();
                spinnerCanBeCancelled = true;
            }
            else if (msg.what == 32) {
                spinnerCanBeCancelled = true;
                invalidate();
            }
            else if (msg.what == 48) {
                QuickpointView.this.context.startShowingProgressDialog();
            }
        };
    };

    /**
     * Overridden so that callers of getHandler, ZoomListener included, reach this message handler
     * instead of the one View normally returns.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setInitFirstRepaint() {
        firstRepaint = true;
    }

    /**
     * Each Zoomable getter reports 1 until the adapter is usable.
     */
    @Override
    public float getMaximumZoom() {
        return adapterUnusable() ? 1 : zoomLevelsManager.getMaximumZoom();
    }

    @Override
    public float getMinimumZoom() {
        return adapterUnusable() ? 1 : zoomLevelsManager.getMinimumZoom();
    }

    @Override
    public float getZoom() {
        return adapterUnusable() ? 1 : zoomLevelsManager.getZoomScale();
    }

    /**
     * Preview applies the free zoom without touching controls, spinner or redraw; setFreeZoom also
     * sets the plus/minus buttons for the nearest level, shows the spinner and redraws, and the
     * next draw dismisses the spinner.
     */
    @Override
    public void setPreviewZoom(float zoom) {
        zoomLevelsManager.setFreeZoom(zoom);
        zoomLevelsManager.zoom();
    }

    @Override
    public void setFreeZoom(float zoom) {
        zoomLevelsManager.setFreeZoom(zoom);
        zoomListener.hideUnUsablePlusMinus(zoomLevelsManager.nearestZoom(zoom));
        context.startShowingProgressDialog();
        zoomLevelsManager.zoom();
        invalidate();
        spinnerCanBeCancelled = true;
    }
}
