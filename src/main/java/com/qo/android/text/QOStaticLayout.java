package com.qo.android.text;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.qo.android.spans.QOAlignmentSpan;

/**
 * A StaticLayout that can also justify paragraphs: a paragraph whose last QOAlignmentSpan is
 * ALIGN_JUSTIFY (or, without such a span, every paragraph when the layout's own QOAlignment is
 * ALIGN_JUSTIFY) is drawn by QOStyled, which spreads each line over the layout width. The other
 * alignments come from the spans' AlignmentSpan side, as in any StaticLayout.
 */
public class QOStaticLayout extends StaticLayout {

    private final QOAlignmentSpan.QOAlignment qoAlignment;
    private final QOStyled styled = new QOStyled();
    private final TextPaint workPaint = new TextPaint();

    public QOStaticLayout(CharSequence source, TextPaint paint, int width, Layout.Alignment align,
            QOAlignmentSpan.QOAlignment qoAlign, float spacingmult, float spacingadd, boolean includepad) {
        super(source, paint, width, align, spacingmult, spacingadd, includepad);
        qoAlignment = qoAlign;
    }

    @Override
    public void draw(Canvas c) {
        int lineCount = getLineCount();
        boolean justified = false;
        for (int line = 0; line < lineCount && !justified; line++) {
            justified = isJustified(line);
        }
        if (!justified) {
            super.draw(c);
            return;
        }
        Rect clip = c.getClipBounds();
        for (int line = 0; line < lineCount; line++) {
            if (isJustified(line)) {
                styled.drawText(c, getText(), getLineStart(line), getLineVisibleEnd(line), getParagraphDirection(line),
                        false, getLineLeft(line), getLineTop(line), getLineBaseline(line), getLineBottom(line),
                        getPaint(), workPaint, false, getWidth());
            } else {
                // The platform draws the other lines, one at a time within the line's band.
                c.save();
                c.clipRect(clip.left, getLineTop(line), clip.right, getLineBottom(line));
                super.draw(c);
                c.restore();
            }
        }
    }

    private boolean isJustified(int line) {
        QOAlignmentSpan.QOAlignment alignment = qoAlignment;
        CharSequence text = getText();
        if (text instanceof Spanned) {
            QOAlignmentSpan[] spans = ((Spanned) text).getSpans(getLineStart(line), getLineEnd(line),
                    QOAlignmentSpan.class);
            if (spans.length > 0) {
                alignment = spans[spans.length - 1].getQOAlignment();
            }
        }
        return alignment == QOAlignmentSpan.QOAlignment.ALIGN_JUSTIFY;
    }
}
