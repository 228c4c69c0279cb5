/*
 * Applies one upward baseline shift to both measuring and drawing, so the line's metrics match the
 * painted text.
 */
package com.qo.android.spans;

import android.text.TextPaint;

/**
 * Raises the text by half its ascent.
 */
public class QOSuperscriptSpan extends QOAbstractSpan
{

    private static final long serialVersionUID = 7823451192L;

    @Override
    public void updateDrawState(TextPaint tp)
    {
        // ascent() is negative, so an ascent of -20 subtracts 10 from baselineShift.
        tp.baselineShift += (int) (tp.ascent() / 2);
    }

    @Override
    public void updateMeasureState(TextPaint tp)
    {
        tp.baselineShift += (int) (tp.ascent() / 2);
    }
}
