/*
 * Drives a Zoomable from a ScaleGestureDetector. setListener and initEngine must both run before
 * onTouchEvent, which uses the listener and the detector. At scale begin the engine records the
 * span and current zoom. Each scale step sets a preview zoom in proportion to the span, clamped to
 * the Zoomable's limits. Scale end commits a free zoom if the value changed, and begin and end
 * switch the listener's multitouch state.
 */
package com.qo.android.multitouch.google;

import android.content.Context;
import android.view.MotionEvent;

import com.qo.android.multitouch.QOMTEngine;
import com.qo.android.multitouch.TouchEventListener;
import com.qo.android.quickcommon.zoom.Zoomable;
import com.qo.logger.Log;

public class MultiTouchEngine implements QOMTEngine
{
	private ScaleGestureDetector	sgd;
	private Zoomable				zoomable;
	private float					initialSpan;
	private float					initialZoom;
	private TouchEventListener		listener;
	private Context					context;

	public void initEngine(Context _context, Zoomable _zoomable)
	{
		Log.debug("GEP MT init");
		context = _context;
		zoomable = _zoomable;

		sgd = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener()
		{

			public boolean onScale(ScaleGestureDetector detector)
			{
				float newZoom = prepareZoomScale(detector);
				// Skips changes under 2 percent of the new zoom: from 1.0, a new value of 1.01
				// gives about 0.0099 and is ignored.
				if (Math.abs((zoomable.getZoom() - newZoom) / newZoom) < 0.02)
				{
					return true;
				}
				zoomable.setPreviewZoom(newZoom);
				// Needs the listener's bound view to be set.
				listener.getBindedView().invalidate();
				Log.debug("zoom onScale " + newZoom);
				return true;
			}

			public boolean onScaleBegin(ScaleGestureDetector detector)
			{
				// The span is captured before prepareZoomScale, so the first preview is the
				// starting zoom, clamped to the limits.
				initialSpan = detector.getCurrentSpan();
				initialZoom = zoomable.getZoom();
				float newZoom = prepareZoomScale(detector);
				zoomable.setPreviewZoom(newZoom);
				listener.setMultitouchStarted(true);
				Log.debug("zoomable onScaleBegin " + zoomable.getZoom());
				return true;
			}

			public void onScaleEnd(ScaleGestureDetector detector)
			{
				listener.setMultitouchStarted(false);
				float newZoom = prepareZoomScale(detector);
				// Only commits when the final zoom differs from the starting zoom by at least
				// 0.0001.
				if (!(Math.abs(initialZoom - newZoom) < 0.0001f))
				{
					zoomable.setFreeZoom(newZoom);
				}
				Log.debug("zoom onScaleEnd " + newZoom);
			}
		});
	}

	public void setListener(TouchEventListener _listener)
	{
		listener = _listener;
	}

	public void stop()
	{}

	public boolean onTouchEvent(MotionEvent event)
	{
		// Both end fingers are set to the raw event so the listener always holds the latest event
		// for its callbacks.
		listener.setMTEndFingers(event, event);
		sgd.onTouchEvent(event);
		return sgd.isInProgress();
	}

	private float prepareZoomScale(ScaleGestureDetector detector)
	{
		// Scales the starting zoom by the span ratio: initial span 200, current 300 and starting
		// zoom 1 give 1.5. A span ratio giving 5 is capped at 4.
		float zoom = detector.getCurrentSpan() / initialSpan * initialZoom;
		float newZoom = zoom;
		float maxZoom = zoomable.getMaximumZoom();
		float minZoom = zoomable.getMinimumZoom();
		if (newZoom > maxZoom)
		{
			// If we are outside the boundaries we want to zoom back down to max
			newZoom = maxZoom;
		}
		if (newZoom <= minZoom)
		{
			// If we are outside the boundaries we want to zoom back to min
			newZoom = minZoom;
		}
		return newZoom;
	}
}
