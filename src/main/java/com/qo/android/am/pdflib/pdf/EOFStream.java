package com.qo.android.am.pdflib.pdf;

/**
 * Stands for data that cannot be decoded (an unknown or bad filter): it is empty.
 */
class EOFStream extends FilterStream {
    EOFStream(PDFStream str) {
        super(str);
    }

    int getChar() {
        return -1;
    }

    int lookChar() {
        return -1;
    }

    void reset() {
    }
}
