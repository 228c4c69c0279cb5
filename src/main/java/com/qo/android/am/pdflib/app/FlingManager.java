package com.qo.android.am.pdflib.app;

import android.widget.Scroller;

/**
 * Drives a scroll or fling by reposting itself on the view until the Scroller finishes. Positions
 * start at 0, so each step's movement is the difference from the last one.
 */
public class FlingManager implements Runnable {
	
	private RenderView rv;
	private Scroller scroller;
	private boolean aborted;
	private int lastX;
	private int lastY;

	public FlingManager(RenderView rv) {
		this.rv = rv;
		scroller = new Scroller(rv.getContext());
	}
	
	@Override
	public void run() {
		if (!aborted) {
			if (scroller.computeScrollOffset()) {
				int scrollX = scroller.getCurrX();
				int scrollY = scroller.getCurrY();
	            // Passes the movement since the last frame, negated: a scroller going from 0 to 10
	            // gives -10.
	            rv.scrollDelta(lastX - scrollX, lastY - scrollY, false);
	            lastX = scrollX;
	            lastY = scrollY;
	            rv.post(this);
			} else {
				// Runs once when the animation ends.
				rv.syncVisiblePage();
			}
		}
	}
	
	public void start(int velocityX, int velocityY) {
		stop();
		lastX = lastY = 0;
        aborted = false;
        // Unbounded limits leave the end of the fling to velocity and friction only.
        scroller.fling(lastX, lastY, velocityX, velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        rv.post(this);
	}
	
	public void start(int dx, int dy, int durationMs) {
		stop();
		lastX = lastY = 0;
        aborted = false;
        scroller.startScroll(lastX, lastY, dx, dy, durationMs);
        rv.post(this);
	}
	
	public void stop() {
		// The flag also stops a run that was already dequeued before removeCallbacks.
		aborted = true;
		rv.removeCallbacks(this);
		scroller.abortAnimation();
	}
}
