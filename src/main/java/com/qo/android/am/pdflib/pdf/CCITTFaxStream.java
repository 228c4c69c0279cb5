/*
 * Turns CCITT fax data into packed one-bit rows. The constructor reads the filter parameters and
 * builds three shared lookup tables, once for the whole class. When the current row is used up,
 * getChar and lookChar call fillRowBytes. It calls readRow to decode the next row into codingLine
 * as run end positions, then paints those runs into rowBytes; readRunLine returns the same
 * positions directly. Bits come from the source through lookBits and eatBits, and each finished
 * row is copied into refLine as the reference for two-dimensional coding of the next row. reset
 * rewinds the source and starts the reference line as one white run spanning the row.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Hashtable;

/**
 * CCITTFaxDecode: Group 3 one- and two-dimensional (K >= 0) and Group 4 (K < 0) fax data. Each row is
 * decoded into its colour changes (readRunLine) and given out as packed bits, black as 1 when BlackIs1,
 * else as 0.
 */
class CCITTFaxStream extends FilterStream {
    // run length codes of ITU-T T.4: "code run" pairs
    private static final String whiteCodes =
        "00110101 0 000111 1 0111 2 1000 3 1011 4 1100 5 1110 6 1111 7 10011 8 10100 9 00111 10 01000 11 "
        + "001000 12 000011 13 110100 14 110101 15 101010 16 101011 17 0100111 18 0001100 19 0001000 20 "
        + "0010111 21 0000011 22 0000100 23 0101000 24 0101011 25 0010011 26 0100100 27 0011000 28 "
        + "00000010 29 00000011 30 00011010 31 00011011 32 00010010 33 00010011 34 00010100 35 00010101 36 "
        + "00010110 37 00010111 38 00101000 39 00101001 40 00101010 41 00101011 42 00101100 43 00101101 44 "
        + "00000100 45 00000101 46 00001010 47 00001011 48 01010010 49 01010011 50 01010100 51 01010101 52 "
        + "00100100 53 00100101 54 01011000 55 01011001 56 01011010 57 01011011 58 01001010 59 01001011 60 "
        + "00110010 61 00110011 62 00110100 63 11011 64 10010 128 010111 192 0110111 256 00110110 320 "
        + "00110111 384 01100100 448 01100101 512 01101000 576 01100111 640 011001100 704 011001101 768 "
        + "011010010 832 011010011 896 011010100 960 011010101 1024 011010110 1088 011010111 1152 "
        + "011011000 1216 011011001 1280 011011010 1344 011011011 1408 010011000 1472 010011001 1536 "
        + "010011010 1600 011000 1664 010011011 1728";
    /**
     * Same layout as whiteCodes, for black runs; table() is the only reader of these strings.
     */
    private static final String blackCodes =
        "0000110111 0 010 1 11 2 10 3 011 4 0011 5 0010 6 00011 7 000101 8 000100 9 0000100 10 0000101 11 "
        + "0000111 12 00000100 13 00000111 14 000011000 15 0000010111 16 0000011000 17 0000001000 18 "
        + "00001100111 19 00001101000 20 00001101100 21 00000110111 22 00000101000 23 00000010111 24 "
        + "00000011000 25 000011001010 26 000011001011 27 000011001100 28 000011001101 29 000001101000 30 "
        + "000001101001 31 000001101010 32 000001101011 33 000011010010 34 000011010011 35 000011010100 36 "
        + "000011010101 37 000011010110 38 000011010111 39 000001101100 40 000001101101 41 000011011010 42 "
        + "000011011011 43 000001010100 44 000001010101 45 000001010110 46 000001010111 47 000001100100 48 "
        + "000001100101 49 000001010010 50 000001010011 51 000000100100 52 000000110111 53 000000111000 54 "
        + "000000100111 55 000000101000 56 000001011000 57 000001011001 58 000000101011 59 000000101100 60 "
        + "000001011010 61 000001100110 62 000001100111 63 0000001111 64 000011001000 128 000011001001 192 "
        + "000001011011 256 000000110011 320 000000110100 384 000000110101 448 0000001101100 512 "
        + "0000001101101 576 0000001001010 640 0000001001011 704 0000001001100 768 0000001001101 832 "
        + "0000001110010 896 0000001110011 960 0000001110100 1024 0000001110101 1088 0000001110110 1152 "
        + "0000001110111 1216 0000001010010 1280 0000001010011 1344 0000001010100 1408 0000001010101 1472 "
        + "0000001011010 1536 0000001011011 1600 0000001100100 1664 0000001100101 1728";
    /**
     * Makeup codes for runs above 1728; the constructor appends them to both the white and the
     * black table.
     */
    private static final String extendedCodes =
        "00000001000 1792 00000001100 1856 00000001101 1920 000000010010 1984 000000010011 2048 "
        + "000000010100 2112 000000010101 2176 000000010110 2240 000000010111 2304 000000011100 2368 "
        + "000000011101 2432 000000011110 2496 000000011111 2560";
    // two-dimensional modes: pass, horizontal, vertical -3..3
    private static final int PASS = 100;
    /**
     * PASS and HORIZ are the values modeCodes gives those two modes; they lie outside -3..3, so
     * they can't be mistaken for a vertical offset.
     */
    private static final int HORIZ = 101;
    /**
     * Pairs of "code value" read by table(), where the value is PASS, HORIZ or a vertical offset
     * from -3 to 3.
     */
    private static final String modeCodes = "0001 100 001 101 1 0 011 1 000011 2 0000011 3 010 -1 000010 -2 0000010 -3";

