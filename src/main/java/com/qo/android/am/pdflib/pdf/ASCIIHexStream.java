/*
 * Decodes pairs of hex digits from the wrapped stream into bytes, keeping at most one byte of
 * look-ahead in buf between lookChar and getChar; non-hex characters such as white space are
 * skipped.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * ASCIIHexDecode: pairs of hex digits up to '>'; white space is skipped.
 */
class ASCIIHexStream extends FilterStream {
    private int buf = -2;
    private boolean eof;

    ASCIIHexStream(PDFStream str) {
        super(str);
    }

    void reset() {
        str.reset();
        buf = -2;
        eof = false;
    }

    private int hex(int c) {
        return Character.digit(c, 16);
    }

    int lookChar() {
        if (buf != -2) {
            return buf;
        }
        if (eof) {
            return buf = -1;
        }
        int x = -1;
        int digits = 0;
        while (digits < 2) {
            int c = str.getChar();
            if (c == -1 || c == '>') {
                eof = true;
                break;
            }
            int d = hex(c);
            if (d < 0) {
                continue;
            }
            // An odd last digit counts as if followed by 0, so '4' then '>' gives 0x40; with no
            // digits at all, x stays -1, which means the end.
            x = digits == 0 ? d << 4 : x | d;
            digits++;
        }
        return buf = x;
    }

    int getChar() {
        int c = lookChar();
        buf = -2;
        return c;
    }
}
