package com.qo.android.multitouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A two-finger spread on the PDF view, as RenderView passes it to its QOMultitouchGestureDetector.
 */
@RunWith(RobolectricTestRunner.class)
public class PinchZoomTest
{
    private float lastZoom;

    @Test
    public void spreadingTwoFingersZoomsTheViewByTheSpreadRatio()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        QOMultitouchGestureDetector detector = new QOMultitouchGestureDetector(activity,
                new QOMultitouchGestureDetector.OnMultitouchGestureListener()
                {
                    public boolean onZoom(MotionEvent first, MotionEvent second, float zoom)
                    {
                        lastZoom = zoom;
                        return true;
                    }
                });
        detector.setBindedView(view);

        assertFalse(detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200)));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        // The gesture starts once the span has moved past the slop: from here on it counts from
        // 300 px at zoom 1.
        assertTrue(detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 300)));
        assertTrue(detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 450)));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 450));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1.5f, lastZoom, 0.001f);
        assertFalse(detector.onTouchEvent(event(MotionEvent.ACTION_UP, 450)));
    }

    /** Two fingers on one line, span apart, centred at x = 400. */
    private static MotionEvent event(int action, float span)
    {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 400 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 400;
        }
        int count = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP ? 1 : 2;
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
