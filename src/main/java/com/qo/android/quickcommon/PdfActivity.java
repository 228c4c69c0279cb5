package com.qo.android.quickcommon;

import android.app.Activity;
import android.view.MotionEvent;

import com.qo.android.multitouch.TouchEventListener;

/**
 * Base of the PDF viewer. QOMultitouchGestureDetector hands it its internal listener, and the
 * platform's single and multi-touch callbacks are passed on to that listener.
 */
public abstract class PdfActivity extends Activity
{
    private TouchEventListener touchEventListener;

    public void setTouchEventListener(TouchEventListener listener)
    {
        touchEventListener = listener;
    }

    /**
     * Both events go to the listener as they are; nothing happens before a listener is set.
     */
    public void onMultiTouchEvent(MotionEvent firstEvent, MotionEvent secondEvent)
    {
        if (touchEventListener != null)
        {
            touchEventListener.onMultiTouchEvent(firstEvent, secondEvent);
        }
    }

    public void onSingleTouchEvent(MotionEvent event)
    {
        if (touchEventListener != null)
        {
            touchEventListener.onSingleTouchEvent(event);
        }
    }
}
