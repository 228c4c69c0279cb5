/*
 * Connects a multitouch engine to a PDF zoom callback. When the device reports multitouch, the
 * constructor picks either a do-nothing engine (adding window flags) or the engine loaded by
 * MultiTouchHelper. It wraps the caller's listener in a TouchEventListener, registers that with a
 * PdfActivity host, and hands both the listener and the inner PDFZoomable to the engine.
 * onTouchEvent forwards each event to the engine and binds the render view on first use, since the
 * listener posts zoom callbacks through that view. PDFZoomable turns the engine's zoom values into
 * synthetic finger events and a scale for the caller's onZoom.
 */
package com.qo.android.multitouch;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.PdfActivity;
import com.qo.android.quickcommon.zoom.Zoomable;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.VersionHelper;
import com.qo.logger.Log;

public class QOMultitouchGestureDetector
{
	private TouchEventListener	internalListener;
	private Context				context;
	private QOMTEngine			QOMTEngine;
	private View				view;

	public QOMultitouchGestureDetector(Context context, OnMultitouchGestureListener listener)
	{
		this.context = context;
		Log.debug("QOMultitouchGestureDetector context=" + context.toString() + " listener=" + listener.toString());
    VersionHelper.init(context);
    if (FeatureHelper.hasMultiTouch())
    {
      try
      {
        if (FeatureHelper.hasMultiTouchByDellFbw())
        {
          QOMTEngine = new QOMTEngine()
          {
            public void initEngine(Context _context, Zoomable _zoomable)
            {}
            
            public void setListener(TouchEventListener _listener)
            {}
            
            public void stop()
            {}
            
            public boolean onTouchEvent(MotionEvent event)
            {
              return false;
            }
          };
          ((Activity)context).getWindow().addFlags(0x00280000);
        }
        else
        {
          QOMTEngine = MultiTouchHelper.getEngine();
        }
        
        // Built with no view and no ZoomListener, so the step-based zoom path never fires here and
        // only the PDF listener path can.
        internalListener = new TouchEventListener(null, null);
        internalListener.setPdfListener(listener);
        
        if (context instanceof PdfActivity)
        {
          ((PdfActivity) context).setTouchEventListener(internalListener);
        }
        
        QOMTEngine.setListener(internalListener);
        // pdfZoomable is a field initializer, so it already exists here even though it is declared
        // further down.
        QOMTEngine.initEngine(context, pdfZoomable);
      }
      catch (IllegalAccessException e)
      {
        Log.error("initMT: ", e);
      }
      catch (InstantiationException e)
      {
        Log.error("initMT: ", e);
      }
      catch (ClassNotFoundException e)
      {
        Log.error("initMT: ", e);
      }
      Log.debug("initMTZoom called, listener=" + listener.toString());
    }
  }

	@Deprecated
  public QOMultitouchGestureDetector(OnMultitouchGestureListener listener)
	{}

	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// a new gesture: its pinch scales the level shown now
			pdfZoomable.zoomScale = 1;
		}
		// The engine sees the event before the view lookup below, so on the very first event the
		// listener may still have no bound view to post through.
		if (QOMTEngine != null) QOMTEngine.onTouchEvent(event);
		if (internalListener == null)
		{
			return false;
		}
		if (view == null)
		{
			// Assumes the context is an Activity that contains a view with this resource name.
			view = ((Activity) context).findViewById(ResourceHelper.getViewId("cer_render_view"));
			internalListener.setBindedView(view);
		}
    // Reports whether a pinch is in progress, so the caller can treat the event as part of a
    // multitouch gesture.
    return internalListener.isMultitouchStarted();
  }

	public void onStop()
	{
    if (QOMTEngine != null) QOMTEngine.stop();
	}

	public void setBindedView(View _view)
	{
		view = _view;
		internalListener.setBindedView(view);
	}

	private PDFZoomable	pdfZoomable	= new PDFZoomable();

	public class PDFZoomable implements Zoomable
	{
		// zoomScale is used for both preview and free zoom
		private float	zoomScale	= 1;

		/**
		 * MultiTouchEngine clamps each computed zoom into the range from getMinimumZoom to this
		 * maximum, here 0.5 to 4.
		 */
		public float getMaximumZoom()
		{
			return 4;
		}

		public float getMinimumZoom()
		{
			return 0.5f;
		}

		public float getZoom()
		{
			return zoomScale;
		}

		public void setFreeZoom(float zoom)
		{
			// Preview and free zoom take the same path, so the PDF listener cannot tell a live
			// pinch from its final value.
			zoomScale = zoom;
			setPdfZoom(zoom);
		}

		public void setPreviewZoom(float zoom)
		{
			zoomScale = zoom;
			setPdfZoom(zoom);
		}

		private void setPdfZoom(float zoom)
		{
			// Builds two synthetic pointer positions whose spread grows with zoom: for zoom 2 they
			// sit at (1,1) and (20,20).
			MotionEvent ev0 = MotionEvent.obtain(100, 100, MotionEvent.ACTION_MOVE, 1, 1, 0);

			MotionEvent ev1 = MotionEvent.obtain(100, 100, MotionEvent.ACTION_MOVE, 10 * zoom, 10 * zoom, 0);
			
			// The end fingers must be set before dispatch, because the posted callback reads them
			// when it runs.
			internalListener.setMTEndFingers(ev0, ev1);
			internalListener.dispatchPdfZoomMultitouchEvent(zoom);
		}
	}

	public interface OnMultitouchGestureListener
	{
		public boolean onZoom(MotionEvent first, MotionEvent second, float zoom);
	}
}
