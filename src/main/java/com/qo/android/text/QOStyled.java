package com.qo.android.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.text.style.ReplacementSpan;

import com.qo.android.quickword.QWDrawUtils;
import com.qo.android.spans.QOBackgroundColorSpan;
import com.qo.android.utils.QOSpannableStringBuilder;

import java.util.ArrayList;

/**
 * A class that processes styled text.
 */
public class QOStyled {
    /**
     * Processes a run of text that has no span transitions in it.
     *
     * @param c         the canvas on which the text is drawn; null when measuring
     * @param text      the text to render
     * @param start     the index at which to begin drawing (inclusive)
     * @param end       the end of the text to draw (exclusive)
     * @param dir       {@link Layout#DIR_LEFT_TO_RIGHT}
     *                  if the run is left to right
     *                  or{@link Layout#DIR_RIGHT_TO_LEFT}
     *                  if the run is right to left
     * @param x         the left position of the text
     * @param y         the baseline of the text
     * @param fm        {@link Paint.FontMetricsInt}; can be null.
     * @param origPaint the main paint for drawing
     * @param reverse   true if the line is rtl
     * @return the width of the run
     */
    private float each(Canvas c,
                       Spanned text, int start, int end,
                       int dir, boolean reverse,
                       float x, int top, int y, int bottom,
                       Paint.FontMetricsInt fm, TextPaint origPaint,
                       TextPaint workPaint, boolean needwid, int loWidth, boolean render, boolean lastline,
                       ArrayList<Integer> wsPosition, boolean hasRS) {
        // Stays 0 unless a width is asked for or a replacement span reports its size.
        float ret = 0;

        boolean havewid = false;

        // The caller splits runs at span transitions, so every span returned here covers the whole
        // run.
        CharacterStyle[] spans = text.getSpans(start, end,
                CharacterStyle.class);

        // If several replacement spans overlap the run, the last one in the array is used.
        ReplacementSpan replacement = null;
        // Clear the background and baseline shift on the base paint so values set by a previous
        // run's spans don't leak into this one.
        origPaint.bgColor = 0;
        origPaint.baselineShift = 0;
        // Spans change only workPaint; origPaint stays the base for the next run.
        workPaint.set(origPaint);
        if (spans.length > 0) {
            CharacterStyle span;
            for (int i = 0; i < spans.length; i++) {
                span = spans[i];
                if (span instanceof ReplacementSpan) {
                    replacement = (ReplacementSpan) span;
                } else {
                    span.updateDrawState(workPaint);
                }
            }
        }

        if (replacement == null) {
            CharSequence tmp;
            int tmpstart, tmpend;

            // Reversed copy rebased to 0, e.g. start 5, end 9 gives tmpstart 0, tmpend 4.
            if (reverse) {
                tmp = TextUtils.getReverse(text, start, end);
                tmpstart = 0;
                tmpend = end - start;
            } else {
                tmp = text;
                tmpstart = start;
                tmpend = end;
            }

            // Metrics of the styled paint; foreach keeps the extremes over all runs.
            if (fm != null) {
                workPaint.getFontMetricsInt(fm);
            }

            if (c != null) {
                if (needwid && !havewid) {
                    ret = workPaint.measureText(tmp, tmpstart, tmpend);
                }

                // Runs on the last line, and lines holding a replacement span, are drawn directly
                // and not justified. Other lines are buffered word by word and drawn together.
                if (lastline || hasRS) {
                    float shift = workPaint.measureText(tmp, tmpstart, tmpend);
                    applyHighlights(c, workPaint, x, shift, top, bottom);
                    c.drawText(tmp, tmpstart, tmpend, x,
                            y + workPaint.baselineShift, workPaint);
                } else {
                    // collect the words of the line; once the whole line is collected,
                    // draw it justified by spreading the free width over the spaces
                    calcWhiteSpaceSize(tmp, tmpstart, tmpend, workPaint, wsPosition);
                    // render is true only for the final run of the line, so the buffered words are
                    // drawn once the whole line is collected.
                    if (render) {
                        int dataLen = crStore.size();
                        float wsLength = 0;
                        // Free width is split evenly over the spaces using integer division.
                        // Example: loWidth 300, lineLen 239, 3 spaces gives 61 / 3 = 20 per gap.
                        // With a single word no extra spacing is added.
                        if (dataLen > 1) {
                            wsLength = (loWidth - lineLen) / ((wsPosition.size() > 0) ? wsPosition.size() : 1);
                        }
                        // Justified words are placed from 0, not from x.
                        float drawX = 0;
                        // -1 marks the first word, which has no gap before it to fill.
                        float prevx = -1;
                        TextPaint pt;
                        // Reset here so calcWhiteSpaceSize starts the next line's total from zero.
                        lineLen = 0;
                        int positionInLine = 0;
                        int wsIndex = 0;
                        for (int i = 0; i < dataLen; i++) {
                            CharSequence crSequence = crStore.get(i);
                            pt = paintStore.get(i);
                            float shift = pt.measureText(crSequence, 0, crSequence.length());
                            applyHighlights(c, pt, drawX, shift, top, bottom);
                            c.drawText(crSequence, 0, crSequence.length(), drawX, y + pt.baselineShift, pt);
                            // Paint the gap between the previous word's end (prevx) and this
                            // word's start with this word's background colour. The +1 closes a
                            // seam left by int truncation.
                            if (prevx != -1 && crSequence instanceof QOSpannableStringBuilder) {
                                QOBackgroundColorSpan[] backcolorspans = ((QOSpannableStringBuilder) crSequence).getSpans(0, crSequence.length(), QOBackgroundColorSpan.class);
                                if (backcolorspans.length != 0) {
                                    int bgColor = backcolorspans[0].getBackgroundColor();
                                    QWDrawUtils.drawRectangle((int) prevx, top, ((int) (drawX - prevx)) + 1, (bottom - top), c, pt, bgColor);
                                }
                            }
                            drawX += shift;
                            prevx = drawX;
                            if (!lastline) {
                                positionInLine += crSequence.length();
                                // Matches buffered words to space offsets. For "ab cd", wsPosition
                                // is [2]; after "ab" the count is 2, a gap is added, and the count
                                // moves past the space to 3.
                                if ((wsIndex < wsPosition.size()) && positionInLine == wsPosition.get(wsIndex)) {
                                    wsIndex++;
                                    drawX += wsLength;
                                    positionInLine++;
                                }
                            }
                        }
                        // The buffers are instance state shared across calls, so only one line may
                        // be collected at a time.
                        crStore.clear();
                        paintStore.clear();
                    }
                }
            } else if (needwid && !havewid) {
                ret = workPaint.measureText(tmp, tmpstart, tmpend);
            }
        } else {
            // The replacement span measures and draws the whole run itself; the underlying text is
            // not drawn.
            ret = replacement.getSize(workPaint, text, start, end, fm);

            if (c != null) {
                replacement.draw(c, text, start, end, x, top, y, bottom,
                        workPaint);
            }
        }
        return ret;
    }

