/*
 * Spanned text whose spans can be added and removed. Factory is a shared singleton that wraps any
 * CharSequence in a new QOSpannableString.
 */
package com.qo.android.utils;

public interface QOSpannable extends QOSpanned {
    public void setSpan(Object what,
        int start, int end, int flags);

    public void removeSpan(Object what);

    public static class Factory {
        public static Factory getInstance() {
            return sInstance;
        }
        
        public QOSpannable newSpannable(CharSequence source) {
            return new QOSpannableString(source);
        }

        private static Factory sInstance = new Factory();
    }
}
