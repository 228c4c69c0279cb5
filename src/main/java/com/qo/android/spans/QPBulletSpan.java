/*
 * Draws a list bullet in the leading margin of the first line of each paragraph. If a bullet text
 * is given, that text is drawn at a size derived from the bullet size and the span's font size.
 * Otherwise BulletSpan's own dot is drawn. The paint's color and size are changed for the drawing
 * and then restored.
 */
package com.qo.android.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.BulletSpan;

import java.io.Serializable;

/**
 * 
 * Provides visual represntation of drawing bullets in a list.
 */
public class QPBulletSpan extends BulletSpan implements Serializable,QOCommonSpanInterface
{
    private int _gapWidth;
    private int _bulletColor;
    private int _bulletSize;
    private int _bulletOffset;
    private int _fontSize;
    private String spanText = null;

    public QPBulletSpan()
    {
        super();
    }
    public QPBulletSpan(int gapWidth)
    {
        super(gapWidth);
        _gapWidth = gapWidth;
    }
    public QPBulletSpan(int gapWidth, int color)
    {
        super(gapWidth,color);
        _gapWidth = gapWidth;
        _bulletColor = color;
    }
    
    /**
     * @param gapWidth
     * @param color
     * @param bulletSize
     */
    public QPBulletSpan(int gapWidth, int color, int bulletSize)
    {
        super(gapWidth,color);
        _gapWidth = gapWidth;
        _bulletSize = bulletSize;
        _bulletColor = color;
    }
    
    public QPBulletSpan(int gapWidth, int color, String text, int bulletSize) {
        super(gapWidth, color);
        _gapWidth = gapWidth;
        _bulletSize = bulletSize;
        _bulletColor = color;
        spanText = text;
    }
    
    /**
     * use for list bullets
     * @param gapWidth
     * @param color
     * @param text
     * @param bulletSize
     * @param bulletOffset
     * @param symbolOffset
     * @param fontsize
     */
    public QPBulletSpan(int gapWidth, int color, String text, int bulletSize, int bulletOffset, int symbolOffset,
            int fontsize)
    {
        // The gap given to BulletSpan, which determines the margin reserved before the text, is
        // the larger of the two offsets plus gapWidth. For example, offsets 10 and 24 with a gap
        // of 8 pass 32.
        super((bulletOffset > symbolOffset ? bulletOffset : symbolOffset) + gapWidth, color);
        _gapWidth = gapWidth;
        _bulletSize = bulletSize;
        _bulletColor = color;
        spanText = text;
        _bulletOffset = bulletOffset;
        _fontSize = fontsize;
    }
    
    public QPBulletSpan(int gapWidth, String text, int bulletSize) {
        super(gapWidth);
        spanText = text;
        _gapWidth = gapWidth;
        _bulletSize = bulletSize;
    }

    /**
     * Scale and fit settings are ignored; the bullet keeps the sizes given to its constructor.
     */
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
        if (spanText == null) {
            super.drawLeadingMargin(c, p, x, dir, top, baseline, bottom, text, start, end, first, l);
            return;
        }
        float oldTextSize = p.getTextSize();
        int oldColor = p.getColor();
        p.setColor(_bulletColor);
        // This is the span's own font size, not the paint's previous size; the paint's own size
        // is restored afterwards. Constructors other than the seven-argument one leave it at 0.
        float prevTextSize = _fontSize;
        // The bullet size is scaled against a divisor of 70, or 110 once it exceeds 120. For
        // example, size 100 with font 14 gives 1400 / 70 = 20, and size 140 with font 22 gives
        // 3080 / 110 = 28.
        float div = 70f;
        if (_bulletSize > 120) {
            div = 110f;
        }
        p.setTextSize((_bulletSize * prevTextSize)/div);
        
        //Shift the bullet for paragraphs that are not left aligned
        int bulletOff = 0, bulletLine = 0, bulletAddOffset = 0;
        // A positive offset is moved 5 pixels left; an offset of zero or less leaves the bullet at
        // x = 0.
        if(_bulletOffset > 0) {
        	bulletOff = _bulletOffset - 5 ;
        }
        bulletLine = getLineNumber(l, baseline);
        // For paragraphs that are not normally aligned, the bullet follows the line's left edge,
        // less twice the gap width.
        if(l.getParagraphAlignment(bulletLine) != Layout.Alignment.ALIGN_NORMAL) {
        	bulletAddOffset = (int) l.getLineLeft(bulletLine) - (_gapWidth * 2);
        }
        // Large bullets above 150 are lowered by half the font size; others are lowered by 2
        // pixels below the baseline.
        c.drawText(spanText, bulletOff + bulletAddOffset, baseline + (_bulletSize > 150 ? (_fontSize/2) : 2) , p);
        p.setTextSize(oldTextSize);
        p.setColor(oldColor);
    }
    
    /**
     * Finds the layout line whose baseline equals the given one, or -1 if none matches.
     */
    private int getLineNumber(Layout l, int baseline) {
        for(int i = 0; i < l.getLineCount(); i++) {
            if(baseline == l.getLineBaseline(i)) {
                return i;
            }
        }
        return -1;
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
