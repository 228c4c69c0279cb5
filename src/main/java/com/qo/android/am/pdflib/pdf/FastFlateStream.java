/*
 * Inflates a zlib stream for getChar, lookChar and read, taking compressed bytes from the
 * underlying stream up to 4096 at a time and keeping up to 16384 inflated bytes in out, with
 * outPtr marking the next one to hand out. The Inflater is created lazily on first use or by
 * reset, and close or the next reset ends it.
 */
package com.qo.android.am.pdflib.pdf;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Flate (zlib) decoding without a predictor.
 */
class FastFlateStream extends FilterStream {
    private Inflater inflater;
    private byte[] in = new byte[4096];
    private byte[] out = new byte[16384];
    private int outLen;
    private int outPtr;
    private boolean eof;

    FastFlateStream(PDFStream str) {
        super(str);
    }

    void reset() {
        str.reset();
        if (inflater != null) {
            // end() releases the old Inflater's native memory before it is replaced.
            inflater.end();
        }
        inflater = new Inflater();
        outLen = outPtr = 0;
        eof = false;
    }

    private boolean fill() throws IOException {
        if (inflater == null) {
            reset();
        }
        outLen = outPtr = 0;
        // inflate can return 0 while it waits for more input, so the loop repeats until bytes come
        // out or the data ends.
        while (!eof && outLen == 0) {
            if (inflater.needsInput()) {
                int n = 0;
                int c;
                while (n < in.length && (c = str.getChar()) != -1) {
                    in[n++] = (byte) c;
                }
                if (n == 0) {
                    eof = true;
                    break;
                }
                inflater.setInput(in, 0, n);
            }
            try {
                outLen = inflater.inflate(out);
            } catch (DataFormatException e) {
                eof = true;
                throw new IOException("Bad Flate data: " + e.getMessage());
            }
            // No preset dictionary is ever supplied, so a stream asking for one is treated as
            // ended.
            if (inflater.finished() || inflater.needsDictionary()) {
                eof = true;
            }
        }
        return outLen > 0;
    }

    private boolean fillQuietly() {
        try {
            return fill();
        } catch (IOException e) {
            // getChar and lookChar report the error and treat it as the end of the data; read
            // passes the IOException on instead.
            PDFError.error(getPos(), e.getMessage());
            return false;
        }
    }

    int getChar() {
        if (outPtr >= outLen && !fillQuietly()) {
            return -1;
        }
        return out[outPtr++] & 0xff;
    }

    int lookChar() {
        if (outPtr >= outLen && !fillQuietly()) {
            return -1;
        }
        return out[outPtr] & 0xff;
    }

    int read(byte[] buf, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            if (outPtr >= outLen && !fill()) {
                break;
            }
            int k = Math.min(len - n, outLen - outPtr);
            System.arraycopy(out, outPtr, buf, off + n, k);
            outPtr += k;
            n += k;
        }
        return n;
    }

    void close() {
        if (inflater != null) {
            inflater.end();
            inflater = null;
        }
        str.close();
    }
}
