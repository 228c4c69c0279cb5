/*
 * A word as a doubly linked chain of CharObj in the order they were added, with a bounding box
 * that AddChar widens to cover each new character.
 */
package com.qo.android.am.pdflib.blocker;

/**
 * A word: a chain of characters; its box grows with each character added.
 */
public class WordObj {
    int xBegin;
    int yBegin;
    int xEnd;
    int yEnd;
    int baseline;
    int fontSize;
    public CharObj firstChar;
    CharObj lastChar;
    WordObj prevWord;
    public WordObj nextWord;

    WordObj(int xBegin, int yBegin, int xEnd, int yEnd, int baseline, int fontSize) {
        this.xBegin = xBegin;
        this.yBegin = yBegin;
        this.xEnd = xEnd;
        this.yEnd = yEnd;
        this.baseline = baseline;
        this.fontSize = fontSize;
    }

    void AddChar(CharObj charObj) {
        // The first character becomes the head. Each later one is linked both ways to the previous
        // tail, so prevChar and nextChar walk the word in insertion order.
        if (firstChar == null) {
            firstChar = charObj;
        } else {
            lastChar.nextChar = charObj;
            charObj.prevChar = lastChar;
        }
        lastChar = charObj;
        // The box only grows, and the constructor's box counts too: a word spanning x 10..20 plus
        // a character at 18..26 spans 10..26.
        xBegin = Math.min(xBegin, charObj.xBegin);
        yBegin = Math.min(yBegin, charObj.yBegin);
        xEnd = Math.max(xEnd, charObj.xEnd);
        yEnd = Math.max(yEnd, charObj.yEnd);
    }
}
