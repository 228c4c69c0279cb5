/*
 * Zoom bar that shows itself on request and hides again on a timer. show(true) makes it visible
 * and posts the hide runnable to the view's queue, so it disappears HIDE_DELAY milliseconds later
 * unless show is called again.
 */
package com.qo.android.am.pdflib.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.qo.android.base.ResourceHelper;

/**
 * The zoom bar over the page. Shown, it hides itself again after a few seconds.
 */
public class Toolbar extends LinearLayout {
    /**
     * Milliseconds, as postDelayed expects.
     */
    private static final int HIDE_DELAY = 3000;

    ZoomControls zoomControls;

    private final Runnable hide = new Runnable() {
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public Toolbar(Context c, AttributeSet a) {
        super(c, a);
        LayoutInflater.from(c).inflate(ResourceHelper.getLayoutId("cer_toolbar"), this, true);
        zoomControls = (ZoomControls) findViewById(ResourceHelper.getViewId("cer_zoom_controls"));
    }

    void show(boolean visible) {
        // Clears any pending hide first, so each show restarts the full delay and an explicit hide
        // is not followed by a stale callback.
        removeCallbacks(hide);
        if (visible) {
            setVisibility(View.VISIBLE);
            postDelayed(hide, HIDE_DELAY);
        } else {
            setVisibility(View.GONE);
        }
    }
}
