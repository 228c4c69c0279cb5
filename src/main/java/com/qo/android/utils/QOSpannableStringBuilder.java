package com.qo.android.utils;

import android.text.GetChars;
import android.text.Spannable;
import android.text.Spanned;

import java.lang.reflect.Array;

/**
 * Text with spans, whose text can grow (append) or be cleared. The spans are kept in the order
 * they were set. The text layouts and paints read it as any android.text.Spanned.
 */
public class QOSpannableStringBuilder implements QOGetChars, GetChars, Spannable {

    private static final int POINT = 2;
    private static final int PARAGRAPH = 3;

    private StringBuilder mText;
    private Object[] mSpans;
    private int[] mSpanStarts;
    private int[] mSpanEnds;
    private int[] mSpanFlags;
    private int mSpanCount;

    protected QOSpannableStringBuilder() {
        this("");
    }

    /**
     * Copies the text and, when it is Spanned, its spans.
     */
    public QOSpannableStringBuilder(CharSequence text) {
        this(text, 0, text.length());
    }

    private QOSpannableStringBuilder(CharSequence text, int start, int end) {
        mText = new StringBuilder(end - start);
        mText.append(text, start, end);
        mSpans = new Object[4];
        mSpanStarts = new int[4];
        mSpanEnds = new int[4];
        mSpanFlags = new int[4];
        if (text instanceof Spanned) {
            copySpans((Spanned) text, start, end, 0);
        }
    }

    /**
     * Copies the spans of src over [start, end) to this text from offset at, clipped to the
     * copied range.
     */
    private void copySpans(Spanned src, int start, int end, int at) {
        Object[] spans = src.getSpans(start, end, Object.class);
        for (Object span : spans) {
            int st = Math.max(src.getSpanStart(span), start) - start + at;
            int en = Math.min(src.getSpanEnd(span), end) - start + at;
            setSpan(span, st, en, src.getSpanFlags(span));
        }
    }

    /**
     * Sets on this text every span of ssb, at the same offsets. ssb holds the same text.
     */
    public void copyFromSsb(Spanned ssb) {
        copySpans(ssb, 0, ssb.length(), 0);
    }

    public QOSpannableStringBuilder append(CharSequence text) {
        int where = mText.length();
        int len = text.length();
        mText.append(text);
        // Spans reaching the end grow over the new text when their end is a point.
        for (int i = 0; i < mSpanCount; i++) {
            if (mSpanEnds[i] == where && isGrowingEnd(mSpanFlags[i]) && len > 0) {
                mSpanEnds[i] += len;
            }
        }
        if (text instanceof Spanned) {
            copySpans((Spanned) text, 0, len, where);
        }
        return this;
    }

    private static boolean isGrowingEnd(int flags) {
        int end = flags & Spanned.SPAN_POINT_MARK_MASK & 0x0F;
        return end == POINT || end == PARAGRAPH;
    }

    /**
     * Removes the text; the spans stay, each collapsed to offset 0.
     */
    public void clear() {
        mText.setLength(0);
        for (int i = 0; i < mSpanCount; i++) {
            mSpanStarts[i] = 0;
            mSpanEnds[i] = 0;
        }
    }

    /**
     * Brings every span back within the text: a start or end past its end is moved to it.
     */
    public void adjustSpanEnds() {
        int len = mText.length();
        for (int i = 0; i < mSpanCount; i++) {
            if (mSpanEnds[i] > len) {
                mSpanEnds[i] = len;
            }
            if (mSpanStarts[i] > mSpanEnds[i]) {
                mSpanStarts[i] = mSpanEnds[i];
            }
        }
    }

