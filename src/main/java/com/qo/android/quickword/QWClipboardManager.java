/*
 * Keeps one process-wide copy of styled text for copy and paste, held in a static field. setText
 * rebuilds it from the plain characters, copies the source spans, then keeps only font-style
 * spans; getText returns that stored builder itself, and clear drops it.
 */
package com.qo.android.quickword;

import android.text.Spannable;
import android.text.Spanned;

import com.qo.android.spans.QOCommonSpanInterface;
import com.qo.android.utils.QOSpannableStringBuilder;

public class QWClipboardManager {
    
    private static QOSpannableStringBuilder text; 
    
    public static Spannable getText() {
        return text;
    }

    public static boolean hasText() {
        return (text != null) && (text.length() > 0);
    }

    public static void setText(Spannable newText) {
        text = new QOSpannableStringBuilder(newText.toString());
        text.copyFromSsb(newText);
		// Only spans of QOCommonSpanInterface type are examined here. A kept span starting at 0
		// becomes inclusive at both ends, others only at the end, so pasted text inserted at those
		// edges takes on the style.
		QOCommonSpanInterface[] qoSpans = text.getSpans(0, text.length(), QOCommonSpanInterface.class);
		for (QOCommonSpanInterface span : qoSpans) {
            if (QWUtils.isFontStyleSpan(span)) {
                int start = text.getSpanStart(span);
                text.setSpanFlag(span, start == 0 ? Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                text.removeSpan(span);
            }
        } 
    }
    
    public static void clear() {
        text = null;
    }
}
