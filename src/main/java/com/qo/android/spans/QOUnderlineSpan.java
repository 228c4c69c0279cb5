package com.qo.android.spans;

import android.text.TextPaint;

/**
 * Underlined text. The type keeps the document's underline kind (the w:u value) so it can be
 * written back; it is drawn as a single line.
 */
public class QOUnderlineSpan extends QOAbstractSpan
{

    private static final long serialVersionUID = 7823451191L;

    private String type;

    @Override
    public void updateDrawState(TextPaint tp)
    {
        tp.setUnderlineText(true);
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }
}
