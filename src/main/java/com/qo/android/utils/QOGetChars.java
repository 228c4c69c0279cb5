/*
 * Character sequence that can also copy a range of its characters into an array.
 */
package com.qo.android.utils;

public interface QOGetChars extends CharSequence
{
    abstract void getChars(int start, int end, char dest[], int destoff);
}
