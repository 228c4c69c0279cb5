package com.qo.android.utils;

/**
 * LinkSpec - simple class for associating start/end positions
 * with the specified URL.
 *
 */
class LinkSpec
{
    /**
     * Nothing enforces start <= end or a non-null url.
     */
    int start;
    int end;
    String url;
}
