/*
 * Gives its text a fixed ARGB colour by overwriting the paint colour when the text is drawn.
 */
package com.qo.android.spans;

import android.text.TextPaint;

public class QOForegroundColorSpan extends QOAbstractSpan
{
	/** serialVersionUID */
    private static final long serialVersionUID = 165466664L;
    
    private int m_ForegroundColor;
    
    /**
     * A colour of 0 has zero alpha, so text under this default span is invisible.
     */
    public QOForegroundColorSpan()
    {
        this(0);
    }
    
    /**
     * @param foregroundColor
     */
    public QOForegroundColorSpan(int foregroundColor)
    {
        m_ForegroundColor = foregroundColor;
    }
    
    @Override
    public void updateDrawState(TextPaint tp)
    {
        tp.setColor(m_ForegroundColor);
    }
    
    public int getForegroundColor()
    {
        return m_ForegroundColor;
    }
}
