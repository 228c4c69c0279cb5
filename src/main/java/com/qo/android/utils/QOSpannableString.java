package com.qo.android.utils;

/**
 * A copy of a text (with its spans, when it has any) to which spans can be set and removed.
 */
public class QOSpannableString extends QOSpannableStringBuilder implements QOSpannable {

    public QOSpannableString(CharSequence source) {
        super(source);
    }
}
