package com.qo.android.am.pdflib.pdf;

/**
 * Reads the bit-packed values of a mesh shading stream, most significant bit first.
 */
class GfxShadingBitBuf {
    private PDFStream str;
    private int bitBuf;
    private int nBits;

    GfxShadingBitBuf(PDFStream str) {
        this.str = str;
        str.reset();
    }

    /**
     * The next n bits (n <= 32); null at the end of the data.
     */
    Long getBits(int n) {
        long x = 0;
        while (n > 0) {
            if (nBits == 0) {
                int c = str.getChar();
                if (c == -1) {
                    return null;
                }
                bitBuf = c;
                nBits = 8;
            }
            int take = Math.min(n, nBits);
            x = x << take | (bitBuf >> (nBits - take)) & ((1 << take) - 1);
            nBits -= take;
            n -= take;
        }
        return Long.valueOf(x);
    }

    /**
     * Drops the bits left in the current byte.
     */
    void flushBits() {
        nBits = 0;
    }

    void close() {
        str.close();
    }
}