    /**
     * Shared by all instances and keyed by (code length << 16 | code bits); filled once in the
     * constructor under the class lock.
     */
    private static Hashtable white;
    private static Hashtable black;
    private static Hashtable modes;

    /**
     * From /K: below zero every row is 2D, zero every row is 1D, above zero a tag bit before each
     * row chooses.
     */
    private int encoding;
    /**
     * When set, each row and each end-of-line code starts on a byte boundary of the input.
     */
    private boolean byteAlign;
    /**
     * When set, two or more end-of-line codes in a row end the data.
     */
    private boolean endOfBlock;
    private boolean blackIs1;
    private int columns;
    /**
     * Zero means no row limit; otherwise readRow stops after this many rows.
     */
    private int rows;

    private int row;
    private boolean eof;
    /**
     * Holds nBits unread bits, oldest in the highest place; lookBits asks for at most 13 and adds
     * a byte at a time, so it stays under 21 bits.
     */
    private long bitBuf;
    private int nBits;
    /**
     * Set once the source returns -1; from then on lookBits reads zero bytes.
     */
    private boolean inputEnd;
    /**
     * Change positions of the previous row with zero-length runs removed, always ending at
     * columns; sized columns+3 like codingLine.
     */
    private short[] refLine;
    private int nRef;
    /**
     * End positions of the current row's runs, white and black in turn starting with white;
     * nCoding counts them.
     */
    private short[] codingLine;
    private int nCoding;
    /**
     * One bit per column rounded up to whole bytes, e.g. 1728 columns give 216 bytes; rowPtr and
     * rowLen track how much getChar has handed out.
     */
    private byte[] rowBytes;
    private int rowPtr;
    private int rowLen;

    CCITTFaxStream(PDFStream str, PDFDict params) {
        super(str);
        encoding = intParam(params, "/K", 0);
        byteAlign = boolParam(params, "/EncodedByteAlign", false);
        endOfBlock = boolParam(params, "/EndOfBlock", true);
        blackIs1 = boolParam(params, "/BlackIs1", false);
        // Keeping columns at least 1 means the arrays below are never empty.
        columns = Math.max(1, intParam(params, "/Columns", 1728));
        rows = intParam(params, "/Rows", 0);
        // addChange stores only while nCoding < length-1, so a row keeps at most columns+2
        // changes.
        refLine = new short[columns + 3];
        codingLine = new short[columns + 3];
        rowBytes = new byte[(columns + 7) / 8];
        // The lock stops two constructors from building the shared tables at the same time.
        synchronized (CCITTFaxStream.class) {
            if (white == null) {
                white = table(whiteCodes + " " + extendedCodes);
                black = table(blackCodes + " " + extendedCodes);
                modes = table(modeCodes);
            }
        }
    }

    /**
     * Gives def when params is null or the entry is not an Integer; boolParam does the same for
     * Boolean.
     */
    private static int intParam(PDFDict params, String key, int def) {
        Object obj = params == null ? null : params.lookup(key);
        return obj instanceof Integer ? ((Integer) obj).intValue() : def;
    }

    private static boolean boolParam(PDFDict params, String key, boolean def) {
        Object obj = params == null ? null : params.lookup(key);
        return obj instanceof Boolean ? ((Boolean) obj).booleanValue() : def;
    }

    /**
     * The key puts the code length above the code value, so codes that differ only in leading
     * zeros stay apart, e.g. "011" becomes 3<<16|3. A trailing token with no partner is dropped.
     */
    private static Hashtable table(String codes) {
        Hashtable t = new Hashtable();
        String[] tok = codes.split(" ");
        for (int i = 0; i + 1 < tok.length; i += 2) {
            t.put(Integer.valueOf(tok[i].length() << 16 | Integer.parseInt(tok[i], 2)), Integer.valueOf(tok[i + 1]));
        }
        return t;
    }

