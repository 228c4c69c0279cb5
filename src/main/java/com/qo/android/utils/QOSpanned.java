package com.qo.android.utils;

/**
 * Text to which spans are attached over ranges.
 */
public interface QOSpanned extends CharSequence {
    public <T> T[] getSpans(int start, int end, Class<T> type);

    public int getSpanStart(Object tag);

    public int getSpanEnd(Object tag);

    public int getSpanFlags(Object tag);

    public int nextSpanTransition(int start, int limit, Class type);
}
