package com.qo.android.spans;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.style.LineHeightSpan;

import com.qo.android.utils.QOSpannableStringBuilder;

/**
 * Implementation of paragraph span class.<br/>
 * Paragraph span supports linespacing and several spacing attributes.
 */
public class QOParagraphSpan extends QOAbstractSpan implements LineHeightSpan
{

    private static final long serialVersionUID = 342623461L;
    private boolean           inTable          = false;
    private int               before;                                                          //Space before a paragraph
    private int               after;                                                           //Space after a paragraph
    private int               between;                                                         //Line spacing
    private int               multiline;                                                       //Line spacing mode, see constants
    private float             scale;                                                           //Scale required to fit page
    private boolean           isSpacingInPercent;
    private boolean           isBeforeInPercent;
    private boolean           isAfterInPercent;
    private boolean           isFirstParagraph;
    private boolean           isLastParagraph;
    private int               fontSize;
    /**Multiline value 'must use QP', use 1/100 = % to compute exact height of line**/
    public static final int   USE_QP           = 100;
    /**Multiline value 'must use QPX', use 1/10 = % to compute exact height of line**/
    public static final int   USE_QPX          = 200;

    /**Divider for line spacing given in percent**/
    private static final int BETWEEN_PERSENT_DIVIDER = 10;
    
    /**Divider for line spacing given in points**/
    private static final int BETWEEN_POINT_DIVIDER = 100;

    /**
     * Creates a new paragraph span with attributes specified.
     * @param _before   space before.
     * @param _after    space after. It is not applied after the last paragraph.
     * @param _between  Line spacing.
     * @param _multiline Line spacing interpretation: USE_QP, USE_QPX or another value for plain spacing
     * @param _scale    Scale of spacings.
     */
    public QOParagraphSpan(int _before, int _after, int _between, int _multiline, float _scale)
    {
        before = _before;
        after = _after;
        between = _between;
        multiline = _multiline;
        scale = _scale;
    }

    /**
     * Creates a new paragraph span with attributes specified.
     * @param _before   space before.
     * @param _after    space after. It is not applied after the last paragraph.
     * @param _between  Line spacing.
     * @param _multiline Line spacing interpretation: USE_QP, USE_QPX or another value for plain spacing
     * @param _scale    Scale of spacings.
     * @param _fontsize size of paragraph font size
     */
    public QOParagraphSpan(int _before, int _after, int _between, int _multiline, float _scale, int _fontsize)
    {
        before = _before;
        after = _after;
        between = _between;
        multiline = _multiline;
        scale = _scale;
        fontSize = _fontsize;
    }

    /**
     * Copies only the five spacing fields; the percent flags, first/last paragraph flags and
     * fontSize start at their defaults.
     */
    public QOParagraphSpan(QOParagraphSpan p)
    {
        before = p.before;
        after = p.after;
        between = p.between;
        multiline = p.multiline;
        scale = p.scale;
    }

    @Override
    public void setScale(float _scale)
    {
        scale = _scale;
    }

    public void setSpacingInPercent(boolean isSpacingInPercent)
    {
        this.isSpacingInPercent = isSpacingInPercent;
    }

    public void setBeforeInPercent(boolean isBeforeInPercent)
    {
        this.isBeforeInPercent = isBeforeInPercent;
    }
    public void setAfterInPercent(boolean isAfterInPercent)
    {
        this.isAfterInPercent = isAfterInPercent;
    }
    public void setFirstParagraph(boolean isFirstParagraph)
    {
        this.isFirstParagraph = isFirstParagraph;
    }
    public void setLastParagraph(boolean isLastPAragraph)
    {
        isLastParagraph = isLastPAragraph;
    }

