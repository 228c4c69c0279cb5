/*
 * Holds font bytes and a usable length, and reads unsigned and big-endian values at offsets
 * relative to start. getChar quietly returns 0 outside the data. The other readers throw
 * FoFiBoundsException, which subclasses use to abandon a parse or a lookup.
 */
package com.qo.android.am.pdflib.fofi;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A font file held in memory, with big-endian readers that check their bounds.
 */
public class FoFiBase {
    protected byte[] file;
    /**
     * Bounds are checked against len, not file.length, so only the first len bytes can be read.
     */
    protected int len;
    /**
     * Always 0 here; every reader adds it to the offset it is given.
     */
    protected int start;

    protected FoFiBase(byte[] file, int len) {
        this.file = file;
        this.len = len;
        this.start = 0;
    }

    /**
     * Reads the whole file into a new array. Any I/O error gives null instead of an exception.
     */
    protected static byte[] readFile(String fileName) {
        try {
            RandomAccessFile f = new RandomAccessFile(fileName, "r");
            try {
                byte[] buf = new byte[(int) f.length()];
                f.readFully(buf);
                return buf;
            } finally {
                f.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    protected char getChar(int pos) {
        // Out-of-range positions give 0 rather than throwing.
        return pos < 0 || pos >= len ? 0 : (char) (file[start + pos] & 0xff);
    }

    protected int getU8(int pos) throws FoFiBoundsException {
        if (pos < 0 || pos >= len) {
            throw new FoFiBoundsException();
        }
        return file[start + pos] & 0xff;
    }

    protected int getS16BE(int pos) throws FoFiBoundsException {
        // The cast to short sign-extends the value: 0xFFFE becomes -2.
        return (short) getU16BE(pos);
    }

    protected int getU16BE(int pos) throws FoFiBoundsException {
        checkRegion(pos, 2);
        // Bytes 0x01 0x02 give 258.
        return (file[start + pos] & 0xff) << 8 | file[start + pos + 1] & 0xff;
    }

    protected int getU32BE(int pos) throws FoFiBoundsException {
        return getUVarBE(pos, 4);
    }

    protected int getUVarBE(int pos, int size) throws FoFiBoundsException {
        checkRegion(pos, size);
        int x = 0;
        for (int i = 0; i < size; i++) {
            // With size 4 the top byte lands in the sign bit, so values of 0x80000000 and above
            // come back negative.
            x = x << 8 | file[start + pos + i] & 0xff;
        }
        return x;
    }

    protected void checkRegion(int pos, int size) throws FoFiBoundsException {
        // pos + size < pos catches int overflow when the sum wraps past the maximum int.
        if (pos < 0 || size < 0 || pos + size > len || pos + size < pos) {
            throw new FoFiBoundsException();
        }
    }
}
