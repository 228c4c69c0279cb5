package com.qo.android.spans;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Bold and/or italic text. The style is added to the paint's typeface; what the typeface
 * lacks is faked (fake bold, skewed text).
 */
public class QOStyleSpan extends QOAbstractSpan
{

    private static final long serialVersionUID = 7823451190L;

    private int style;

    /**
     * @param style Typeface.BOLD, ITALIC or BOLD_ITALIC
     */
    public QOStyleSpan(int style)
    {
        this.style = style;
    }

    public int getStyle()
    {
        return style;
    }

    @Override
    public void updateDrawState(TextPaint tp)
    {
        apply(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp)
    {
        apply(tp);
    }

    private void apply(Paint paint)
    {
        Typeface old = paint.getTypeface();
        int want = style | ((old == null) ? Typeface.NORMAL : old.getStyle());
        Typeface tf = (old == null) ? Typeface.defaultFromStyle(want) : Typeface.create(old, want);
        // Whatever style the typeface itself lacks is simulated.
        int fake = want & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}
