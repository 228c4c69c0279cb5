package com.qo.android.quickpoint.painter;

import android.graphics.Canvas;

/**
 * Generic interface for painting particular shapes.
 * 
 */
public interface Painter<T>
{
    /**
     * Draws one shape onto the canvas in its current coordinate space.
     */
    void draw(T shape, Canvas canvas);
}
