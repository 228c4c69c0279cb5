package com.qo.android.multitouch.google;

import android.content.Context;

/**
 * The platform's scale gesture detector, with a listener that receives this class, as
 * MultiTouchEngine expects.
 */
public class ScaleGestureDetector extends android.view.ScaleGestureDetector
{
    public interface OnScaleGestureListener
    {
        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    public ScaleGestureDetector(Context context, final OnScaleGestureListener listener)
    {
        // The platform calls back with this detector, so each cast is to this class.
        super(context, new android.view.ScaleGestureDetector.OnScaleGestureListener()
        {
            public boolean onScale(android.view.ScaleGestureDetector detector)
            {
                return listener.onScale((ScaleGestureDetector) detector);
            }

            public boolean onScaleBegin(android.view.ScaleGestureDetector detector)
            {
                return listener.onScaleBegin((ScaleGestureDetector) detector);
            }

            public void onScaleEnd(android.view.ScaleGestureDetector detector)
            {
                listener.onScaleEnd((ScaleGestureDetector) detector);
            }
        });
    }
}
