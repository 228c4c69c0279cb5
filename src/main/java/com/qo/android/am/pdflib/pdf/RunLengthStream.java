/*
 * Decodes one run at a time into buf: fill reads a length byte and then the literal bytes or the
 * one byte to repeat, and lookChar and getChar serve from buf until it is used up. eof stops any
 * further read of the source after its end or after the 128 marker; reset rewinds the source and
 * clears this state.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * RunLengthDecode: a length byte 0..127 copies the next length+1 bytes, 129..255 repeats the next byte
 * 257-length times, 128 ends.
 */
class RunLengthStream extends FilterStream {
    /**
     * 128 bytes hold the longest run either way: a literal of 127 + 1, or a repeat of 257 - 129.
     */
    private byte[] buf = new byte[128];
    private int index;
    private int n;
    private boolean eof;

    RunLengthStream(PDFStream str) {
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
        return buf[index] & 0xff;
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
        // Once eof is set, the source is not read again.
        int len = eof ? -1 : str.getChar();
        if (len == -1 || len == 128) {
            eof = true;
            return false;
        }
        if (len < 128) {
            // Example: length 2 copies the next 3 bytes.
            for (int i = 0; i <= len; i++) {
                int c = str.getChar();
                // A literal cut short by the end of the source keeps the bytes read so far.
                if (c == -1) {
                    eof = true;
                    break;
                }
                buf[n++] = (byte) c;
            }
        } else {
            int c = str.getChar();
            if (c == -1) {
                eof = true;
                return false;
            }
            // Example: length 254 repeats the byte 3 times.
            for (n = 0; n < 257 - len; n++) {
                buf[n] = (byte) c;
            }
        }
        // A literal cut short before any byte leaves n at 0, so it reports the end.
        return n > 0;
    }
}
