/*
 * Draws the covered text struck through by turning on the paint's strike-through flag.
 */
package com.qo.android.spans;

import android.text.TextPaint;

public class QOStrikethroughSpan extends QOAbstractSpan
{

    private static final long serialVersionUID = 5324563451L;

    @Override
    public void updateDrawState(TextPaint tp)
    {
        tp.setStrikeThruText(true);
    }
}
