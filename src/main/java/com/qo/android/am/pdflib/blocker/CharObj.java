package com.qo.android.am.pdflib.blocker;

import com.qo.android.am.pdflib.render.TextObj;

/**
 * One character of the page text, in page units, linked to its neighbours in the word. flags: 0x1 an
 * underline starts here, 0x20 it ends here. The reflow box is set when the page is reflowed.
 */
public class CharObj {
    int xBegin;
    int yBegin;
    int xEnd;
    int yEnd;
    int baseline;
    char unicodeValue;
    char glyphValue;
    public TextObj textObj;
    int flags;
    int reflowXBegin;
    int reflowYBegin;
    int reflowXEnd;
    int reflowYEnd;
    CharObj prevChar;
    public CharObj nextChar;

    CharObj(int xBegin, int yBegin, int xEnd, int yEnd, int baseline, char unicodeValue, char glyphValue,
            TextObj textObj) {
        this.xBegin = xBegin;
        this.yBegin = yBegin;
        this.xEnd = xEnd;
        this.yEnd = yEnd;
        this.baseline = baseline;
        this.unicodeValue = unicodeValue;
        this.glyphValue = glyphValue;
        this.textObj = textObj;
    }
}