    boolean getBlackIs1() {
        return blackIs1;
    }

    void reset() {
        str.reset();
        row = 0;
        eof = false;
        bitBuf = 0;
        nBits = 0;
        inputEnd = false;
        // With refLine holding only columns, the first 2D row is coded against an all-white line.
        refLine[0] = (short) columns;
        nRef = 1;
        // Marks the row buffer empty so the next getChar decodes a fresh row.
        rowPtr = rowLen = 0;
    }

    /**
     * Returns the next n bits, first bit highest, without using them up; e.g. bitBuf 1011 with
     * nBits 4 and n 2 gives 10, which is 2.
     */
    private int lookBits(int n) {
        while (nBits < n) {
            int c = str.getChar();
            if (c == -1) {
                inputEnd = true;
                c = 0;
            }
            bitBuf = bitBuf << 8 | c;
            nBits += 8;
        }
        return (int) (bitBuf >> (nBits - n)) & ((1 << n) - 1);
    }

    /**
     * Every caller has looked at these bits first, or eats nBits % 8, so n never exceeds nBits.
     */
    private void eatBits(int n) {
        nBits -= n;
        bitBuf &= (1L << nBits) - 1;
    }

    /**
     * Tries lengths 1 to 13, shortest first, and takes the first hit; consumes nothing and gives
     * Integer.MIN_VALUE when no code of up to 13 bits matches.
     */
    private int readCode(Hashtable t) {
        int code = 0;
        for (int len = 1; len <= 13; len++) {
            code = lookBits(len);
            Integer v = (Integer) t.get(Integer.valueOf(len << 16 | code));
            if (v != null) {
                eatBits(len);
                return v.intValue();
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * One run: makeup codes followed by a terminating code.
     */
    private int readRun(boolean isBlack) {
        int total = 0;
        for (;;) {
            int n = readCode(isBlack ? black : white);
            // A failed code comes back as Integer.MIN_VALUE and is passed on as -1.
            if (n < 0) {
                return -1;
            }
            total += n;
            // Values below 64 are terminating codes and close the run, larger ones are makeup
            // codes that add to it; e.g. makeup 128 then terminating 5 gives 133.
            if (n < 64) {
                return total;
            }
        }
    }

    /**
     * Clamps pos to 0..columns, e.g. 1800 with 1728 columns is stored as 1728, and drops the
     * change once the array is full.
     */
    private void addChange(int pos) {
        if (nCoding < codingLine.length - 1) {
            codingLine[nCoding++] = (short) Math.min(Math.max(pos, 0), columns);
        }
    }

    /**
     * Decodes the next row into codingLine; false at the end of the data.
     */
    private boolean readRow() {
        // No row once the data has ended or the /Rows count is reached.
        if (eof || (rows > 0 && row >= rows)) {
            return false;
        }
        if (byteAlign) {
            // Bytes enter the buffer whole, so nBits % 8 is what is left of the byte being read.
            eatBits(nBits % 8);
        }
        boolean twoD = encoding < 0;
        // fill bits and end-of-line codes; two end-of-lines in a row end the data
        int eols = 0;
        // A 12-bit window equal to 1 is an end-of-line code and is counted. An all-zero window is
        // fill and is skipped one bit at a time while input lasts. Any other value starts the row.
        for (;;) {
            int bits = lookBits(12);
            if (bits == 1) {
                eatBits(12);
                eols++;
                if (byteAlign) {
                    eatBits(nBits % 8);
                }
            } else if (bits == 0 && !inputEnd) {
                eatBits(1);
            } else {
                break;
            }
        }
        // The data also ends once the input is used up and only zero padding remains.
        if ((eols >= 2 && endOfBlock) || (inputEnd && lookBits(12) == 0)) {
            eof = true;
            return false;
        }
        // In mixed coding a tag bit of 0 marks a 2D row and 1 a 1D row.
        if (encoding > 0) {
            twoD = lookBits(1) == 0;
            eatBits(1);
        }
        nCoding = 0;
        if (twoD) {
            // a0 starts just left of column 0, with colour 0 (white).
            int a0 = -1;
            int color = 0;
            while (a0 < columns) {
                int mode = readCode(modes);
                // Runs coded from a0 count from column 0 when a0 is still -1.
                int start = Math.max(a0, 0);
                int i = 0;
                // Finds b1, the first reference change right of a0 whose index parity equals the
                // current colour, where a run of that colour ends on the line above. b2 is the
                // change after it. Both become columns when the reference line runs out.
                while (i < nRef && (refLine[i] <= a0 || (i & 1) != color)) {
                    i++;
                }
                int b1 = i < nRef ? refLine[i] : columns;
                int b2 = i + 1 < nRef ? refLine[i + 1] : columns;
                if (mode == PASS) {
                    // Pass mode adds no change and keeps the colour; the run goes on below b2.
                    a0 = b2;
                } else if (mode == HORIZ) {
                    // Horizontal mode gives two runs, the current colour first; e.g. start 10,
                    // runs 5 and 3 add changes at 15 and 18. The colour stays because it flips
                    // twice.
                    int r1 = readRun(color == 1);
                    int r2 = readRun(color == 0);
                    if (r1 < 0 || r2 < 0) {
                        eof = true;
                        break;
                    }
                    addChange(start + r1);
                    addChange(start + r1 + r2);
                    a0 = start + r1 + r2;
                } else if (mode >= -3 && mode <= 3) {
                    // Vertical mode puts the change relative to b1, e.g. b1 40 and mode -2 give
                    // 38, then flips the colour; a0 never moves back past start.
                    int a1 = b1 + mode;
                    addChange(a1);
                    a0 = Math.max(a1, start);
                    color ^= 1;
                } else {
                    PDFError.error(getPos(), "Bad 2D code in CCITTFax stream");
                    eof = true;
                    break;
                }
            }
        } else {
            // One-dimensional rows are runs in turn from white, each adding its end, e.g. runs 3
            // and 5 give changes at 3 and 8.
            int pos = 0;
            int color = 0;
            while (pos < columns) {
                int r = readRun(color == 1);
                if (r < 0) {
                    PDFError.error(getPos(), "Bad code in CCITTFax stream");
                    eof = true;
                    break;
                }
                pos += r;
                addChange(pos);
                color ^= 1;
            }
        }
        // The row always ends with a change at columns so the last run reaches the edge.
        if (nCoding == 0 || codingLine[nCoding - 1] < columns) {
            addChange(columns);
        }
        // the row becomes the reference line, zero-length runs taken out
        nRef = 0;
        for (int i = 0; i < nCoding; i++) {
            if (i + 1 < nCoding && codingLine[i] == codingLine[i + 1] && ((nRef & 1) == (i & 1))) {
                i++;
                continue;
            }
            refLine[nRef++] = codingLine[i];
        }
        if (nRef == 0 || refLine[nRef - 1] < columns) {
            refLine[nRef++] = (short) columns;
        }
        row++;
        return true;
    }

    /**
     * Decodes the next row into run boundaries: line[0] is 0, then the end of each run, white and
     * black in turn starting with white, the last being the row width. Returns how many entries;
     * 0 at the end of the data.
     */
    int readRunLine(short[] line) {
        // An empty line array gives 0 even though a row was decoded and used up.
        if (!readRow() || line.length == 0) {
            return 0;
        }
        line[0] = 0;
        // Changes that don't fit in line after its leading 0 are left out.
        int n = Math.min(nCoding, line.length - 1);
        System.arraycopy(codingLine, 0, line, 1, n);
        return n + 1;
    }

    private boolean fillRowBytes() {
        if (!readRow()) {
            return false;
        }
        // Starts the row all white: 0 bits when BlackIs1, 1 bits otherwise.
        byte fill = (byte) (blackIs1 ? 0 : 0xff);
        java.util.Arrays.fill(rowBytes, fill);
        int x = 0;
        for (int i = 0; i < nCoding; i++) {
            int end = codingLine[i];
            // Odd-indexed entries close black runs, which run from the previous entry.
            if ((i & 1) == 1) {
                // a black run from x to end
                for (int p = x; p < end; p++) {
                    if (blackIs1) {
                        // Column p is bit 0x80 >> (p & 7) of byte p >> 3, e.g. column 10 is mask
                        // 0x20 of byte 1.
                        rowBytes[p >> 3] |= (byte) (0x80 >> (p & 7));
                    } else {
                        rowBytes[p >> 3] &= (byte) ~(0x80 >> (p & 7));
                    }
                }
            }
            x = end;
        }
        rowPtr = 0;
        // A row always gives whole bytes; bits past columns in the last byte stay white.
        rowLen = rowBytes.length;
        return true;
    }

    int getChar() {
        // Decodes a new row only once every byte of the current one has been read; -1 when no row
        // is left.
        if (rowPtr >= rowLen && !fillRowBytes()) {
            return -1;
        }
        return rowBytes[rowPtr++] & 0xff;
    }

    int lookChar() {
        if (rowPtr >= rowLen && !fillRowBytes()) {
            return -1;
        }
        // Same as getChar but leaves rowPtr in place.
        return rowBytes[rowPtr] & 0xff;
    }
}
