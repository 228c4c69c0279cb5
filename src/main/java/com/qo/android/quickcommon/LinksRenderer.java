/*
 * Lays out a paragraph with QOStaticLayout, then builds and draws an outline around a clickable
 * span. getStaticLayoutOfClickedItem gives the layout. getShapeControlPoints turns the first
 * link's offsets into corner points in layout coordinates. moveShape shifts those points in place
 * to where they are drawn, and drawSelectionShape strokes them as a closed path. getLineBounds
 * measures a run of text on its own, span by span.
 */
package com.qo.android.quickcommon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickword.UIViewInterface;
import com.qo.android.spans.QOAlignmentSpan;
import com.qo.android.spans.QOClickableSpan;
import com.qo.android.text.QOStaticLayout;
import com.qo.android.utils.QOSpannableStringBuilder;

/**
 * Finds where a tapped hyperlink lies in its paragraph and outlines it.
 */
public class LinksRenderer {

    /**
     * Outline width in pixels; the stroke straddles the path, so half of it falls outside the
     * shape.
     */
    private static final float SELECTION_STROKE_WIDTH = 2f;

    /**
     * Lays the paragraph out as it is drawn, so taps can be mapped to text offsets.
     */
    public static QOStaticLayout getStaticLayoutOfClickedItem(QOSpannableStringBuilder sb, TextPaint paint, int width) {
        return new QOStaticLayout(sb, paint, width, Layout.Alignment.ALIGN_NORMAL,
                QOAlignmentSpan.QOAlignment.ALIGN_NORMAL, 1f, 1f, false);
    }

    /**
     * Bounds of text[start, end) drawn with the paint and the metric spans of sb, relative to the
     * start of the baseline: top is negative (above the baseline).
     */
    public static Rect getLineBounds(Paint paint, String text, int start, int end, QOSpannableStringBuilder sb) {
        Rect bounds = new Rect();
        Rect run = new Rect();
        TextPaint workPaint = new TextPaint();
        float x = 0;
        // Walks the text in runs over which the set of MetricAffectingSpans stays the same; next
        // is the end of the current run.
        for (int i = start, next; i < end; i = next) {
            next = sb.nextSpanTransition(i, end, MetricAffectingSpan.class);
            // The work paint is reset from paint for every run, so one run's span changes do not
            // carry into the next.
            workPaint.set(paint);
            for (MetricAffectingSpan span : sb.getSpans(i, next, MetricAffectingSpan.class)) {
                span.updateMeasureState(workPaint);
            }
            workPaint.getTextBounds(text, i, next, run);
            // Each run's bounds move right by the advance of the runs before it and vertically by
            // the spans' baseline shift.
            run.offset((int) x, workPaint.baselineShift);
            bounds.union(run);
            // x grows by the run's advance width, not its ink width, so blank space such as
            // trailing spaces still pushes later runs right.
            x += workPaint.measureText(text, i, next);
        }
        // When start >= end the loop does not run and the result is the empty rect at 0,0.
        return bounds;
    }

    /**
     * Outline of the first link, in layout coordinates: a rectangle when the link is on one line,
     * else the eight corners around its lines, from the link's start clockwise.
     */
    public static Point[] getShapeControlPoints(QOStaticLayout sl, QOSpannableStringBuilder sb, int line, int offset, QOClickableSpan[] links) {
        int start = sb.getSpanStart(links[0]);
        int end = sb.getSpanEnd(links[0]);
        // getSpanStart gives -1 for a span that is not attached to sb, and then no shape is built.
        if (start < 0 || end < start) {
            return null;
        }
        int firstLine = sl.getLineForOffset(start);
        int lastLine = sl.getLineForOffset(end);
        // An end offset at the very start of a line closes the previous line's text; without this
        // step a link ending right before a wrap would reach into the next, empty line.
        if (end > start && end == sl.getLineStart(lastLine)) {
            lastLine--;
        }
        int xStart = (int) sl.getPrimaryHorizontal(start);
        // When the link runs to its last line's end, the outline stops at that line's right edge
        // rather than at the offset's horizontal position.
        int xEnd = (end == sl.getLineEnd(lastLine)) ? (int) sl.getLineRight(lastLine) : (int) sl.getPrimaryHorizontal(end);
        int top = sl.getLineTop(firstLine);
        int bottom = sl.getLineBottom(lastLine);
        if (firstLine == lastLine) {
            return new Point[] { new Point(xStart, top), new Point(xEnd, top), new Point(xEnd, bottom), new Point(xStart, bottom) };
        }
        // left starts from the last line and right from the first, because the first line's left
        // part and the last line's right part lie outside the link; the middle lines then widen
        // both.
        int left = (int) sl.getLineLeft(lastLine);
        int right = (int) sl.getLineRight(firstLine);
        for (int l = firstLine + 1; l < lastLine; l++) {
            left = Math.min(left, (int) sl.getLineLeft(l));
            right = Math.max(right, (int) sl.getLineRight(l));
        }
        int firstBottom = sl.getLineBottom(firstLine);
        int lastTop = sl.getLineTop(lastLine);
        // Example: first line top 0, bottom 20; last line top 20, bottom 40; xStart 50, right 200,
        // xEnd 80, left 0 gives (50,0) (200,0) (200,20) (80,20) (80,40) (0,40) (0,20) (50,20).
        return new Point[] { new Point(xStart, top), new Point(right, top), new Point(right, lastTop),
                new Point(xEnd, lastTop), new Point(xEnd, bottom), new Point(left, bottom),
                new Point(left, firstBottom), new Point(xStart, firstBottom) };
    }

    public static void moveShape(Point[] shape, int dx, int dy) {
        // Points are moved in place, so every holder of the array sees the shift.
        for (Point p : shape) {
            p.offset(dx, dy);
        }
    }

    public static void drawSelectionShape(Point[] shape, Canvas canvas, UIViewInterface uiViewInterface) {
        Path path = new Path();
        // Expects a non-empty array, as getShapeControlPoints returns; close joins the last point
        // back to the first.
        path.moveTo(shape[0].x, shape[0].y);
        for (int i = 1; i < shape.length; i++) {
            path.lineTo(shape[i].x, shape[i].y);
        }
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(SELECTION_STROKE_WIDTH);
        // The colour is looked up by name on every draw, through the resources of the view
        // interface's context.
        paint.setColor(uiViewInterface.getContext().getResources().getColor(ResourceHelper.getColorId("QO_linksSelection")));
        canvas.drawPath(path, paint);
    }
}
