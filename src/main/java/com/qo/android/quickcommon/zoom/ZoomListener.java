/*
 * Connects a ZoomControls widget, raw touch events and a Handler to a ZoomLevelsManager. Button
 * clicks and multitouch steps post message 9 (in) or 10 (out) after a short delay, with the signed
 * step in arg1. zoomProcessing turns such a message into a level change, refreshes the buttons,
 * calls zoom() and restarts the hide timer. Message 11 is posted by the show path and removed on
 * each new touch. Hiding runs through a java.util.Timer whose task calls startTaskHidingZoom, and
 * a polling thread waits for scrolling to end before posting message 11.
 */
package com.qo.android.quickcommon.zoom;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.ZoomControls;

import com.qo.android.utils.FeatureHelper;
import com.qo.logger.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Listener class for all zoom events
 *
 */
public class ZoomListener {

    private static final int ZOOM_SHOW_DELAY = 3000; // 3 sec
    private static final int TIME_BEFORE_SHOWING_ZOOM = 0; // immediately
    
    // minimum number of pixels to trigger a pan gesture
    private static final int MIN_NUMBER_OF_PIXELS_TO_SHOW_ZOOM = 10;

    /**
     * This is replaced on every restart because a cancelled java.util.Timer cannot schedule again.
     * It is null after endZoomTimer, until startHideZoomTimer or showZoomControl creates a new
     * one.
     */
    private Timer hideZoomTimer = new Timer(); // used to hide zoom control

    /**
     * Position of the last ACTION_DOWN; moves are measured from here, not from the previous move.
     */
    private float mLastDownX, mLastDownY;
    boolean previousWasMove = false;

    /**
     * Starts as a thread that was never started, so the first isAlive check in ACTION_UP is false
     * without needing a null check.
     */
    Thread showZoomAfterPanningThread = new Thread();

    /**
     * When true, ACTION_UP casts the manager to ZoomLevelsGestureManager, so the manager must be
     * of that type.
     */
    private boolean enabledMultiTouch = false;
    private final ZoomLevelsManager zoomLevelsManager;

    private Handler handler;

    private ZoomControls zoomControl;

    private final View.OnClickListener inListener;
    private final View.OnClickListener outListener;