    private int indexOfSpan(Object what) {
        for (int i = 0; i < mSpanCount; i++) {
            if (mSpans[i] == what) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Attaches what over [start, end), or moves it there if it is already attached.
     */
    @Override
    public void setSpan(Object what, int start, int end, int flags) {
        int i = indexOfSpan(what);
        if (i < 0) {
            if (mSpanCount == mSpans.length) {
                int size = mSpanCount * 2;
                mSpans = grow(mSpans, new Object[size]);
                mSpanStarts = grow(mSpanStarts, new int[size]);
                mSpanEnds = grow(mSpanEnds, new int[size]);
                mSpanFlags = grow(mSpanFlags, new int[size]);
            }
            i = mSpanCount++;
            mSpans[i] = what;
        }
        mSpanStarts[i] = start;
        mSpanEnds[i] = end;
        mSpanFlags[i] = flags;
    }

    private <A> A grow(A from, A to) {
        System.arraycopy(from, 0, to, 0, mSpanCount);
        return to;
    }

    public void setSpanBorders(Object what, int start, int end) {
        int i = indexOfSpan(what);
        if (i >= 0) {
            mSpanStarts[i] = start;
            mSpanEnds[i] = end;
        }
    }

    public void setSpanFlag(Object what, int flags) {
        int i = indexOfSpan(what);
        if (i >= 0) {
            mSpanFlags[i] = flags;
        }
    }

    @Override
    public void removeSpan(Object what) {
        int i = indexOfSpan(what);
        if (i >= 0) {
            int tail = mSpanCount - i - 1;
            System.arraycopy(mSpans, i + 1, mSpans, i, tail);
            System.arraycopy(mSpanStarts, i + 1, mSpanStarts, i, tail);
            System.arraycopy(mSpanEnds, i + 1, mSpanEnds, i, tail);
            System.arraycopy(mSpanFlags, i + 1, mSpanFlags, i, tail);
            mSpans[--mSpanCount] = null;
        }
    }

    /**
     * Spans of the kind that touch [queryStart, queryEnd], in the order they were set. A span
     * that only borders a non-empty range from outside is not in it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind) {
        int count = 0;
        Object[] found = new Object[mSpanCount];
        for (int i = 0; i < mSpanCount; i++) {
            int st = mSpanStarts[i];
            int en = mSpanEnds[i];
            if (st > queryEnd || en < queryStart || !kind.isInstance(mSpans[i])) {
                continue;
            }
            if (st != en && queryStart != queryEnd && (st == queryEnd || en == queryStart)) {
                continue;
            }
            found[count++] = mSpans[i];
        }
        T[] ret = (T[]) Array.newInstance(kind, count);
        System.arraycopy(found, 0, ret, 0, count);
        return ret;
    }

    @Override
    public int getSpanStart(Object what) {
        int i = indexOfSpan(what);
        return (i < 0) ? -1 : mSpanStarts[i];
    }

    @Override
    public int getSpanEnd(Object what) {
        int i = indexOfSpan(what);
        return (i < 0) ? -1 : mSpanEnds[i];
    }

    @Override
    public int getSpanFlags(Object what) {
        int i = indexOfSpan(what);
        return (i < 0) ? 0 : mSpanFlags[i];
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class kind) {
        if (kind == null) {
            kind = Object.class;
        }
        for (int i = 0; i < mSpanCount; i++) {
            if (kind.isInstance(mSpans[i])) {
                int st = mSpanStarts[i];
                int en = mSpanEnds[i];
                if (st > start && st < limit) {
                    limit = st;
                }
                if (en > start && en < limit) {
                    limit = en;
                }
            }
        }
        return limit;
    }

    /**
     * The span array itself; only its first getSpanCount() entries are spans.
     */
    public Object[] getSpansArray() {
        return mSpans;
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    @Override
    public int length() {
        return mText.length();
    }

    @Override
    public char charAt(int index) {
        return mText.charAt(index);
    }

    /**
     * A new builder with the text of the range and its spans.
     */
    @Override
    public CharSequence subSequence(int start, int end) {
        return new QOSpannableStringBuilder(this, start, end);
    }

    @Override
    public void getChars(int start, int end, char[] dest, int destoff) {
        mText.getChars(start, end, dest, destoff);
    }

    @Override
    public String toString() {
        return mText.toString();
    }
}
