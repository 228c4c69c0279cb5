/*
 * Decodes ASCII85 data from the wrapped stream into bytes one group at a time. fill reads up to
 * five digit characters, skipping white space, and unpacks them into b. lookChar and getChar then
 * hand those bytes out through index until n is reached. reset rewinds the source and clears all
 * buffer state.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * ASCII85Decode: groups of five characters '!'..'u' give four bytes, 'z' four zeros, "~>" ends.
 */
class ASCII85Stream extends FilterStream {
    private int[] b = new int[4];
    private int index;
    private int n;
    private boolean eof;

    ASCII85Stream(PDFStream str) {
        super(str);
    }

    void reset() {
        str.reset();
        index = n = 0;
        eof = false;
    }

    int lookChar() {
        if (index >= n && !fill()) {
            return -1;
        }
        return b[index];
    }

    int getChar() {
        int c = lookChar();
        if (c != -1) {
            index++;
        }
        return c;
    }

    private boolean fill() {
        index = n = 0;
        if (eof) {
            return false;
        }
        int[] c = new int[5];
        int k = 0;
        while (k < 5) {
            int ch = str.getChar();
            if (ch == -1 || ch == '~') {
                eof = true;
                break;
            }
            if (Lexer.isSpace(ch)) {
                continue;
            }
            if (ch == 'z' && k == 0) {
                b[0] = b[1] = b[2] = b[3] = 0;
                n = 4;
                return true;
            }
            c[k++] = ch - '!';
        }
        if (k < 2) {
            return false;
        }
        for (int i = k; i < 5; i++) {
            c[i] = 84;
        }
        // A long is needed because five digits can reach 85^5 - 1, which is above the int range.
        long t = 0;
        for (int i = 0; i < 5; i++) {
            t = t * 85 + c[i];
        }
        for (int i = 3; i >= 0; i--) {
            b[i] = (int) (t & 0xff);
            t >>= 8;
        }
        // A short final group of k characters gives k - 1 bytes: for example, 3 digits are padded
        // with two 84s and yield 2 bytes.
        n = k - 1;
        return true;
    }
}