    /**
     * @param _pageControl
     * @param _handler
     * @param _zoomControl
     */
    public ZoomListener(ZoomLevelsManager _pageControl, Handler _handler, ZoomControls _zoomControl, boolean _enabledMultiTouch) {
        zoomLevelsManager = _pageControl;
        handler = _handler;
        enabledMultiTouch = _enabledMultiTouch;
        zoomControl = _zoomControl;

        inListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A free zoom is first replaced by its nearest table level, so canZoomIn compares
                // a real index rather than FREE_ZOOM. This also clears any fit scale before the
                // delayed message arrives.
                if (zoomLevelsManager.getCurrentZoomLevel() == ZoomLevelsManager.FREE_ZOOM) {
                    zoomLevelsManager.setCurrentZoomLevel(zoomLevelsManager.nearestZoom(zoomLevelsManager.freeZoom));
                }
                if (zoomLevelsManager.canZoomIn()) {
                    onZoomButtonPressed(9, 1);
                }
            }
        };

        outListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (zoomLevelsManager.getCurrentZoomLevel() == ZoomLevelsManager.FREE_ZOOM) {
                    zoomLevelsManager.setCurrentZoomLevel(zoomLevelsManager.nearestZoom(zoomLevelsManager.freeZoom));
                }
                if (zoomLevelsManager.canZoomOut()) {
                    onZoomButtonPressed(10, -1);
                }
            }
        };


        // The control starts hidden, with each button's enabled state matching the starting level.
        zoomControl.hide();
        //set listeners for both buttons
        zoomControl.setOnZoomInClickListener(inListener);
        zoomControl.setOnZoomOutClickListener(outListener);

        hideUnUsablePlusMinus(zoomLevelsManager.getCurrentZoomLevel());
    }

    /**
     * Cancels zoom timer
     */
    public void endZoomTimer() {
        if (hideZoomTimer != null) {
            hideZoomTimer.cancel();
        }
        hideZoomTimer = null;
    }

    /**
     * Schedules a zoom in by one level
     */
    public void onZoomIn() {
        if (hideZoomTimer != null) {
            hideZoomTimer.cancel();
        }
        zoomLevelsManager.updateView();

        Message m = new Message();
        m.what = 9;
        m.arg1 = 1;

        // Uses a 400 ms delay and does no canZoomIn check; zoomProcessing does that check when
        // message 9 arrives.
        handler.sendMessageDelayed(m, 400);
    }

    private void onZoomButtonPressed(int whatPressed, int by) {
        // Cancelling the pending hide keeps the control up while the zoom is queued;
        // zoomProcessing starts a new hide timer afterwards.
        if (hideZoomTimer != null) {
            hideZoomTimer.cancel();
        }
        Log.debug("onZoomButtonPressed " + by + " whatPressed " + whatPressed);

        zoomLevelsManager.updateView();

        Message m = new Message();
        m.what = whatPressed;
        m.arg1 = by;

        // The Handler returns false when the message could not be queued, and that result is only
        // logged.
        boolean sendMessageDelayed = handler.sendMessageDelayed(m, 200);

        Log.debug("onZoomButtonPressed end " + m + " sendMessageDelayed " + sendMessageDelayed);
    }

    /**
     * Show/hide zoom control
     * 
     * @param show
     */
    public void showZoomControl(boolean show) {
        if (zoomControl != null) {

            if (show) { // show the zoom control

                // when the zoom control is shown at the start of panning,
                // it is hidden by the timer set up on touch release
                if (!FeatureHelper.hasZoomAtStartOfPanning()) {
                    startHideZoomTimer(); // set up the timer
                }
                else {
                    // A fresh timer with nothing scheduled means nothing hides the control until
                    // ACTION_UP starts the hide timer.
                    if (hideZoomTimer != null) {
                        hideZoomTimer.cancel();
                    }
                    hideZoomTimer = new Timer();
                }

                if (!zoomControl.isShown()) {
                    zoomControl.show();
                    // The page number is made visible only when the control newly appears, but it
                    // is made invisible on every hide request.
                    zoomLevelsManager.setVisibilityOfPageNumber(View.VISIBLE);
                    zoomControl.setFocusableInTouchMode(true);
                    zoomControl.bringToFront();
                }
            }
            else { // hide the zoom control
                if (zoomControl.isShown()) {
                    zoomControl.setFocusableInTouchMode(false);
                    zoomControl.hide();
                }
                zoomLevelsManager.setVisibilityOfPageNumber(View.INVISIBLE);
            }
        }
    }

    /**
     * Start hiding timer
     */
    public void startHideZoomTimer() {

        if (hideZoomTimer != null) {
            hideZoomTimer.cancel();
        }

        hideZoomTimer = new Timer();

        hideZoomTimer.schedule(new TimerTask() {

            // This runs on the Timer's background thread, not the Handler's thread, so
            // startTaskHidingZoom is called from there.
            public void run() {
                if(zoomLevelsManager != null) {
                    zoomLevelsManager.startTaskHidingZoom();
                }
            }
        }, ZOOM_SHOW_DELAY);
    }

    /**
     * Start showing zoom control
     */
    public void startShowZoomTimer() {

        Message m = new Message();

        m.what = 11;

        // A delay of 0 still queues the message, so a following ACTION_DOWN can remove it before
        // it runs.
        handler.sendMessageDelayed(m, TIME_BEFORE_SHOWING_ZOOM);
    }

    /**
     * Called in Message handler to process zoom
     * 
     * @param msg - zoom event
     */
    public void zoomProcessing(Message msg) {
        try {
            if (zoomLevelsManager != null) {
                // Only codes 9 and 10 change the level; any other code, such as 11, still
                // refreshes the buttons, calls zoom() and restarts the hide timer.
                if (msg.what == 9) {
                    if (zoomLevelsManager.getCurrentZoomLevel() == ZoomLevelsManager.FREE_ZOOM) {
                        zoomLevelsManager.setCurrentZoomLevel(zoomLevelsManager.nearestZoom(zoomLevelsManager.freeZoom));
                    }
                    if (zoomLevelsManager.canZoomIn()) {
                        // arg1 carries the signed step, so a message 9 with arg1 2 moves up two
                        // levels, clamped by incZoomLevel.
                        zoomLevelsManager.incZoomLevel(msg.arg1);
                    }
                }
                else if (msg.what == 10) {
                    if (zoomLevelsManager.getCurrentZoomLevel() == ZoomLevelsManager.FREE_ZOOM) {
                        zoomLevelsManager.setCurrentZoomLevel(zoomLevelsManager.nearestZoom(zoomLevelsManager.freeZoom));
                    }
                    if (zoomLevelsManager.canZoomOut()) {
                        zoomLevelsManager.incZoomLevel(msg.arg1);
                    }
                }

                hideUnUsablePlusMinus(zoomLevelsManager.getCurrentZoomLevel());
                zoomLevelsManager.zoom();

                startHideZoomTimer(); // use the timer

            }
        }
        catch (Throwable t) {
            // Any Throwable, including errors, is logged and swallowed, so it does not escape into
            // the Handler.
            Log.log("Exception in zoom: " + t);
        }

    }

    /**
     * Hide + or - button in Zoom control if final zoom level is reached
     * 
     * @param currentZoomLevel
     */
    public void hideUnUsablePlusMinus(int currentZoomLevel) {
        Log.log("hide unusable plus minus. czl=" + currentZoomLevel);
        Log.log("hide unusable plus minus. zls=" + zoomLevelsManager.getZoomLevelsSize());

        // In free zoom the passed level is replaced by the nearest table level, because FREE_ZOOM
        // is not an index.
        if (zoomLevelsManager.getCurrentZoomLevel() == ZoomLevelsManager.FREE_ZOOM) {

            currentZoomLevel = zoomLevelsManager.nearestZoom(zoomLevelsManager.freeZoom);
        }

        // a fit scale is set: enable buttons by its position among the levels
        if (zoomLevelsManager.fitZoomScale != zoomLevelsManager.NO_FIT_SCALE) {

            final int levelsCount = zoomLevelsManager.zoomLevels.length;

            // A fit exactly on the first or last level falls to the last branch and enables both
            // buttons. The passed level is not used in this fit-scale branch.
            if (zoomLevelsManager.fitZoomScale < zoomLevelsManager.zoomLevels[0]) {
                zoomControl.setIsZoomOutEnabled(false);
                zoomControl.setIsZoomInEnabled(true);
            }
            else if (zoomLevelsManager.fitZoomScale > zoomLevelsManager.zoomLevels[levelsCount - 1]) {
                zoomControl.setIsZoomOutEnabled(true);
                zoomControl.setIsZoomInEnabled(false);
            }
            else {
                zoomControl.setIsZoomOutEnabled(true);
                zoomControl.setIsZoomInEnabled(true);
            }
        }
        else {
            // Example with three levels: index 2 disables zoom in, index 0 disables zoom out, and
            // index 1 enables both.
            if (currentZoomLevel == zoomLevelsManager.getZoomLevelsSize() - 1) {
                zoomControl.setIsZoomInEnabled(false);
            }
            else {
                zoomControl.setIsZoomInEnabled(true);
            }

            if (currentZoomLevel == 0) {
                zoomControl.setIsZoomOutEnabled(false);
            }
            else {
                zoomControl.setIsZoomOutEnabled(true);
            }
        }
    }

    /**
     * Handles a touch event for the zoom control
     * 
     * @param ev
     * @param mScroller
     */
    public boolean dispatchTouchEvent(MotionEvent ev, final Scroller mScroller) {
        final float eventX = ev.getX();
        final float eventY = ev.getY();
        // The control sees every event first, and the method returns false at the end, so the
        // event is never consumed here.
        zoomControl.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // A new touch removes any queued message 11.
                handler.removeMessages(11);

                if (FeatureHelper.hasZoomAtStartOfPanning()) {
                    showZoomControl(true);
                }

                previousWasMove = false;

                mLastDownX = eventX;
                mLastDownY = eventY;
                break;
            case MotionEvent.ACTION_MOVE:
                // get the direction of panning:
                final int deltaX = (int) Math.abs(mLastDownX - eventX);
                final int deltaY = (int) Math.abs(mLastDownY - eventY);

                final int maxDelta = Math.max(deltaX, deltaY);
                if (maxDelta > MIN_NUMBER_OF_PIXELS_TO_SHOW_ZOOM) {
                    previousWasMove = true;
                }

                break;
            case MotionEvent.ACTION_UP:
                // multitouch: set current zoom scale from the vertical touch position
                if (enabledMultiTouch) {
                    View rootView = zoomControl.getRootView();
                    float measuredHeight = rootView.getMeasuredHeight();
                    // The vertical position becomes a fraction of the root view's height, 0 at the
                    // top: y 300 of 1200 gives 0.25, which setCurrentZoomScale maps onto its zoom
                    // range.
                    float newZoom = eventY / measuredHeight;
                    ((ZoomLevelsGestureManager) zoomLevelsManager).setCurrentZoomScale(newZoom);
                }

                // when shown at the start of panning, the zoom control
                // is not shown again at the end of panning:
                if (FeatureHelper.hasZoomAtStartOfPanning()) {
                    startHideZoomTimer(); // set up the timer only
                }
                else {
                    // show the zoom control only if there wasn't a move event
                    if (!previousWasMove) {
                        // A tap without a pan queues message 11 at once.
                        startShowZoomTimer();
                    }

                    // show the zoom control once the panning is complete:
                    if (FeatureHelper.hasZoomAtEndOfPanning()
                        // we try to schedule a zoom event only if the thread is not
                        // already running
                        && !showZoomAfterPanningThread.isAlive()) {
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                // Polls every 100 ms until the scroller reports finished, ignoring
                                // an interrupted sleep and continuing to poll. It then posts
                                // message 11 from this thread.
                                while (!mScroller.isFinished()) {
                                    try {
                                        Thread.sleep(100);
                                    }
                                    catch (InterruptedException e) {
                                    }
                                }
                                startShowZoomTimer();
                            }
                        };
                        showZoomAfterPanningThread = t;
                        t.start();

                    }
                }

                previousWasMove = false;
                break;
        }

        return false;
    }

    /**
     * Dispatch multitouch events
     * 
     * @param by - zoom level difference
     */
    public void dispatchMultiTouchEvent(int by) {
        Log.debug("dispatchMultiTouchEvent " + by);

        // Zoom in is checked against the nearest table level when in free zoom. Zoom out checks
        // the raw current index, which is above 0 in free zoom (FREE_ZOOM is 100), so the message
        // is posted and canZoomOut in zoomProcessing decides.
        if (by > 0) {
            int level = zoomLevelsManager.getCurrentZoomLevel();
            if (level == ZoomLevelsManager.FREE_ZOOM) {
                level = zoomLevelsManager.nearestZoom(zoomLevelsManager.freeZoom);
            }
            if (level < zoomLevelsManager.getZoomLevelsSize() - 1) {
                onZoomButtonPressed(9, by);
            }
        }
        else if (zoomLevelsManager.getCurrentZoomLevel() > 0) {
            onZoomButtonPressed(10, by);
        }
    }

    /**
     * @return true if zoom control is shown.
     * @see android.view.View#isShown()
     */
    public boolean isZoomShown() {
        // isShown is true only when the control and all of its ancestors are visible.
        return zoomControl.isShown();
    }

}
