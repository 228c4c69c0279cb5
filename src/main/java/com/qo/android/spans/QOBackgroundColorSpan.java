/*
 * Paints a fixed background colour behind its text and carries a selection flag that callers can
 * set and read.
 */
package com.qo.android.spans;

import android.text.TextPaint;

public class QOBackgroundColorSpan extends QOAbstractSpan
{
	/** SerialVersionUID */
	private static final long serialVersionUID = 227455341L;
  	
	int m_BackgroundColor;
	boolean m_Selection = false;
	
	public QOBackgroundColorSpan(int _BackgroundColor)
	{
		m_BackgroundColor = _BackgroundColor;
	}
	
	public QOBackgroundColorSpan()
	{
		this(0);
	}
	
	public int getBackgroundColor()
	{
		return m_BackgroundColor;
	}
	
	public void setSelection(boolean sel){
	    m_Selection = sel;
	}
	
	public boolean getSelection(){
	    return m_Selection;
	}
	
	@Override
	public void updateDrawState(TextPaint tp)
	{
		// The colour goes straight into bgColor of the shared paint; the no-argument constructor's
		// 0 is fully transparent in ARGB.
		tp.bgColor = m_BackgroundColor;
	}
}
