/*
 * Base for decoders: position, dictionary and base stream come from the wrapped stream, close
 * closes it, and getNextStream returns it so callers can walk the chain.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * A decoder reading from another stream.
 */
abstract class FilterStream extends PDFStream {
    PDFStream str;

    FilterStream(PDFStream str) {
        this.str = str;
    }

    int getPos() {
        return str.getPos();
    }

    void close() {
        str.close();
    }

    PDFDict getDict() {
        return str.getDict();
    }

    BaseStream getBaseStream() {
        return str.getBaseStream();
    }

    PDFStream getNextStream() {
        return str;
    }
}
