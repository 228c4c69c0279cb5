/*
 * Draws header chrome with four paints built once in init: a background fill, a border stroke, a
 * selection fill and an anti-aliased, left-aligned label paint. Subclasses implement drawHeader
 * and reach the paints through the getters, and the label paint takes its text size from the
 * owning control's zoom-scaled font height.
 */
package com.qo.android.quicksheet;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Class covers header view 
 */
public abstract class QSHeaderView 
{
    protected QSHeaderControl headerControl;
    protected Paint backgroundHeaderPaint;
    protected Paint borderHeaderPaint;
    protected Paint selectedHeaderPaint;
    protected Paint labelHeaderPaint;

    /**
     * ARGB colours, all with full alpha.
     */
    public static final int BACKGROUND_HEADER_COLOR = 0xffe4eaf2;
    public static final int BORDER_HEADER_COLOR = 0xff000000;
    public static final int SELECTED_HEADER_COLOR = 0xfff4c975;
    public static final int LABEL_HEADER_COLOR = 0xff000000;

    public QSHeaderView(QSHeaderControl headerControl)
    {
        this.headerControl = headerControl;
        init();
    }

    public void init()
    {
        backgroundHeaderPaint = new Paint();
        backgroundHeaderPaint.setAntiAlias(false);
        backgroundHeaderPaint.setStyle(Paint.Style.FILL);
        backgroundHeaderPaint.setColor(BACKGROUND_HEADER_COLOR);

        borderHeaderPaint = new Paint();
        borderHeaderPaint.setAntiAlias(false);
        borderHeaderPaint.setStyle(Paint.Style.STROKE);
        borderHeaderPaint.setColor(BORDER_HEADER_COLOR);

        selectedHeaderPaint = new Paint();
        selectedHeaderPaint.setAntiAlias(false);
        selectedHeaderPaint.setStyle(Paint.Style.FILL);
        selectedHeaderPaint.setColor(SELECTED_HEADER_COLOR);

        labelHeaderPaint = new Paint();
        labelHeaderPaint.setAntiAlias(true);
        labelHeaderPaint.setColor(LABEL_HEADER_COLOR);
        labelHeaderPaint.setTextAlign(Paint.Align.LEFT);
    }

    public abstract void drawHeader(Canvas canvas);

    /**
     * Fills the dx by dy rectangle at the origin and draws only its top and bottom edges.
     */
    public void drawHeadersCorner(Canvas canvas, int dx, int dy)
    {
        canvas.drawRect(0, 0, dx, dy, getBackgroundHeaderPaint());
        canvas.drawLine(0, 0, dx, 0, getBorderHeaderPaint());
        canvas.drawLine(0, dy, dx, dy, getBorderHeaderPaint());
    }

    public void onZoom()
    { 
        labelHeaderPaint.setTextSize(headerControl.getHeaderLabelFontHeight());
     }
    
    protected Paint getBackgroundHeaderPaint()
    {
        return backgroundHeaderPaint;
    }

    protected Paint getBorderHeaderPaint()
    {
        return borderHeaderPaint;
    }

    protected Paint getSelectedHeaderPaint()
    {
        return selectedHeaderPaint;
    }

    /**
     * Resets the text size on every call, so labels follow the current zoom even when onZoom has
     * not run since the zoom changed.
     */
    protected Paint getLabelHeaderPaint()
    {        
        labelHeaderPaint.setTextSize(headerControl.getHeaderLabelFontHeight());
        return labelHeaderPaint;
    }   
}
