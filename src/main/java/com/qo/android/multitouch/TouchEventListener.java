/*
 * Tracks a two-finger gesture and turns it into a zoom callback. onMultiTouchEvent records the
 * finger distance on its first call, keeps the latest pair of MOVE events, and when either finger
 * goes up or is cancelled it measures the end distance and calls sendMultiTouchEvent. That method
 * reports either a scale to the PDF listener or a whole number of zoom steps to the ZoomListener.
 * Both are posted through the bound view and dropped when no view is bound. setMultitouchStarted
 * also keeps multitouchReadyToStop true for 200 ms after a gesture ends.
 */
package com.qo.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

import com.qo.android.quickcommon.zoom.ZoomListener;
import com.qo.logger.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TouchEventListener
{
  private float			startDistance;
  private MotionEvent	endFirstFinger;
  private MotionEvent	endSecondFinger;
  private boolean		multitouchStarted;
  /**
   * Volatile because the timer thread clears it while other threads read it.
   */
  private volatile boolean	multitouchReadyToStop;
  private Timer		stopTimer;
  private View		bindedView;
  private ZoomListener	zoomListener;

  private QOMultitouchGestureDetector.OnMultitouchGestureListener	pdfListener;

  public TouchEventListener(View bindedView, ZoomListener zoomListener)
  {
    this.bindedView = bindedView;
    this.zoomListener = zoomListener;
  }

  public void onSingleTouchEvent(MotionEvent event)
  {
    Log.debug("onSingleTouchEvent event  " + event.toString());
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
    {
      if (isMultitouchStarted())
      {
        // When the last finger lifts, the same event stands in for both fingers so the gesture can
        // be closed.
        onMultiTouchEvent(event, event);
      }
    }
  }

  public void onMultiTouchEvent(MotionEvent ev0, MotionEvent ev1)
  {
	Log.debug("onMultiTouchEvent ev0 " + ev0.toString() + " ev1 " + ev1.toString());

    /*
     * The starting point
     */
    if (!isMultitouchStarted())
    {
      setMultitouchStarted(true);
      // find the start distance
      float dx = ev0.getX() - ev1.getX();
      float dy = ev0.getY() - ev1.getY();
      startDistance = (float) Math.hypot(dx, dy);
      Log.debug("startDistance " + startDistance);
    }

    /*
     * The ending point
     */
    else
    {
      // Only MOVE pairs are kept as end fingers, so the distance is measured from the last
      // position before the lift.
      if (ev0.getAction() == MotionEvent.ACTION_MOVE && ev1.getAction() == MotionEvent.ACTION_MOVE)
      {
        endFirstFinger = ev0;
        endSecondFinger = ev1;
      }

      if (ev0.getAction() == MotionEvent.ACTION_UP || 
    		  ev0.getAction() == MotionEvent.ACTION_CANCEL || 
    		  ev1.getAction() == MotionEvent.ACTION_UP || 
    		  ev1.getAction() == MotionEvent.ACTION_CANCEL)
      {
	  	// Needs end fingers from an earlier MOVE pair or from setMTEndFingers.
	  	makeMultitouch();
	    setMultitouchStarted(false);
      }
    }

  }

  private void makeMultitouch()
  {
    float endDistance = 0.0F;
    endDistance = (float) Math.hypot(endFirstFinger.getX() - endSecondFinger.getX(), endFirstFinger.getY()
        - endSecondFinger.getY());
    Log.debug("endDistance " + endDistance);
    Log.debug("startDistance " + startDistance);

    sendMultiTouchEvent(endDistance, startDistance);
  }

  public void sendMultiTouchEvent(float endDistance, float startDistance)
  {
    Log.debug("sendMultiTouchEvent " + endDistance);
    Log.debug("startDistance " + startDistance);

    int zoomSteps = 0;

    // Determine the direction (zoom in or out) and the number of steps
    if (startDistance > endDistance)
    {
      float distanceForChangingZoom = startDistance / endDistance + 0.5f;
      zoomSteps = 1 - (int) (distanceForChangingZoom);
    }
    else
    {
      float distanceForChangingZoom = endDistance / startDistance + 0.5f;
      zoomSteps = (int) (distanceForChangingZoom) - 1;
    }

    if (pdfListener != null)
    {
      Log.debug("pdfListener =" + pdfListener);
      // An UP or CANCEL end event is replaced with synthetic MOVE events built from pointer 0 of
      // the first and pointer 1 of the second.
      if (endFirstFinger.getAction() != MotionEvent.ACTION_MOVE)
      {
        endFirstFinger = MotionEvent.obtain(100, 100, MotionEvent.ACTION_MOVE, endFirstFinger.getX(0), endFirstFinger.getY(0), 0);
        endSecondFinger = MotionEvent.obtain(100, 100, MotionEvent.ACTION_MOVE, endSecondFinger.getX(1), endSecondFinger.getY(1), 0);
      }

      // The scale is the distance ratio plus 0.5: start 100 and end 120 sends 1.7.
      dispatchPdfZoomMultitouchEvent(endDistance / startDistance + 0.5f);
    }
    else if (zoomSteps != 0) dispatchZoomMultitouchEvent(zoomSteps);
  }

  public void setMultitouchStarted(boolean multitouchStarted)
  {
    this.multitouchStarted = multitouchStarted;
    // Timer creation, cancellation and the ready flag are guarded by this lock, which the timer
    // task also takes.
    synchronized (this)
    {
      if (stopTimer != null)
      {
        stopTimer.cancel();
        stopTimer = null;
      }
      if (multitouchStarted) this.multitouchReadyToStop = true;
      else
      {
        final Timer t = new Timer();
        stopTimer = t;
        t.schedule(new TimerTask()
        {
          public void run()
          {
            synchronized (TouchEventListener.this)
            {
              // A newer call may have replaced or cleared stopTimer; this check stops a stale
              // timer from clearing the flag for a later gesture.
              if (stopTimer == t)
              {
                multitouchReadyToStop = false;
                stopTimer = null;
              }
            }
            // Cancelling after the single run ends the timer's background thread.
            t.cancel();
          }
        }, 200);
      }
    }
  }

  public boolean isMultitouchStarted()
  {
    return multitouchStarted;
  }

  public void dispatchZoomMultitouchEvent(final int zoomSteps)
  {
    if (bindedView != null && zoomListener != null) bindedView.post(new Runnable()
    {
      public void run()
      {
        zoomListener.dispatchMultiTouchEvent(zoomSteps);
      }
    });
  }

  public void dispatchPdfZoomMultitouchEvent(final float scale)
  {
    if (bindedView != null && pdfListener != null) bindedView.post(new Runnable()
    {
      public void run()
      {
    	  Log.debug("pdf onZoom scale=" + scale);
        // endFirstFinger and endSecondFinger are read when the runnable runs on the view's thread,
        // not when it is posted.
        pdfListener.onZoom(endFirstFinger, endSecondFinger, scale);
      }
    });
  }

  public void setPdfListener(QOMultitouchGestureDetector.OnMultitouchGestureListener pdfListener)
  {
    this.pdfListener = pdfListener;
  }

  public void setBindedView(View bindedView)
  {
	  Log.debug("set view="+bindedView);
    this.bindedView = bindedView;
  }

  public void setMTEndFingers(MotionEvent ev0, MotionEvent ev1)
  {
    this.endFirstFinger = ev0;
    this.endSecondFinger = ev1;
  }

  public View getBindedView()
  {
    return bindedView;
  }

  public boolean isMultitouchReadyToStop()
  {
    return multitouchReadyToStop;
  }

  public ZoomListener getZoomListener()
  {
    return zoomListener;
  }
}