    /**
     * Fills the run's box with bgColor, then restores colour and style so the paint still draws
     * the text as styled.
     */
    private void applyHighlights(Canvas c, TextPaint pt, float x, float shift, float top, float bottom) {
        if (pt.bgColor != 0) {
            int c0 = pt.getColor();
            Paint.Style s = pt.getStyle();
            pt.setColor(pt.bgColor);
            pt.setStyle(Paint.Style.FILL);
            c.drawRect(x, top, x + shift, bottom, pt);
            pt.setStyle(s);
            pt.setColor(c0);
        }
    }

    /**
     * Words and paints buffered for the current justified line, plus their total width without
     * spaces.
     */
    private ArrayList<CharSequence> crStore = new ArrayList<CharSequence>();
    private ArrayList<TextPaint> paintStore = new ArrayList<TextPaint>();
    private int lineLen;
    
    /**
     * Splits the run at single spaces. "ab cd " gives "ab" and "cd"; two spaces in a row give an
     * empty piece of width 0. All pieces share one copy of workPaint, because workPaint is reset
     * for the next run.
     */
    private void calcWhiteSpaceSize(CharSequence tmp, int tmpstart, int tmpend, TextPaint workPaint, ArrayList<Integer> wsPosition) {
        TextPaint localPaint = new TextPaint();
        localPaint.set(workPaint);
        CharSequence tempCS = tmp.subSequence(tmpstart, tmpend);
        String crString = tempCS.toString();
        boolean complete = false;
        int start = 0;
        int inx;
        while (!complete) {
            inx = crString.indexOf(" ", start);
            CharSequence cs;
            if (inx < 0) {
                complete = true;
                if (start < crString.length()) {
                    cs = tempCS.subSequence(start, tempCS.length());
                    lineLen += localPaint.measureText(cs, 0, cs.length());
                    crStore.add(cs);
                    paintStore.add(localPaint);
                }
            } else {
                cs = tempCS.subSequence(start, inx);
                lineLen += localPaint.measureText(cs, 0, cs.length());
                crStore.add(cs);
                paintStore.add(localPaint);
                start = inx + 1;

            }
        }
    }

