/*
 * Checks QOStaticLayout's line breaking, its mapping between offsets, lines and positions, and its
 * justified drawing. It also checks how LinksRenderer finds and outlines a link at a tapped point.
 * The first test lays out text with a link at 150 pixels and replays a tap through the layout's
 * coordinate methods. The second draws a justified layout and a plain layout into bitmaps and
 * finds each line's rightmost dark pixel with inkRight.
 */
package com.qo.android.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;

import com.qo.android.quickcommon.LinksRenderer;
import com.qo.android.spans.QOAlignmentSpan;
import com.qo.android.spans.QOClickableSpan;
import com.qo.android.utils.QOSerializableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QOStaticLayoutTest {

    /**
     * At text size 20 these 61 characters overflow 150 pixels several times, so the layout has
     * more than two lines.
     */
    private static final String TEXT = "The quick brown fox jumps over the lazy dog and runs far away";

    /**
     * Black text at a fixed size on the white bitmaps of draw lets inkRight find ink by a red
     * channel below 128.
     */
    private static TextPaint paint() {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(20);
        paint.setColor(Color.BLACK);
        return paint;
    }

    @Test
    public void tappedParagraphIsBrokenIntoLinesAtTheWidthAndMapsOffsetsToLines() {
        QOSerializableStringBuilder sb = new QOSerializableStringBuilder(TEXT);
        QOClickableSpan link = new QOClickableSpan("http://example.com/fox");
        int linkStart = TEXT.indexOf("fox");
        int linkEnd = TEXT.indexOf(" over");
        // The link spans offsets 16 to 19, exactly "fox", with the space before " over" left out.
        sb.setSpan(link, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        QOStaticLayout sl = LinksRenderer.getStaticLayoutOfClickedItem(sb, paint(), 150);

        assertTrue(sl.getLineCount() > 2);
        for (int line = 0; line < sl.getLineCount(); line++) {
            int start = sl.getLineStart(line);
            // The visible end leaves out the trailing space, so a line filled to the edge still
            // measures at most 150.
            assertTrue(sl.getPaint().measureText(TEXT, start, sl.getLineVisibleEnd(line)) <= 150);
            // Lines break between words.
            assertTrue(start == 0 || TEXT.charAt(start - 1) == ' ');
            assertEquals(line, sl.getLineForOffset(start));
            assertEquals(line, sl.getLineForOffset(sl.getLineEnd(line) - 1));
        }
        // The offset just past the text maps to the last line.
        assertEquals(sl.getLineCount() - 1, sl.getLineForOffset(TEXT.length()));

        // A tap in the middle of the link finds it and outlines it.
        int line = sl.getLineForOffset(linkStart);
        // x is halfway between the link's start and end positions. It is turned back into an
        // offset through the line found from its baseline, the way a tap is resolved.
        int x = (int) ((sl.getPrimaryHorizontal(linkStart) + sl.getPrimaryHorizontal(linkEnd)) / 2);
        int off = sl.getOffsetForHorizontal(sl.getLineForVertical(sl.getLineBaseline(line)), x);
        QOClickableSpan[] tapped = sb.getSpans(off, off, QOClickableSpan.class);
        assertEquals(link, tapped[0]);
        // The four points outline the link. The first sits at the link's start x on the line's
        // top, and the third lies on the line's bottom.
        Point[] shape = LinksRenderer.getShapeControlPoints(sl, sb, line, off, tapped);
        assertEquals(4, shape.length);
        assertEquals((int) sl.getPrimaryHorizontal(linkStart), shape[0].x);
        assertEquals(sl.getLineTop(line), shape[0].y);
        assertEquals(sl.getLineBottom(line), shape[2].y);
    }

    @Test
    public void justifiedParagraphLinesReachTheRightEdgeExceptTheLast() {
        QOSerializableStringBuilder sb = new QOSerializableStringBuilder(TEXT);
        // Justification comes only from the span here, since both layouts pass ALIGN_NORMAL. The
        // plain layout takes the bare String, without the span.
        sb.setSpan(new QOAlignmentSpan(QOAlignmentSpan.QOAlignment.ALIGN_JUSTIFY), 0, TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        QOStaticLayout justified = new QOStaticLayout(sb, paint(), 150, Layout.Alignment.ALIGN_NORMAL,
                QOAlignmentSpan.QOAlignment.ALIGN_NORMAL, 1f, 1f, false);
        QOStaticLayout plain = new QOStaticLayout(TEXT, paint(), 150, Layout.Alignment.ALIGN_NORMAL,
                QOAlignmentSpan.QOAlignment.ALIGN_NORMAL, 1f, 1f, false);

        Bitmap j = draw(justified);
        Bitmap p = draw(plain);
        int last = justified.getLineCount() - 1;
        for (int line = 0; line < last; line++) {
            // 145 leaves a 5 pixel margin inside the 150 pixel width.
            assertTrue("line " + line, inkRight(j, justified, line) >= 145);
        }
        assertTrue(inkRight(p, plain, 0) < 145);
        // The last line is not stretched, so its ink stops short of the edge.
        assertFalse(inkRight(j, justified, last) >= 145);
    }

    private static Bitmap draw(QOStaticLayout layout) {
        // The bitmap matches the layout's width and height, and white is the background that
        // inkRight tests against.
        Bitmap bmp = Bitmap.createBitmap(150, layout.getHeight(), Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        layout.draw(new Canvas(bmp));
        return bmp;
    }

    /** Rightmost x with ink within the line's band, -1 if none. */
    private static int inkRight(Bitmap bmp, Layout layout, int line) {
        // Each row is scanned right to left, stopping at the first dark pixel. Only columns right
        // of the best found so far are tried, so later rows can only move the result rightward.
        int right = -1;
        for (int y = layout.getLineTop(line); y < layout.getLineBottom(line); y++) {
            for (int x = bmp.getWidth() - 1; x > right; x--) {
                if (Color.red(bmp.getPixel(x, y)) < 128) {
                    right = x;
                    break;
                }
            }
        }
        return right;
    }
}
