/*
 * Draws a text bullet, such as a symbol, in the leading margin of each paragraph's first line. The
 * drawing uses the span's own color, font size and offset, and the paint's previous color and size
 * are restored afterwards. Scale and fit settings are ignored.
 */
package com.qo.android.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.BulletSpan;

import java.io.Serializable;

public class QPBulletSpanX extends BulletSpan implements Serializable,QOCommonSpanInterface
{
    private int gapWidth;
    private int bulletColor;
    private int bulletSize;
    private int bulletOffset;
    private int fontSize;
    private String spanText = null;


    /**
     * The gap width alone is passed to BulletSpan for the reserved margin; the bullet offset only
     * moves where the text is drawn.
     */
    public QPBulletSpanX(int gapWidth, int color, String text, int bulletSize, int bulletOffset, int fontSize) {
        super(gapWidth,color);
        this.gapWidth = gapWidth;
        this.bulletSize = bulletSize;
        bulletColor = color;
        spanText = text;
        this.bulletOffset = bulletOffset;
        this.fontSize = fontSize;
    }    
    

    @Override
    public void setOrientationScale(float orientationScale) 
    {
        
    }
    
    @Override
    public void setScale(float scale) 
    {    
    }
    
    @Override
    public void setWidth2Fit(int width2Fit) {
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top,
            int baseline, int bottom, CharSequence text, int start, int end,
            boolean first, Layout l) {
        // Draws nothing on empty paragraphs or on lines after a paragraph's first.
        if ((start == end) || ( ! first)) {
            return;
        }
        int oldColor = p.getColor();
        float oldTextSize = p.getTextSize();
        p.setColor(bulletColor);
        // The paint is restored afterwards to its size and color before drawing.
        float prevTextSize = fontSize;
        // The bullet size is treated as a percentage of the font size. For example, size 100 with
        // font 14 gives 14, and size 200 gives 28.
        float div = 100;        
        p.setTextSize((bulletSize * prevTextSize / div));
        // The bullet is drawn at the bullet offset with no alignment shift. It is lowered by half
        // the font size when the bullet size exceeds 150, otherwise by 2 pixels.
        c.drawText(spanText, bulletOffset, baseline + (bulletSize > 150 ? (fontSize/2) : 2) , p);
        p.setTextSize(oldTextSize);
        p.setColor(oldColor);
    }
    
    @Override
    public int getLeadingMargin(boolean isFirstLine)
    {
        return super.getLeadingMargin(isFirstLine);
    }
    
    public Class getSpanClass()
    {
        return null;
    }
    
    public Object Clone()
    {
        return null;
    }
    
    /**
     * Always returns false, so this span never compares equal to another span.
     */
    public boolean isEqual(QOCommonSpanInterface _other)
    {
        return false;
    }

}