    /**
     * Measures and, if a canvas is given, draws a run of text, splitting it
     * at span transitions.
     *
     * @param text  the text to measure
     * @param start the index at which to begin measuring (inclusive)
     * @param end   the end of the text to measure (exclusive)
     * @param dir   {@link Layout#DIR_LEFT_TO_RIGHT}
     *              if the run is left to right
     *              or{@link Layout#DIR_RIGHT_TO_LEFT}
     *              if the run is right to left
     * @param reverse true if the run is backward
     * @param x     the left position of the text
     * @param fm    {@link Paint.FontMetricsInt}; can be null.
     * @param paint the main paint for the run
     * @return the width of the run
     */
    private float foreach(Canvas c, CharSequence text,
                          int start, int end, int dir, boolean reverse,
                          float x, int top, int y, int bottom,
                          Paint.FontMetricsInt fm, TextPaint paint, TextPaint workPaint, boolean needwid, int loWidth) {
        float ret;

        if (!(text instanceof Spanned)) {
            ret = 0;
            if (reverse) {
                CharSequence tmp = TextUtils.getReverse(text, start, end);
                int tmpend = end - start;

                // A reversed run is drawn leftwards from x, so its width is needed even when only
                // drawing.
                if (c != null || needwid) {
                    ret = paint.measureText(tmp, 0, tmpend);
                }

                if (c != null) {
                    c.drawText(tmp, 0, tmpend, x - ret, y, paint);
                }
            } else {
                if (needwid) {
                    ret = paint.measureText(text, start, end);
                }

                if (c != null) {
                    c.drawText(text, start, end, x, y, paint);
                }
            }

            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }

            // Signed width: Layout.DIR_RIGHT_TO_LEFT is -1, so right-to-left widths come out
            // negative.
            ret *= dir;
        } else {
            float ox = x;
            Spanned sp = (Spanned) text;
            int asc = 0, desc = 0, ftop = 0, fbot = 0;
            // Measuring splits only where metrics can change. Drawing splits at every character
            // style so colours and backgrounds apply per run.
            Class<?> division = (c == null ?
                    MetricAffectingSpan.class : CharacterStyle.class);
            // Space offsets relative to start, shared by every run of this line for justification.
            String ss = (sp.subSequence(start, end)).toString();
            ArrayList<Integer> wsPosition = new ArrayList<Integer>();
            for (int st = ss.indexOf(" ", 0); st != -1; st = ss.indexOf(" ", st + 1)) {
                wsPosition.add(st);
            }
            boolean hasRS = hasReplacementSpan(sp, start, end);
            for (int i = start; i < end;) {
                int next = sp.nextSpanTransition(i, end, division);

                // Every run except the last must report its width so x advances. A range ending at
                // or next to the text end, or a range holding a newline, counts as a last line and
                // is not justified.
                x += each(c, sp, i, next,
                        dir, reverse, x, top, y, bottom, fm, paint, workPaint,
                        needwid || next != end, loWidth, next == end, end >= sp.length() - 1 || ss.contains("\n"), wsPosition, hasRS);
                // Ascent and top are negative, so the smallest values are the tallest; descent and
                // bottom take the largest.
                if (fm != null) {
                    if (fm.ascent < asc) {
                        asc = fm.ascent;
                    }
                    if (fm.descent > desc) {
                        desc = fm.descent;
                    }

                    if (fm.top < ftop) {
                        ftop = fm.top;
                    }
                    if (fm.bottom > fbot) {
                        fbot = fm.bottom;
                    }
                }
                i = next;
            }


            if (fm != null) {
                // An empty range yields no runs, so the base paint's metrics are used.
                if (start == end) {
                    paint.getFontMetricsInt(fm);
                } else {
                    fm.ascent = asc;
                    fm.descent = desc;
                    fm.top = ftop;
                    fm.bottom = fbot;
                }
            }

            ret = x - ox;
        }
        return ret;
    }

    private boolean hasReplacementSpan(Spanned sp, int start, int end) {
        boolean has = false;
        ReplacementSpan[] rsp = sp.getSpans(start, end, ReplacementSpan.class);
        if (rsp != null && rsp.length > 0) {
            has = true;
        }
        return has;
    }

    /**
     * Draws a unidirectional (but possibly multi-styled) run of text.
     *
     * @param c       the canvas to draw on
     * @param text    the text to draw
     * @param start   the start of the run
     * @param end     the end of the run
     * @param dir     the direction of the run
     * @param reverse true if the run is to be drawn from right to left (in
     *                which case the caller will already have adjusted x for the requested
     *                alignment.
     * @param x       the position of the run that is closest to the left margin
     * @param top     the top of the line
     * @param y       the baseline
     * @param bottom  the bottom of the line
     * @param paint   the main paint for the run
     * @param needwid true if the width of the run needs to be returned
     * @return the signed width of the run, negative if dir is right-to-left
     */
    public float drawText(Canvas c, CharSequence text,
                          int start, int end, int dir, boolean reverse,
                          float x, int top, int y, int bottom, TextPaint paint,
                          TextPaint workPaint, boolean needwid, int loWidth) {
        float ch;

        // When the run's direction differs from the drawing order, first measure without a canvas,
        // then draw from the far end with the direction flipped. Example: dir -1, width 50, x 200
        // starts drawing at 150.
        if ((dir == Layout.DIR_RIGHT_TO_LEFT && !reverse) ||
                (reverse && dir == Layout.DIR_LEFT_TO_RIGHT)) {
            ch = foreach(null, text, start, end,
                    Layout.DIR_LEFT_TO_RIGHT, false, 0, 0, 0, 0, null, paint, workPaint, true, loWidth);
            ch *= (float) dir;

            foreach(c, text, start, end,
                    -dir, reverse, x + ch, top, y, bottom, null, paint, workPaint, true, loWidth);
        } else {
            ch = foreach(c, text, start, end,
                    dir, reverse, x, top, y, bottom, null, paint, workPaint, needwid, loWidth);
        }
        return ch;
    }

    public float measureText(TextPaint paint, TextPaint workPaint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm, int loWidth) {
        // Measures only: left to right, no canvas, and fm receives the extreme metrics of all
        // runs.
        return foreach(null, text, start, end, 1, false, 0, 0, 0, 0, fm, paint, workPaint, true, loWidth);
    }
}
