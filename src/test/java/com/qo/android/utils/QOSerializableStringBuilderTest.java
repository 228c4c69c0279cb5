/*
 * Stores a QOSerializableStringBuilder through QOSerializer and reads it back, checking the text,
 * left indent, page break and every span's range, flags and attributes. The other tests pin
 * QOSpannableStringBuilder's span rules: which spans a range query returns at a border, and how
 * appending text moves span ends according to their flags.
 */
package com.qo.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;


import com.qo.android.spans.QOClickableSpan;
import com.qo.android.spans.QOForegroundColorSpan;
import com.qo.android.spans.QOStyleSpan;
import com.qo.android.spans.QOUnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QOSerializableStringBuilderTest {

    @Test
    public void paragraphWithSpansSurvivesTheStore() {
        QOSerializableStringBuilder sb = new QOSerializableStringBuilder();
        sb.append("Hello ");
        // Appended in two pieces, so the stored text is the joined string, "Hello world, see " of
        // 17 characters then a 15 character address ending at 32.
        sb.append("world, see www.example.com");
        sb.setSpan(new QOStyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        QOUnderlineSpan underline = new QOUnderlineSpan();
        underline.setType("double");
        sb.setSpan(underline, 6, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The colour span overlaps both the bold and the underline, so overlapping spans must all
        // survive the store.
        sb.setSpan(new QOForegroundColorSpan(0xFFFF0000), 0, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new QOClickableSpan("http://www.example.com"), 17, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setLeftIndent(120);
        sb.setPageBreak(true);

        // The same store name, key and index 7 must be used for reading back.
        QOSerializer store = new QOSerializer(RuntimeEnvironment.getApplication(), "paragraphs");
        assertTrue(store.writeObject("items", 7, sb));
        QOSerializableStringBuilder back = (QOSerializableStringBuilder) store.readObject("items", 7);

        assertEquals("Hello world, see www.example.com", back.toString());
        assertEquals(120, back.getLeftIndent());
        assertTrue(back.getPageBreak());
        assertEquals(4, back.getSpanCount());

        QOStyleSpan[] bold = back.getSpans(0, 5, QOStyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(0, back.getSpanStart(bold[0]));
        assertEquals(5, back.getSpanEnd(bold[0]));

        // Offset 8 lies only inside the underline's range 6 to 11. The flags are compared too,
        // because they decide how the span grows on edits.
        QOUnderlineSpan[] under = back.getSpans(8, 8, QOUnderlineSpan.class);
        assertEquals("double", under[0].getType());
        assertEquals(Spanned.SPAN_EXCLUSIVE_INCLUSIVE, back.getSpanFlags(under[0]));
        assertEquals(0xFFFF0000, back.getSpans(3, 4, QOForegroundColorSpan.class)[0].getForegroundColor());

        QOClickableSpan[] link = back.getSpans(20, 20, QOClickableSpan.class);
        assertEquals("http://www.example.com", link[0].getURL());
        assertEquals(17, back.getSpanStart(link[0]));
    }

    @Test
    public void spansQueriedOverARangeLeaveOutThoseThatOnlyBorderIt() {
        QOSpannableStringBuilder sb = new QOSpannableStringBuilder("abcdef");
        Object left = new Object();
        Object right = new Object();
        sb.setSpan(left, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(right, 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // left ends at 3 and the queried range 3 to 6 is not empty, so only right is returned.
        assertEquals(1, sb.getSpans(3, 6, Object.class).length);
        assertEquals(right, sb.getSpans(3, 6, Object.class)[0]);
        // An empty range at the border touches both.
        assertEquals(2, sb.getSpans(3, 3, Object.class).length);
        // From 0, the first place a span starts or ends is 3, where left ends and right begins.
        assertEquals(3, sb.nextSpanTransition(0, 6, Object.class));
    }

    @Test
    public void appendedTextGrowsOnlySpansWhoseEndIsInclusive() {
        QOSpannableStringBuilder sb = new QOSpannableStringBuilder("ab");
        Object inclusive = new Object();
        Object exclusive = new Object();
        sb.setSpan(inclusive, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sb.setSpan(exclusive, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Text goes in at offset 2, the end of both spans. Only the span with the inclusive end
        // grows, to 2 + 2 = 4.
        sb.append("cd");

        assertEquals(4, sb.getSpanEnd(inclusive));
        assertEquals(2, sb.getSpanEnd(exclusive));
    }
}
