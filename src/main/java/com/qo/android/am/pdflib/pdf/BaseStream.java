package com.qo.android.am.pdflib.pdf;

/**
 * A stream over stored bytes (a file, a buffer). Positions are absolute in the store.
 */
abstract class BaseStream extends PDFStream {
    private PDFDict dict;

    BaseStream(PDFDict dict) {
        this.dict = dict;
    }

    abstract PDFStream makeSubStream(int start, boolean limited, int length, PDFDict dict);

    abstract int getLength();

    abstract int getStart();

    /**
     * Moves to pos; with dir < 0 pos counts back from the end.
     */
    abstract void setPos(int pos, int dir);

    PDFDict getDict() {
        return dict;
    }

    BaseStream getBaseStream() {
        return this;
    }

    PDFStream getNextStream() {
        return null;
    }

    /**
     * The next line without its end (CR, LF or CR LF); null at the end of the data.
     */
    String getLine() {
        int c = getChar();
        if (c == -1) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        while (c != -1 && c != '\n' && c != '\r') {
            buf.append((char) c);
            c = getChar();
        }
        if (c == '\r' && lookChar() == '\n') {
            getChar();
        }
        return buf.toString();
    }
}
