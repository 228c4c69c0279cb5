package com.qo.android.am.pdflib.pdf;

/**
 * Flate (zlib) decoding with a PNG or TIFF predictor. read() gives the inflated bytes before the
 * predictor (XRef undoes the PNG predictor of xref streams itself); getChar() gives them after it.
 */
class FlateStream extends FilterStream {
    StreamPredictor pred;
    private FastFlateStream raw;
    private int[] predParams;

    FlateStream(PDFStream str, int predictor, int columns, int colors, int bits) {
        super(str);
        raw = new FastFlateStream(str);
        predParams = new int[] {predictor, columns, colors, bits};
        makePredictor();
    }

    private void makePredictor() {
        pred = null;
        if (predParams[0] != 1) {
            pred = new StreamPredictor(this, predParams[0], predParams[1], predParams[2], predParams[3]);
            if (!pred.isOk()) {
                pred = null;
            }
        }
    }

    void reset() {
        raw.reset();
        makePredictor();
    }

    int getRawChar() {
        return raw.getChar();
    }

    int getChar() {
        return pred != null ? pred.getChar() : raw.getChar();
    }

    int lookChar() {
        return pred != null ? pred.lookChar() : raw.lookChar();
    }

    int read(byte[] buf, int off, int len) {
        int n = 0;
        int c;
        while (n < len && (c = raw.getChar()) != -1) {
            buf[off + n++] = (byte) c;
        }
        return n;
    }

    void close() {
        raw.close();
    }
}