    /**
     * Changes fm in place for each line. Line spacing is applied first, then space after, then
     * space before. All three use origHeight, the font height before any change.
     */
    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm)
    {

        // Captured before any metric is changed, so every later step scales against the unmodified
        // font height.
        int origHeight = fm.bottom - fm.top;
        int temp_between = between;

        // Plain spacing: multiline is neither USE_QP nor USE_QPX.
        if (multiline != USE_QP && multiline != USE_QPX)
        {
            /*
             * QuickPoint implementation
             */
            if (multiline > 0)
            {
                // The divisor is 100 * 24 / 10 = 240, so between 240 keeps the height and 480
                // doubles it (origHeight 30 gives 60). The bottom stays fixed and the top moves,
                // so this can also shrink the line.
                int newHeight = (Math.abs(temp_between) * origHeight) / (BETWEEN_POINT_DIVIDER * 24/10);

                //Calculate descent so as to obey baseline
                //TODO: Might want to check for ascent for bigger fonts, going -1 from baseline 
                fm.top = fm.bottom - newHeight;
                fm.ascent = fm.top;
            }
            else
            {
                // For multiline <= 0, a negative between may shrink the line, while a positive one
                // only ever grows it.
                int newHeight = (Math.abs(between) * origHeight) / (BETWEEN_POINT_DIVIDER * 24/10);

                if (between < 0)
                {
                    // Keeps the gaps between top and ascent and between bottom and descent, so the
                    // glyph box keeps its margins inside the resized line. For top -30 and ascent
                    // -25, deltaA is 5.
                    int deltaA = Math.abs(fm.top) - Math.abs(fm.ascent);
                    int deltaD = Math.abs(fm.bottom) - Math.abs(fm.descent);
                    fm.top = fm.bottom - newHeight;
                    fm.ascent = fm.top + deltaA;
                    fm.descent = fm.bottom - deltaD;
                }
                else if (newHeight > origHeight)
                {
                    // The extra height goes below the baseline only; top and ascent stay
                    // unchanged.
                    fm.bottom += newHeight - origHeight;
                    fm.descent += newHeight - origHeight;
                }
            }
        }
        else
        {
            if (multiline == USE_QP)
            {
                /*
                 * Calculate exact height using specified between:
                 * a negative value moves the top relative to the bottom,
                 * a positive value scales all metrics in percent.
                 */
                if (between >= 0)
                {
                    temp_between = (temp_between * origHeight) / 100;
                }
                else
                {
                    // Negative values are divided by 8, so -80 puts the top 10 units above the
                    // bottom. Integer division truncates toward zero, so -7 gives 0.
                    temp_between = temp_between / 8;
                }
                if (between < 0)
                {
                    // delta is top minus ascent, so the ascent keeps the same distance from the
                    // moved top.
                    int delta = fm.top - fm.ascent;
                    fm.top = fm.bottom + temp_between;
                    fm.ascent = fm.top - delta;
                }
                else
                {
                    // A positive between is a percentage applied to every metric. For 150, bottom
                    // 8 becomes 12 and top -30 becomes -45.
                    int tempBottom = (fm.bottom * between) / 100;
                    int tempAscent = (fm.ascent * between) / 100;
                    int tempTop = (fm.top * between) / 100;
                    int tempDescent = (fm.descent * between) / 100;
                    fm.bottom += tempBottom - fm.bottom;
                    fm.descent += tempDescent - fm.descent;
                    fm.ascent += tempAscent - fm.ascent;
                    fm.top += tempTop - fm.top;
                }
            }
            else if (multiline == USE_QPX)
            {
                int tempBetween = between;
                int tempAscent = fm.ascent;
                int tempBottom = fm.bottom;
                int tempTop = fm.top;
                int tempDescent = fm.descent;
                if (isSpacingInPercent)
                {
                    // Percent mode divides by 10, so between 15 with origHeight 20 gives 30.
                    tempBetween = (between * origHeight) / BETWEEN_PERSENT_DIVIDER;
                }
                else
                {
                    tempBetween = tempBetween / BETWEEN_POINT_DIVIDER;
                }
                // A between of 0 leaves the font metrics untouched.
                if (between != 0)
                {
                    int newHeight = origHeight + tempBetween;
                    if (between < 0)
                    {
                        // For negative spacing the raw between, not tempBetween, sets the top
                        // above the bottom, and the ascent is pinned to the top.
                        fm.top = fm.bottom + between;
                        fm.ascent = fm.top;
                    }
                    else if (newHeight > origHeight)
                    {
                        if (isSpacingInPercent)
                        {
                            // Scales each metric by between / 10 with integer division. For
                            // between 15, bottom 8 becomes 12.
                            tempBottom = (between * tempBottom) / BETWEEN_PERSENT_DIVIDER;
                            tempAscent = (between * tempAscent) / BETWEEN_PERSENT_DIVIDER;
                            tempTop = (between * tempTop) / BETWEEN_PERSENT_DIVIDER;
                            tempDescent = (between * tempDescent) / BETWEEN_PERSENT_DIVIDER;
                        }
                        else
                        {
                            // Needs tempBottom - tempAscent to be nonzero. The top is then set so
                            // the line height from top to bottom equals between.
                            int mul = between / (tempBottom - tempAscent);
                            tempBottom = mul * tempBottom / 100;
                            tempAscent = mul * tempAscent / 100;
                            tempTop = tempBottom - between;
                            tempDescent = mul * tempDescent / 100;
                        }
                        fm.bottom += tempBottom - fm.bottom;
                        fm.descent += tempDescent - fm.descent;
                        fm.ascent += tempAscent - fm.ascent;
                        fm.top += tempTop - fm.top;
                    }
                    else
                    {
                        fm.top = fm.bottom - tempBetween;
                        fm.ascent = fm.top;
                    }
                }
            }
        }

        // Any text that is neither builder type leaves spanEnd at -1, so no space after is added.
        int spanEnd = -1;
        if (text instanceof QOSpannableStringBuilder)
        {
            QOSpannableStringBuilder sb = (QOSpannableStringBuilder) text;
            spanEnd = sb.getSpanEnd(this);

        }
        else if (text instanceof SpannableStringBuilder)
        {
            SpannableStringBuilder sb = (SpannableStringBuilder) text;
            spanEnd = sb.getSpanEnd(this);
        }
        
        // The line reaches or passes the span end, so it is the paragraph's last line. The last
        // paragraph never gets space after.
        if (spanEnd != -1 && end >= spanEnd && !isLastParagraph)
        {
            if (multiline == USE_QP)
            {

                // A negative value is subtracted, so -10 adds 10 below the line. A positive value
                // is a percentage of origHeight: 50 with height 30 adds 15.
                if (after < 0)
                {
                    fm.bottom -= after;
                    fm.descent -= after;
                }
                else
                {
                    int delta = after * origHeight / 100;
                    fm.bottom += delta;
                    fm.descent += delta;
                }
            }
            else
            {
                // Add to bottom and descent to simulate spacing after
                fm.bottom += after * scale;
                fm.descent += after * scale;
            }
        }

        // Space before is added only on the first line of the span
        if (v == spanstartv && !isFirstParagraph)
        {
            if (multiline == USE_QP)
            {
                // A negative value raises the top by its magnitude. A positive value is a
                // percentage of origHeight.
                if (before < 0)
                {
                    fm.top += before;
                    fm.ascent += before;
                }
                else
                {
                    int delta = before * origHeight / 100;
                    fm.top -= delta;
                    fm.ascent -= delta;
                }
            }
            else
            {
                // Add to top and ascent to simulate space before
                fm.top -= before * scale;
                fm.ascent -= before * scale;
            }
        }
    }

    /**
     * Get the space before the paragraph.
     * 
     * @return space.
     */
    public int getSpaceBefore()
    {
        return before;
    }

    /**
     * Set the space before.
     */
    public void setSpaceBefore(int before)
    {
        this.before = before;
    }

    /**
     * Get the space after the paragraph.
     *
     * @return space.
     */
    public int getSpaceAfter()
    {
        return after;
    }

    /**
     * Get the line spacing.
     *
     * @return spacing.
     */
    public int getSpaceBetween()
    {
        return between;
    }

    /**
     * Get the way the line spacing is computed.
     *
     * @return USE_QP, USE_QPX or another value for plain spacing.
     */
    public int getMultLine()
    {
        return multiline;
    }

    public void setInTable()
    {
        inTable = true;
    }
}
