/*
 * Reads bytes from a RandomAccessFile between start and either start+length or the end of the
 * file, refilling a 4096-byte buffer from where the previous one ended. The file is shared with
 * every substream made by makeSubStream, so each seek-and-read pair runs under a lock on the file
 * object while each stream keeps its own position in bufPos and bufPtr.
 */
package com.qo.android.am.pdflib.pdf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A stream over a byte range of an open file, read through a small buffer. Substreams share the file.
 */
class FileStream extends BaseStream {
    private static final int BUF_SIZE = 4096;

    private RandomAccessFile f;
    private int start;
    private boolean limited;
    private int length;
    private byte[] buf = new byte[BUF_SIZE];
    private int bufPos;     // file position of buf[0]
    private int bufLen;     // valid bytes in buf
    private int bufPtr;     // index of the next byte in buf

    FileStream(RandomAccessFile f, int start, boolean limited, int length, PDFDict dict) {
        super(dict);
        this.f = f;
        this.start = start;
        this.limited = limited;
        this.length = length;
        this.bufPos = start;
    }

    private int end() {
        if (limited) {
            return start + length;
        }
        try {
            return (int) f.length();
        } catch (IOException e) {
            // If the file size cannot be read, the range counts as empty.
            return start;
        }
    }

    private boolean fill() {
        // Refills continue right after the current buffer: bufPos 100 with bufLen 4096 reads next
        // at 4196.
        int pos = bufPos + bufLen;
        int n = Math.min(BUF_SIZE, end() - pos);
        bufPos = pos;
        bufLen = 0;
        bufPtr = 0;
        if (n <= 0) {
            return false;
        }
        try {
            // substreams of one file may be read from the viewer's threads in turn
            synchronized (f) {
                f.seek(pos);
                // read returns -1 at end of file; clamping to 0 turns that into an empty buffer.
                bufLen = Math.max(f.read(buf, 0, n), 0);
            }
        } catch (IOException e) {
            PDFError.error(pos, "Read error: " + e.getMessage());
        }
        return bufLen > 0;
    }

    int getChar() {
        if (bufPtr >= bufLen && !fill()) {
            return -1;
        }
        return buf[bufPtr++] & 0xff;
    }

    int lookChar() {
        if (bufPtr >= bufLen && !fill()) {
            return -1;
        }
        return buf[bufPtr] & 0xff;
    }

    int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            if (bufPtr >= bufLen && !fill()) {
                break;
            }
            int k = Math.min(len - n, bufLen - bufPtr);
            System.arraycopy(buf, bufPtr, b, off + n, k);
            bufPtr += k;
            n += k;
        }
        return n;
    }

    void reset() {
        bufPos = start;
        bufLen = 0;
        bufPtr = 0;
    }

    int getPos() {
        return bufPos + bufPtr;
    }

    int getStart() {
        return start;
    }

    int getLength() {
        return end() - start;
    }

    void setPos(int pos, int dir) {
        int fileEnd = end();
        // A non-negative dir seeks to an absolute offset capped at the end; a negative one counts
        // pos back from the end but not before start, so end 1000 and pos 100 give 900.
        if (dir >= 0) {
            bufPos = Math.min(pos, fileEnd);
        } else {
            bufPos = Math.max(fileEnd - pos, start);
        }
        bufLen = 0;
        bufPtr = 0;
    }

    PDFStream makeSubStream(int startA, boolean limitedA, int lengthA, PDFDict dict) {
        return new FileStream(f, startA, limitedA, lengthA, dict);
    }

    /**
     * Every byte of the range.
     */
    byte[] readFully() {
        // Independent of the current position: it reads from start and leaves the buffer state
        // untouched; on a read error the unread part of the array stays zero.
        int n = Math.max(getLength(), 0);
        byte[] b = new byte[n];
        try {
            synchronized (f) {
                f.seek(start);
                f.readFully(b);
            }
        } catch (IOException e) {
            PDFError.error(start, "Read error: " + e.getMessage());
        }
        return b;
    }

    void closeFile() {
        try {
            // Closes the file for every substream that shares it.
            f.close();
        } catch (IOException e) {
        }
    }
}
