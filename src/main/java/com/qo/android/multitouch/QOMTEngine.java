/*
 * Contract for a pluggable touch engine: set up with a context and zoom target, attach a listener,
 * feed events, stop.
 */
package com.qo.android.multitouch;

import android.content.Context;
import android.view.MotionEvent;

import com.qo.android.quickcommon.zoom.Zoomable;

public interface QOMTEngine
{
	public void initEngine(Context _context, Zoomable _zoomable);

  public void setListener(TouchEventListener _listener);
  
  public void stop();
  
  public boolean onTouchEvent(MotionEvent event);
}
