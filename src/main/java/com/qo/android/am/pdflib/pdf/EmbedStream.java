/*
 * Gives a view that continues from wherever the underlying stream currently stands; when limited,
 * length counts down with each byte taken and reads end once it reaches zero.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * Reads on from the current position of another stream, at most length bytes when limited. It never
 * resets or closes that stream.
 */
class EmbedStream extends BaseStream {
    private PDFStream str;
    private boolean limited;
    private int length;

    EmbedStream(PDFStream str, PDFDict dict, Object unused, boolean limited, int length) {
        super(dict);
        this.str = str;
        this.limited = limited;
        this.length = length;
    }

    int getChar() {
        if (limited) {
            if (length <= 0) {
                return -1;
            }
            // Because length is decremented per byte, getLength reports what remains rather than
            // the original size.
            --length;
        }
        return str.getChar();
    }

    int lookChar() {
        if (limited && length <= 0) {
            return -1;
        }
        return str.lookChar();
    }

    void reset() {
    }

    int getPos() {
        return str.getPos();
    }

    int getStart() {
        return 0;
    }

    int getLength() {
        return length;
    }

    /**
     * Positioning and substreams are unsupported: both only report an internal error, and
     * makeSubStream returns null.
     */
    void setPos(int pos, int dir) {
        PDFError.error(-1, "Internal: called setPos() on EmbedStream");
    }

    PDFStream makeSubStream(int start, boolean limited, int length, PDFDict dict) {
        PDFError.error(-1, "Internal: called makeSubStream() on EmbedStream");
        return null;
    }
}
