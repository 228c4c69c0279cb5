package com.qo.android.am.pdflib.blocker;

/**
 * A line of text: a chain of words, linked to the lines before and after it in reading order and to the
 * lines above and below it in its block.
 */
public class TextLineObj {
    int xBegin;
    int yBegin;
    int xEnd;
    int yEnd;
    int baseline;
    int layer;
    int fontSize;
    int direction;
    public WordObj firstWord;
    WordObj lastWord;
    TextLineObj prevTextLine;
    TextLineObj nextTextLine;
    TextLineObj aboveTextLine;
    TextLineObj belowTextLine;
    boolean bInBlock;

    TextLineObj(int xBegin, int yBegin, int xEnd, int yEnd, int baseline, int layer, int fontSize, int direction) {
        this.xBegin = xBegin;
        this.yBegin = yBegin;
        this.xEnd = xEnd;
        this.yEnd = yEnd;
        this.baseline = baseline;
        this.layer = layer;
        this.fontSize = fontSize;
        this.direction = direction;
    }

    void AddWord(WordObj wordObj) {
        if (firstWord == null) {
            firstWord = wordObj;
        } else {
            lastWord.nextWord = wordObj;
            wordObj.prevWord = lastWord;
        }
        lastWord = wordObj;
        xBegin = Math.min(xBegin, wordObj.xBegin);
        yBegin = Math.min(yBegin, wordObj.yBegin);
        xEnd = Math.max(xEnd, wordObj.xEnd);
        yEnd = Math.max(yEnd, wordObj.yEnd);
    }

    /**
     * Marks the characters that the horizontal line lies under: the first one starts an underline (0x1),
     * the last one ends it (0x20).
     */
    void AddUnderline(PathColl pathColl) {
        CharObj first = null;
        CharObj last = null;
        for (WordObj word = firstWord; word != null; word = word.nextWord) {
            for (CharObj c = word.firstChar; c != null; c = c.nextChar) {
                int mid = (c.xBegin + c.xEnd) / 2;
                if (mid >= pathColl.xBegin && mid <= pathColl.xEnd) {
                    if (first == null) {
                        first = c;
                    }
                    last = c;
                }
            }
        }
        if (first != null) {
            first.flags |= 0x1;
            last.flags |= 0x20;
        }
    }
}
