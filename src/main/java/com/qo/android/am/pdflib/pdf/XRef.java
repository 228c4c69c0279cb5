/*
 * Builds an object-number index for a PDF byte stream and fetches objects through it. The
 * constructor finds the offset after the last startxref, then follows classic tables and
 * cross-reference streams through their /Prev links, filling XRefEntryTable. If no offset is
 * found, the last section read fails, or the trailer has no /Root reference, constructXRef rescans
 * the file line by line instead. Slots are written only while still at -1, so the first section
 * read for an object number wins over later ones. fetch parses uncompressed objects at their
 * offset, decrypting with the key from setEncryption, and reads compressed ones through one cached
 * ObjectStream.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.render.PDFObserver;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

class XRef {
    static final int XREFENTRYSIZE = 7;
    private static final int defPermFlags = 0xfffc;
    /**
     * Single-bit masks; each okTo method tests exactly one of them against permFlags.
     */
    private static final int permPrint = 4, permChange = 8, permCopy = 16, permNotes = 32;
    /**
     * Encryption state stays at its defaults until setEncryption runs; fetch reads encrypted,
     * fileKey, encAlgorithm and keyLength, and the okTo methods read permFlags and
     * ownerPasswordOk.
     */
    private boolean encrypted;
    private int permFlags;
    private boolean ownerPasswordOk;
    private byte fileKey[];
    private int keyLength;
    private int encVersion;
    private int encAlgorithm;
    /**
     * Parallel arrays indexed by object number; constructXRef discards it and builds a new one.
     */
    private XRefEntryTable xrefEntryTable;
    /**
     * Set by the first section that parses, which is the one startxref points to, and never
     * overwritten by sections reached through /Prev.
     */
    private PDFDict trailerDict;
    /**
     * Offset parsed after the last startxref; stays 0 when none is found or it does not parse.
     */
    private int lastXRefPos;
    /**
     * Positions of endstream lines in ascending scan order; filled only by constructXRef and
     * otherwise null, which makes getStreamEnd return 0.
     */
    private Vector streamEnds;
    /**
     * Outcome of the most recent section read: each reader clears it on entry and sets it only on
     * success, so after the constructor's loop it reflects only the last section.
     */
    private boolean xrefOk;
    private BaseStream str;
    /**
     * Base offset of the stream; stored table offsets are relative to it, so readXRef and fetch
     * add it back.
     */
    private int start;
    private PDFRef root;
    /**
     * Caches a single object stream; fetch replaces it whenever a compressed entry names a
     * different stream number.
     */
    ObjectStream objStr;
    Hashtable<Integer, Object> objCache;
    Hashtable<Integer, Object> colorMapCache;
    /**
     * Serves both as the number of tail characters scanned for startxref and as the first table
     * capacity when the table is empty.
     */
    private static final int xrefSearchSize = 1024;
    
    /**
     * Holds one entry per object number in three parallel arrays of length size; an offset of -1
     * means no section has defined that slot yet.
     */
    static private class XRefEntryTable {
        public int[] offsetArray;
        public short[] genArray;
        public byte[] typeArray;
        public int size;
        
        XRefEntryTable() {
            size = 0;
        }
        
        /**
         * Returns a new copy, so changing it does not touch the table; the index is not checked
         * here, which is why fetch checks the range first.
         */
        XRefEntry get(int i) {
            XRefEntry e = new XRefEntry();
            e.offset = offsetArray[i];
            e.gen = genArray[i];
            e.type = typeArray[i];
            return e;
        }
        
        /**
         * Reallocates all three arrays to length n and keeps the first size entries. The copy
         * assumes n >= size, and every caller grows the table only.
         */
        void setSize(int n) {
            int[] oa = new int[n];
            short[] ga = new short[n];
            byte[] ta = new byte[n];
            if (size > 0) {
                System.arraycopy(offsetArray, 0, oa, 0, size);
                System.arraycopy(genArray, 0, ga, 0, size);
                System.arraycopy(typeArray, 0, ta, 0, size);
            }
            // New slots get offset -1 so the section readers treat them as unset and fill them.
            Arrays.fill(oa, size, n, -1);
            Arrays.fill(ga, size, n, (short) 0);
            Arrays.fill(ta, size, n, (byte) 0);
            offsetArray = oa;
            genArray = ga;
            typeArray = ta;
            size = n;
        }
    }

    /**
     * For uncompressed entries offset is a byte position and gen the generation; for compressed
     * entries offset holds the containing object stream's number and gen the index inside that
     * stream.
     */
    static private class XRefEntry {
        static final int free = 0;
        static final int uncompressed = 1;
        static final int compressed = 2;
        int offset;
        short gen;
        byte type;
        
        XRefEntry() {
            offset = -1;
            gen = 0;
            type = free;
        }
    }
    
    XRef(BaseStream str, PDFObserver observer) throws DamagedException {
        int pos;
        encrypted = false;
        permFlags = defPermFlags;
        ownerPasswordOk = false;
        fileKey = new byte[16];
        xrefEntryTable = new XRefEntryTable();
        trailerDict = null;
        streamEnds = null;
        objStr = null;
        objCache = new Hashtable<Integer, Object>();
        colorMapCache = new Hashtable<Integer, Object>();
        this.str = str;
        start = this.str.getStart();
        // getStartXref returns 0 when it finds no usable offset, so an offset of 0 also sends the
        // file to reconstruction.
        if ((pos = getStartXref()) != 0) {
            for (;;) {
                // Each call returns the /Prev offset of the section it read, or 0 at the end of
                // the chain, on failure, or when cancelled.
                pos = readXRef(pos, observer);
                if (observer != null && observer.pdfCancelled())
                    return;
                if (pos == 0)
                    break;
            }
            // Only the last section read decides whether to rebuild; entries already collected are
            // thrown away by constructXRef.
            if (!xrefOk)
                constructXRef();
        } else {
            constructXRef();
        }
        Object obj;
        // The trailer must reference the catalog; otherwise constructXRef rescans and sets root
        // from a trailer it finds.
        if ((obj = trailerDict.lookupNF("/Root")) instanceof PDFRef) {
            root = (PDFRef) obj;
        } else {
            constructXRef();
        }
        // Links the trailer dictionary to this table so its values can be looked up through this
        // table.
        trailerDict.setXRef(this);
    }
    
    /**
     * Scans the whole stream from its reset position one line at a time. Trailer lines are parsed
     * as dictionaries, and the last one with a /Root reference supplies root and trailerDict.
     * Lines of the form "num gen obj" record the line's start as that object's offset, and
     * endstream lines are logged for getStreamEnd. Throws DamagedException when no trailer with
     * /Root is seen or an object number overflows the size rounding.
     */
    private void constructXRef() throws DamagedException {
        PDFError.error(-1, "PDF file is damaged - attempting to reconstruct xref table...");
        xrefEntryTable = new XRefEntryTable();
        streamEnds = new Vector();
        str.reset();
        boolean gotRoot = false;
        for (;;) {
            int pos = str.getPos();
            String line;
            if ((line = str.getLine()) == null)
                break;
            int nNums;
            int num = 0;
            int p;
            // Skips leading whitespace so indented headers and keywords still match.
            for (p = 0; p < line.length() && Lexer.isSpace(line.charAt(p) & 0xff); ++p)
                ;
            if (p > 0)
                line = line.substring(p, line.length());
            if (line.startsWith("trailer")) {
                // Parses the object that begins 7 characters after the line start, the length of
                // the trailer keyword, using a substream that runs to the end.
                Parser parser = new Parser(null, new Lexer(null, str.makeSubStream(pos + 7, false, 0, null)), false);
                Object obj;
                if ((obj = parser.getObj()) instanceof PDFDict) {
                    Object rootObj;
                    if ((rootObj = ((PDFDict) obj).lookupNF("/Root")) instanceof PDFRef) {
                        root = (PDFRef) rootObj;
                        gotRoot = true;
                        trailerDict = (PDFDict) obj;
                    }
                }
                parser.close();
                continue;
            }
            // Reads the leading digit run as the object number, then requires whitespace, a digit
            // run for the generation, whitespace and "obj"; e.g. "12 0 obj" gives num 12, gen 0.
            // Any mismatch skips the line.
            if (line.length() > 0 && line.charAt(0) >= '0' && line.charAt(0) <= '9') {
                nNums = 0;
                do
                    ++nNums;
                while (nNums < line.length() && line.charAt(nNums) >= '0' && line.charAt(nNums) <= '9');
                
                try {
                    // A digit run too long for an int throws here, and the line is skipped.
                    num = Integer.parseInt(line.substring(0, nNums));
                } catch (NumberFormatException e) {
                    continue;
                }
                if (nNums >= line.length() || !Lexer.isSpace(line.charAt(nNums)))
                    continue;
                do
                    ++nNums;
                while (nNums < line.length() && Lexer.isSpace(line.charAt(nNums)));
                
                if (nNums >= line.length() || line.charAt(nNums) < '0' || line.charAt(nNums) > '9')
                    continue;
                int nGens = nNums;
                do
                    ++nGens;
                while (nGens < line.length() && line.charAt(nGens) >= '0' && line.charAt(nGens) <= '9');
                int gen;
                try {
                    gen = Integer.parseInt(line.substring(nNums, nGens));
                } catch (NumberFormatException e) {
                    continue;
                }
                if (nGens >= line.length() || !Lexer.isSpace(line.charAt(nGens)))
                    continue;
                do
                    ++nGens;
                while (nGens < line.length() && Lexer.isSpace(line.charAt(nGens)));
                
                if (line.startsWith("obj", nGens)) {
                    if (num >= xrefEntryTable.size) {
                        int newSize = xrefEntryTable.size;
                        // Rounds num + 1 up to a multiple of 256, e.g. num 300 gives 556 & ~255 =
                        // 512; a negative result means the sum overflowed.
                        if ((newSize = num + 1 + 255 & ~255) < 0) {
                            PDFError.error(-1, "Bad object number");
                            throw new DamagedException();
                        }
                        xrefEntryTable.setSize(newSize);
                    }
                    // A later header for the same number replaces the stored one when its
                    // generation is at least as high, so the last definition in the file wins
                    // among equal generations.
                    if (xrefEntryTable.typeArray[num] == XRefEntry.free
                            || gen >= xrefEntryTable.genArray[num]) {
                        // Stored relative to start, matching the offsets in real tables, since
                        // fetch adds start back.
                        xrefEntryTable.offsetArray[num] = pos - start;
                        xrefEntryTable.genArray[num] = (short) gen;
                        xrefEntryTable.typeArray[num] = XRefEntry.uncompressed;
                    }
                }
                continue;
            }
            // Lines are read in order, so positions are appended in ascending order, which
            // getStreamEnd's binary search relies on.
            if (line.startsWith("endstream"))
                streamEnds.addElement(new Integer(pos));
        }
        if (!gotRoot) {
            PDFError.error(-1, "Couldn't find trailer dictionary");
            throw new DamagedException();
        }
    }
    
    /**
     * Parses the object at start + pos. The keyword xref leads to a classic table; the sequence
     * integer, integer, obj, stream leads to a cross-reference stream. Anything else returns 0
     * with xrefOk false. The parser is closed in every case through the finally block.
     */
    private int readXRef(int pos, PDFObserver observer) {
        int newPos = 0;
        xrefOk = false;
        Parser parser = new Parser(null,
                new Lexer(null, str.makeSubStream(start + pos, false, 0, null)),
                true);
        Object obj = parser.getObj();
        try {
            if (obj == "xref") {
                xrefOk = true;
                newPos = readXRefTable(parser, pos, observer);
                if (observer != null && observer.pdfCancelled())
                    newPos = 0;
                return newPos;
            } else {
                if (!(obj instanceof Integer))
                    return 0;
                if (!(parser.getObj() instanceof Integer))
                    return 0;
                if (parser.getObj() != "obj")
                    return 0;
                // The stream must follow the "num gen obj" header, otherwise the section is
                // rejected.
                if (!((obj = parser.getObj()) instanceof PDFStream))
                    return 0;
                xrefOk = true;
                newPos = readXRefStream((PDFStream) obj, pos, observer);
                if (observer == null || !observer.pdfCancelled())
                    return newPos;
            }
            newPos = 0;
        } finally {
            parser.close();
        }
        return newPos;
    }
    
    /**
     * Reads a cross-reference stream using its /Size, /W, /Index and /Prev entries. /W must give
     * three field widths of 0 to 4 bytes. Without /Index, a single section covers objects 0 to
     * size - 1. Returns the /Prev offset, or 0 on any failure or cancellation, leaving xrefOk
     * false.
     */
    private int readXRefStream(PDFStream xrefStr, int pos, PDFObserver observer) {
        int newPos = 0;
        int[] w = new int[3];
        xrefOk = false;
        PDFDict dict = xrefStr.getDict();
        Object obj1;
        if (!((obj1 = dict.lookupNF("/Size")) instanceof Integer))
            return 0;
        int size = ((Integer) obj1).intValue();
        if (size < 0)
            return 0;
        // Grows the table to /Size up front; sections that run past it grow it further in
        // readXRefStreamSection.
        if (size > xrefEntryTable.size)
            xrefEntryTable.setSize(size);
        Object obj2;
        if (((obj2 = dict.lookupNF("/W")) instanceof PDFArray) && ((PDFArray) obj2).getLength() >= 3) {
            for (int i = 0; i < 3; ++i) {
                Object obj3;
                if (!((obj3 = ((PDFArray) obj2).get(i)) instanceof Integer))
                    return 0;
                w[i] = ((Integer) obj3).intValue();
                if (w[i] < 0 || w[i] > 4)
                    return 0;
            }
            // Rewinds the decoded data so the sections below read their rows from the start.
            xrefStr.reset();
            Object obj3;
            if ((obj3 = dict.lookupNF("/Index")) instanceof PDFArray) {
                // /Index holds pairs of first object number and count; an odd trailing element is
                // ignored.
                for (int i = 0; i + 1 < ((PDFArray) obj3).getLength(); i += 2) {
                    Object obj4;
                    if (!((obj4 = ((PDFArray) obj3).get(i)) instanceof Integer))
                        return 0;
                    int first = ((Integer) obj4).intValue();
                    if (!((obj4 = ((PDFArray) obj3).get(i + 1)) instanceof Integer))
                        return 0;
                    int n = ((Integer) obj4).intValue();
                    if (first < 0 || n < 0 || !readXRefStreamSection(xrefStr, w, first, n, observer))
                        return 0;
                    if (observer != null && observer.pdfCancelled())
                        return 0;
                }
            } else {
                if (!readXRefStreamSection(xrefStr, w, 0, size, observer))
                    return 0;
                if (observer != null && observer.pdfCancelled())
                    return 0;
            }
            newPos = (obj2 = dict.lookupNF("/Prev")) instanceof Integer ? ((Integer) obj2).intValue() : 0;
            // Only the newest section's dictionary becomes the trailer, since older ones are read
            // later through /Prev.
            if (trailerDict == null)
                trailerDict = dict;
            xrefOk = true;
        }
        return newPos;
    }
    
    /**
     * Decodes n rows for objects first to first + n - 1, writing only slots still at -1. When the
     * table is too small it doubles from its size (or 1024 when empty) until it fits, then caps at
     * first + n + 5000; e.g. size 0 and first + n = 3000 gives 1024, 2048, 4096. Returns false on
     * overflow, truncated data, an unknown type or cancellation.
     */
    private boolean readXRefStreamSection(PDFStream xrefStr, int[] w, int first, int n, PDFObserver observer) {
        if (first + n < 0)
            return false;
        if (first + n > xrefEntryTable.size) {
            int newSize;
            if (xrefEntryTable.size > 0)
                newSize = xrefEntryTable.size * 2;
            else
                newSize = xrefSearchSize;
            while (first + n > newSize && newSize > 0)
                newSize <<= 1;
            if (newSize < 0)
                return false;
            if (newSize > first + n + 5000)
                newSize = first + n + 5000;
            xrefEntryTable.setSize(newSize);
        }
        boolean usePredictor;
        FlateStream flateStr = null;
        // The direct row decoding below is used only for widths 1, at least 2 and 1, on a Flate
        // stream over a file stream whose predictor value is 10 or more; all other cases read
        // bytes one at a time.
        if (!(w[0] == 1 && w[1] >= 2 && w[2] == 1))
            usePredictor = false;
        else if (!(xrefStr instanceof FlateStream))
            usePredictor = false;
        else {
            flateStr = (FlateStream) xrefStr;
            if (!(flateStr.pred != null && flateStr.pred.getPredictorValue() >= 10))
                usePredictor = false;
            else if (!(flateStr.getBaseStream() instanceof FileStream))
                usePredictor = false;
            else
                usePredictor = true;
        }
        if (!usePredictor) {
            int c = 0;
            // Every 31st row polls the observer so cancellation is noticed without a call per row.
            for (int i = first; i < first + n; ++i) {
                ++c;
                if (c > 30) {
                    if (observer != null && observer.pdfCancelled())
                        return false;
                    c = 0;
                }
                int type;
                int dummy;
                // A zero-width type field defaults to type 1, uncompressed.
                if (w[0] == 0)
                    type = 1;
                else {
                    type = 0;
                    for (int j = 0; j < w[0]; ++j) {
                        if ((dummy = xrefStr.getChar()) == -1)
                            return false;
                        // Fields are big-endian; e.g. widths 1, 2, 1 and bytes 01 00 C8 00 give
                        // type 1, field 200, gen 0.
                        type = type << 8 | dummy;
                    }
                }
                int idx = 0;
                for (int j = 0; j < w[1]; ++j) {
                    if ((dummy = xrefStr.getChar()) == -1)
                        return false;
                    idx = idx << 8 | dummy;
                }
                int gen = 0;
                for (int j = 0; j < w[2]; ++j) {
                    if ((dummy = xrefStr.getChar()) == -1)
                        return false;
                    gen = gen << 8 | dummy;
                }
                // A slot already set by a newer section is left alone, but its row is still
                // consumed so the following rows stay aligned.
                if (xrefEntryTable.offsetArray[i] == -1)
                    switch (type) {
                        case 0:
                            xrefEntryTable.offsetArray[i] = idx;
                            xrefEntryTable.genArray[i] = (short) gen;
                            xrefEntryTable.typeArray[i] = XRefEntry.free;
                            break;
                        case 1:
                            xrefEntryTable.offsetArray[i] = idx;
                            xrefEntryTable.genArray[i] = (short) gen;
                            xrefEntryTable.typeArray[i] = XRefEntry.uncompressed;
                            break;
                        case 2:
                            xrefEntryTable.offsetArray[i] = idx;
                            xrefEntryTable.genArray[i] = (short) gen;
                            xrefEntryTable.typeArray[i] = XRefEntry.compressed;
                            break;
                        default:
                            return false;
                    }
            }
        } else {
            // Rows are decoded here directly, undoing the PNG "Up" predictor against the previous row
            int nWords = w[1] + 2;
            // Rejects counts where (nWords + 1) * n would overflow an int.
            if (n > Integer.MAX_VALUE / (nWords + 1))
                return false;
            int bufSize = (nWords + 1) * n;
            byte[] buf = new byte[bufSize];
            flateStr.read(buf, 0, bufSize);
            // The predictor's line buffer serves as the previous row; it must hold at least nWords
            // bytes, and each row's decoded values are written back into it for the next row.
            byte[] prevRow = flateStr.pred.getPredLine();
            if (prevRow == null || prevRow.length < nWords)
                return false;
            int bufPtr = 0;
            int c = 0;
            for (int i = first; i < first + n; ++i) {
                ++c;
                if (c > 30) {
                    if (observer != null && observer.pdfCancelled())
                        return false;
                    c = 0;
                }
                int type = buf[bufPtr++];
                // every row must carry the "Up" predictor tag
                if (type != 2)
                    return false;
                int idx;
                int gen;
                int k = 0;
                // Each data byte is added to the same column of the previous row, and the sum is
                // both stored back and read as the field value.
                prevRow[k] += buf[bufPtr++];
                type = prevRow[k++];
                prevRow[k] += buf[bufPtr++];
                idx = prevRow[k++] & 0xff;
                prevRow[k] += buf[bufPtr++];
                // Field bytes combine big-endian; e.g. decoded bytes 01 and 2C give 300.
                idx = (idx << 8) + (prevRow[k++] & 0xff);
                if (w[1] >= 3) {
                    prevRow[k] += buf[bufPtr++];
                    idx = (idx << 8) + (prevRow[k++] & 0xff);
                }
                if (w[1] == 4) {
                    prevRow[k] += buf[bufPtr++];
                    idx = (idx << 8) + (prevRow[k++] & 0xff);
                }
                prevRow[k] += buf[bufPtr++];
                // The generation is always a single byte here, matching the w[2] == 1 condition.
                gen = prevRow[k] & 0xff;
                if (xrefEntryTable.offsetArray[i] == -1)
                    switch (type) {
                        case 0:
                            xrefEntryTable.offsetArray[i] = idx;
                            xrefEntryTable.genArray[i] = (short) gen;
                            xrefEntryTable.typeArray[i] = XRefEntry.free;
                            break;
                        case 1:
                            xrefEntryTable.offsetArray[i] = idx;
                            xrefEntryTable.genArray[i] = (short) gen;
                            xrefEntryTable.typeArray[i] = XRefEntry.uncompressed;
                            break;
                        case 2:
                            xrefEntryTable.offsetArray[i] = idx;
                            xrefEntryTable.genArray[i] = (short) gen;
                            xrefEntryTable.typeArray[i] = XRefEntry.compressed;
                            break;
                        default:
                            return false;
                    }
            }
        }
        return true;
    }
    
    /**
     * Reads sections of a classic table until the trailer keyword, each starting with first object
     * number and count and followed by fixed 20-byte entries. It then parses the trailer
     * dictionary for /Prev and, when present, reads the /XRefStm stream. Returns the /Prev offset,
     * or 0 on bad data or cancellation.
     */
    private int readXRefTable(Parser parser, int tblPos, PDFObserver observer) {
        xrefOk = false;
        for (;;) {
            Object obj;
            // lookObj peeks, so the first number is still available to getXrefTableObject below.
            if ((obj = parser.lookObj()) == "trailer")
                break;
            if (!(obj instanceof Integer))
                return 0;
            int first = ((Integer) parser.getXrefTableObject()).intValue();
            if (!((obj = parser.getXrefTableObject()) instanceof Integer))
                return 0;
            int n = ((Integer) obj).intValue();
            // first + n < 0 catches int overflow of the sum.
            if (first < 0 || n < 0 || first + n < 0)
                return 0;
            if (first + n > xrefEntryTable.size) {
                int newSize;
                if (xrefEntryTable.size > 0)
                    newSize = xrefEntryTable.size * 2;
                else
                    newSize = xrefSearchSize;
                while (first + n > newSize && newSize > 0)
                    newSize <<= 1;
                if (newSize < 0)
                    return 0;
                if (newSize > first + n + 5000)
                    newSize = first + n + 5000;
                xrefEntryTable.setSize(newSize);
            }
            // Each entry takes exactly 20 bytes, so the whole section is read in one call and
            // parsed by position.
            byte[] entry = new byte[20 * n];
            PDFStream xrefTblStr = parser.makeXrefTableStream(entry.length);
            xrefTblStr.reset();
            try {
                xrefTblStr.read(entry, 0, 20 * n);
            } catch (IOException io) {
                return 0;
            }
            xrefTblStr.close();
            int entryPos = 0;
            for (int i = first, c = 0; i < first + n; ++i) {
                ++c;
                if (c > 30) {
                    if (observer != null && observer.pdfCancelled())
                        return 0;
                    c = 0;
                }
                // Entry layout: ten offset digits, one separator, five generation digits, one
                // separator, one type byte, then two bytes that end the entry; any non-digit in a
                // numeric field rejects the table.
                int offset = 0;
                for (int j = 0; j < 10; ++j) {
                    int ch;
                    if ((ch = entry[entryPos++] & 0xff) < 48 || ch > 57)
                        return 0;
                    offset = offset * 10 + ch - 48;
                }
                int ch = entry[entryPos++];
                int gen = 0;
                for (int j = 0; j < 5; ++j) {
                    if ((ch = entry[entryPos++] & 0xff) < 48 || ch > 57)
                        return 0;
                    gen = gen * 10 + ch - 48;
                }
                ch = entry[entryPos++];
                // Only two type bytes are accepted, mapped to uncompressed and free; any other
                // byte rejects the table.
                if ((ch = entry[entryPos++] & 0xff) == 110)
                    ch = XRefEntry.uncompressed;
                else if (ch == 102)
                    ch = XRefEntry.free;
                else
                    return 0;
                if (xrefEntryTable.offsetArray[i] == -1) {
                    xrefEntryTable.offsetArray[i] = offset;
                    xrefEntryTable.genArray[i] = (short) gen;
                    xrefEntryTable.typeArray[i] = (byte) ch;
                    // a section wrongly starting at 1 with the free head entry is shifted down to 0
                    if (i == 1 && first == 1 && offset == 0 && gen == 65535 && ch == XRefEntry.free) {
                        xrefEntryTable.offsetArray[i] = -1;
                        first = 0;
                        i = 0;
                        xrefEntryTable.offsetArray[0] = offset;
                        xrefEntryTable.genArray[0] = (short) gen;
                        xrefEntryTable.typeArray[0] = (byte) ch;
                    }
                }
                // Skips the two ending bytes so entryPos lands on the next entry.
                entryPos += 2;
            }
        }
        // Consumes the trailer keyword that lookObj only peeked at.
        parser.getObj();
        Object obj;
        if (!((obj = parser.getObj()) instanceof PDFDict))
            return 0;
        PDFDict dict = (PDFDict) obj;
        int newPos;
        // /Prev is accepted as a plain integer or, from a reference, its object number; anything
        // else ends the chain.
        if ((obj = dict.lookupNF("/Prev")) instanceof Integer)
            newPos = ((Integer) obj).intValue();
        else if (obj instanceof PDFRef)
            newPos = ((PDFRef) obj).getNum();
        else
            newPos = 0;
        if (trailerDict == null)
            trailerDict = dict;
        xrefOk = true;
        // Entries from the table were written first, so the stream only fills slots the table left
        // unset. The nested readXRef overwrites xrefOk, hence the check after it.
        if ((obj = dict.lookup("/XRefStm")) instanceof Integer) {
            readXRef(((Integer) obj).intValue(), observer);
            if (!xrefOk || observer != null && observer.pdfCancelled())
                return 0;
        }
        return newPos;
    }
    
    /**
     * Returns null for out-of-range numbers, free entries, a generation mismatch or a header that
     * does not read "num gen obj" with the requested numbers.
     */
    Object fetch(PDFRef ref) {
        if (ref.getNum() < 0 || ref.getNum() >= xrefEntryTable.size)
            return null;
        XRefEntry e = xrefEntryTable.get(ref.getNum());
        switch (e.type) {
            case XRefEntry.uncompressed:
                if (e.gen != ref.getGen())
                    return null;
                Parser parser = new Parser(this, new Lexer(this, str.makeSubStream(start + e.offset,
                        false, 0, null)), true);
                try {
                    Object obj1;
                    Object obj2;
                    Object obj3;
                    obj1 = parser.getObj();
                    obj2 = parser.getObj();
                    obj3 = parser.getObj();
                    if (!(obj1 instanceof Integer) || ((Integer) obj1).intValue() != ref.getNum()
                            || !(obj2 instanceof Integer) || ((Integer) obj2).intValue() != ref.getGen()
                            || obj3 != "obj") {
                        return null;
                    }
                    // Parses the body with the file key when encrypted, passing the object number
                    // and generation to the parser.
                    obj3 = parser.getObj(encrypted ? fileKey : null, encAlgorithm, keyLength, ref.getNum(),
                            ref.getGen());
                    return obj3;
                } finally {
                    parser.close();
                }
            case XRefEntry.compressed:
                // Objects inside object streams must be referenced with generation 0, because the
                // entry's gen field holds the stream index.
                if (ref.getGen() != 0)
                    return null;
                // Builds the ObjectStream, and with it parses every object in that stream, only
                // when the cached one is for another stream number.
                if (objStr == null || objStr.getObjStrNum() != e.offset) {
                    objStr = new ObjectStream(this, e.offset);
                    return objStr.getObject(e.gen, ref.getNum());
                } else {
                    return objStr.getObject(e.gen, ref.getNum());
                }
            case XRefEntry.free:
            default:
                return null;
        }
    }
    
    Object getCatalog() {
        return fetch(root);
    }
    
    public Object getDocInfo() {
        return trailerDict.lookup("/Info");
    }
    
    public Object getDocInfoNF() {
        return trailerDict.lookupNF("/Info");
    }
    
    int getLastXRefPos() {
        return lastXRefPos;
    }
    
    int getNumObjects() {
        return xrefEntryTable.size;
    }
    
    PDFRef getRoot() {
        return root;
    }
    
    /**
     * Positions the stream with setPos(xrefSearchSize, -1) and reads up to 1024 characters. It
     * keeps the last "startxref" in that text, skips whitespace and parses the next token as the
     * offset. Returns that offset, or 0 when the keyword is missing or the token is not an int.
     */
    int getStartXref() {
        StringBuffer buf = new StringBuffer(xrefSearchSize);
        int p;
        str.setPos(xrefSearchSize, -1);
        for (p = 0; p < xrefSearchSize; ++p) {
            int ch;
            if ((ch = str.getChar()) == -1) break;
            buf.append((char) ch);
        }
        
        String buf2;
        buf2 = buf.toString();
        int c1 = buf2.indexOf("startxref");
        // Moves c1 forward until no later match exists, so the final startxref wins.
        while (c1 >= 0) {
            int c2 = buf2.indexOf("startxref", c1 + 9);
            if (c2 < 0)
                break;
            c1 = c2;
        }
        if (c1 < 0)
            p = 0;
        else {
            for (p = c1 + 9; p < buf2.length() && Lexer.isSpace(buf2.charAt(p)); ++p)
                ;
            int c2;
            for (c2 = p; c2 < buf2.length() && !Lexer.isSpace(buf2.charAt(c2)); ++c2)
                ;
            try {
                lastXRefPos = Integer.parseInt(buf2.substring(p, c2));
                p = lastXRefPos;
            } catch (NumberFormatException e) {
                p = 0;
            }
        }
        return p;
    }
    
    /**
     * Returns the smallest recorded endstream position that is >= pos, or 0 when there are none or
     * pos is past the last. a starts at -1 as a sentinel below index 0. E.g. ends 100, 500, 900
     * with pos 450: m = 0 sets a = 0, m = 1 sets b = 1, the loop stops, and 500 is returned.
     */
    int getStreamEnd(int pos) {
        int streamEnd;
        if (streamEnds == null || streamEnds.isEmpty()
                || pos > ((Integer) streamEnds.lastElement()).intValue())
            streamEnd = 0;
        else {
            int a = -1;
            int b = streamEnds.size() - 1;
            for (; b - a > 1;) {
                int m = (a + b) / 2;
                if (pos <= ((Integer) streamEnds.get(m)).intValue())
                    b = m;
                else
                    a = m;
            }
            streamEnd = ((Integer) streamEnds.get(b)).intValue();
        }
        return streamEnd;
    }
    
    PDFDict getTrailerDict() {
        return trailerDict;
    }
    
    boolean isEncrypted() {
        return encrypted;
    }
    
    /**
     * False only when the notes bit is clear and either ignoreOwnerPW is set or the owner password
     * was not verified; a verified owner password allows it unless ignoreOwnerPW is passed. The
     * three methods below use the same rule with their own bit.
     */
    boolean okToAddNotes(boolean ignoreOwnerPW) {
        return (((ignoreOwnerPW || !ownerPasswordOk) && (permFlags & permNotes) == 0) ? false : true);
    }
    
    boolean okToChange(boolean ignoreOwnerPW) {
        return (((ignoreOwnerPW || !ownerPasswordOk) && (permFlags & permChange) == 0) ? false : true);
    }
    
    boolean okToCopy(boolean ignoreOwnerPW) {
        return (((ignoreOwnerPW || !ownerPasswordOk) && (permFlags & permCopy) == 0) ? false : true);
    }
    
    boolean okToPrint(boolean ignoreOwnerPW) {
        return (((ignoreOwnerPW || !ownerPasswordOk) && (permFlags & permPrint) == 0) ? false : true);
    }
    
    /**
     * Marks the document encrypted and stores the permissions and key details used by fetch and
     * the okTo methods.
     */
    void setEncryption(int permFlagsA, boolean ownerPasswordOkA, byte[] fileKeyA, int keyLengthA, int encVersionA, int encAlgorithmA) {
        encrypted = true;
        permFlags = permFlagsA;
        ownerPasswordOk = ownerPasswordOkA;
        // Caps the length at 16 because fileKey is a fixed 16-byte buffer; only that many bytes
        // are copied, so fileKeyA must hold at least keyLength bytes.
        if (keyLengthA <= 16)
            keyLength = keyLengthA;
        else
            keyLength = 16;
        for (int i = 0; i < keyLength; ++i)
            fileKey[i] = fileKeyA[i];
        encVersion = encVersionA;
        encAlgorithm = encAlgorithmA;
    }
    
    /**
     * Holds every object of one object stream, parsed eagerly in the constructor and served by
     * index.
     */
    private static class ObjectStream {
        private int objStrNum;
        private int nObjects;
        private int[] objNums;
        private Object[] objs;
        
        /**
         * Fetches stream objStrNum with generation 0, reads /N pairs of object number and relative
         * offset from the first /First bytes, then parses each object from its offset. On any bad
         * value it returns early, leaving objs empty or partly filled, and getObject then returns
         * null.
         */
        ObjectStream(XRef xref, int objStrNumA) {
            objStrNum = objStrNumA;
            nObjects = 0;
            objs = null;
            objNums = null;
            PDFRef ref = new PDFRef(objStrNum, 0);
            Object objStrObj = xref.fetch(ref);
            if (!(objStrObj instanceof PDFStream))
                return;
            Object tempObj;
            if (!((tempObj = ((PDFStream) objStrObj).getDict().lookup("/N")) instanceof Integer))
                return;
            nObjects = ((Integer) tempObj).intValue();
            if (nObjects <= 0)
                return;
            if (!((tempObj = ((PDFStream) objStrObj).getDict().lookup("/First")) instanceof Integer))
                return;
            int first = ((Integer) tempObj).intValue();
            if (first < 0)
                return;
            objs = new Object[nObjects];
            objNums = new int[nObjects];
            int[] objOffs = new int[nObjects];
            ((PDFStream) objStrObj).reset();
            // The header parser reads through a substream limited to first bytes, so it cannot run
            // into object data.
            EmbedStream embedStr = new EmbedStream((PDFStream) objStrObj, null, null, true, first);
            Parser parser = new Parser(xref, new Lexer(xref, embedStr), false);
            for (int i = 0; i < nObjects; ++i) {
                Object tempObj1;
                Object tempObj2;
                tempObj1 = parser.getObj();
                tempObj2 = parser.getObj();
                if (!(tempObj1 instanceof Integer) || !(tempObj2 instanceof Integer)) {
                    parser.close();
                    ((PDFStream) objStrObj).close();
                    return;
                }
                objNums[i] = ((Integer) tempObj1).intValue();
                objOffs[i] = ((Integer) tempObj2).intValue();
                // Offsets must be non-negative and non-decreasing, since each object's length
                // below is the gap to the next offset.
                if (objNums[i] < 0 || objOffs[i] < 0
                        || i > 0 && objOffs[i] < objOffs[i - 1]) {
                    parser.close();
                    ((PDFStream) objStrObj).close();
                    return;
                }
            }
            // Drains the rest of the header so the underlying stream sits at the /First position.
            while (embedStr.getChar() != -1)
                ;
            parser.close();
            // Skips any gap between /First and the first object's offset, e.g. /First 40 with
            // offset 2 skips 2 bytes.
            for (; first < objOffs[0]; ++first)
                ((PDFStream) objStrObj).getChar();
            for (int i = 0; i < nObjects; ++i) {
                // The last object has no following offset, so its substream is not length-limited.
                if (i == nObjects - 1) {
                    embedStr = new EmbedStream((PDFStream) objStrObj, null, null, false, 0);
                } else {
                    embedStr = new EmbedStream((PDFStream) objStrObj, null, null, true, objOffs[i + 1] - objOffs[i]);
                }
                parser = new Parser(xref, new Lexer(xref, embedStr), false);
                objs[i] = parser.getObj();
                // Consumes what the parser left of this object so the next one starts exactly at
                // its offset.
                for (; embedStr.getChar() != -1; )
                    ;
                parser.close();
            }
            ((PDFStream) objStrObj).close();
        }
        
        int getObjStrNum() {
            return objStrNum;
        }
        
        /**
         * Returns null unless the index is in range and the stored number matches the requested
         * one, which catches entries that name the wrong stream slot.
         */
        Object getObject(int objIdx, int objNum) {
            if (objIdx < 0 || objIdx >= nObjects || objNum != objNums[objIdx])
                return null;
            return objs[objIdx];
        }
    }
}
