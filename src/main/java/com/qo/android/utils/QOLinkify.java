package com.qo.android.utils;

import android.text.util.Linkify;

import com.qo.android.spans.QOClickableSpan;

import java.util.regex.Pattern;

/**
 * Finds links in a paragraph's text and marks each with a QOClickableSpan, which the views open
 * when the link is tapped. The finding is the platform's Linkify.
 */
public class QOLinkify {

    /**
     * @param mask Linkify's WEB_URLS, EMAIL_ADDRESSES, PHONE_NUMBERS and MAP_ADDRESSES bits
     * @return true if a link was found
     */
    public static final boolean addLinks(QOSerializableStringBuilder text, int mask) {
        return Linkify.addLinks(text, mask, QOClickableSpan::new);
    }

    /**
     * Marks each match of the pattern; the link is the scheme followed by the matched text.
     */
    public static final boolean addLinks(QOSerializableStringBuilder text, Pattern pattern, String scheme) {
        return Linkify.addLinks(text, pattern, scheme, null, null, null, QOClickableSpan::new);
    }
}
