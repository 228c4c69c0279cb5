/*
 * Sets the text size of the covered text to a base size times a scale factor that can be changed
 * later with setScale.
 */
package com.qo.android.spans;

import android.text.TextPaint;

public class QORelativeSizeSpan extends QOAbstractSpan
{

    private static final long serialVersionUID = 2352457571L;
    private float             actualSize;
    private float             scale;

    /**
     * For example, an actual size of 12 with a scale of 1.5 gives a drawn text size of 18.
     */
    public QORelativeSizeSpan(float _actualSize, float _scale)
    {
        actualSize = _actualSize;
        scale = _scale;
    }

    @Override
    public void setScale(float newScale)
    {
        scale = newScale;
    }

    public float getScale()
    {
        return scale;
    }

    /**
     * Returns the scale, the same value as getScale, not the base size.
     */
    public float getSizeChange()
    {
        return scale;
    }

    public float getSize()
    {
        return actualSize;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        ds.setSubpixelText(true);
        ds.setTextSize(actualSize * scale);
    }

    @Override
    public void updateMeasureState(TextPaint ds)
    {
        ds.setSubpixelText(true);
        ds.setTextSize(actualSize * scale);
    }
}
