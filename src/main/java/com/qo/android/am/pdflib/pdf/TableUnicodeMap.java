/*
 * Maps Unicode code points to byte sequences in some output encoding. parse reads a text table
 * line by line, where each line holds a hex start, end and code, or just a code point and code.
 * Codes of up to four bytes become ranges, and longer codes for a single code point go into an
 * extension list. mapUnicode binary-searches the ranges by start and then scans the extensions, so
 * the table's range lines must appear in ascending start order.
 */
package com.qo.android.am.pdflib.pdf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

class TableUnicodeMap extends UnicodeMap
{
    private static final int maxExtCode = 16;

    /**
     * A block of code points start..end that map to consecutive codes beginning at code, each
     * written as nBytes big-endian bytes.
     */
    static class UnicodeMapRange
    {
        int start, end, code, nBytes;

        UnicodeMapRange(int startA, int endA, int codeA, int nBytesA)
        {
            start = startA;
            end = endA;
            code = codeA;
            nBytes = nBytesA;
        }
    };

    /**
     * One code point with its explicit byte sequence, used for codes longer than four bytes.
     */
    private static class UnicodeMapExt
    {
        int u;
        byte[] code;

        UnicodeMapExt(int uA, byte[] codeA)
        {
            u = uA;
            code = codeA;
        }
    };

    /**
     * Used by parse: both lists start empty and unicodeOut is false, so parsed maps never report
     * Unicode output.
     */
    TableUnicodeMap(String encodingNameA)
    {
        super(encodingNameA);
        unicodeOut = false;
        ranges = new Vector();
        eMaps = new Vector();
    }

    /**
     * Builds a map from a prepared range array; eMaps stays null, so mapUnicode skips the
     * extension scan.
     */
    TableUnicodeMap(String encodingNameA, boolean unicodeOutA, UnicodeMapRange[] rangesA)
    {
        super(encodingNameA);
        unicodeOut = unicodeOutA;
        ranges = new Vector();
        for (int i = 0; i < rangesA.length; ++i)
        {
            ranges.add(rangesA[i]);
        }
        eMaps = null;
    }

    static TableUnicodeMap parse(String encodingNameA)
    {
        RandomAccessFile f;
        TableUnicodeMap map;
        String line;
        StringTokenizer tok;
        String tok0, tok1, tok2a;
        int n, uBottom, uTop, code;
        byte[] codeBuf;
        int u;
        int line1;

        // When no table is found, the error is reported and null is returned instead of an empty
        // map.
        if ((f = GlobalParams.obj.getUnicodeMapFile(encodingNameA)) == null)
        {
            PDFError.error(-1, "Couldn't find unicodeMap file for the '" +
                    encodingNameA + "' encoding");
            return null;
        }
        map = new TableUnicodeMap(encodingNameA);
        line1 = 1;
        try
        {
            while ((line = f.readLine()) != null)
            {
                tok = new StringTokenizer(line, " \t\r\n");
                // Lines with fewer than two tokens, blank lines included, are reported as bad and
                // skipped.
                if (tok.countTokens() >= 2)
                {
                    tok0 = tok.nextToken();
                    tok1 = tok.nextToken();
                    if (tok.hasMoreTokens())
                    {
                        tok2a = tok.nextToken();
                    }
                    else
                    {
                        // two-token form maps a single code point
                        tok2a = tok1;
                        tok1 = tok0;
                    }
                    // The code's byte count comes from its hex digit count, e.g. "8140" gives 2;
                    // an odd digit count rounds down.
                    n = tok2a.length() / 2;
                    try
                    {
                        // For example, "0020 007e 20" adds the range 0x20..0x7e starting at code
                        // 0x20, one byte wide.
                        if (n <= 4)
                        {
                            uBottom = Integer.parseInt(tok0, 16);
                            uTop = Integer.parseInt(tok1, 16);
                            code = Integer.parseInt(tok2a, 16);
                            map.ranges.add(new UnicodeMapRange(uBottom,
                                            uTop, code, n));
                        }
                        else if (tok1.equals(tok0))
                        {
                            // Codes longer than four bytes are kept only when start equals end;
                            // such range lines add nothing.
                            codeBuf = new byte[n];
                            u = Integer.parseInt(tok0, 16);
                            for (int i = 0; i < n; ++i)
                            {
                                // Each pair of hex digits becomes one byte, so "0a0b0c0d0e" gives
                                // the five bytes 0x0a through 0x0e.
                                codeBuf[i] =
                                        (byte) Integer.parseInt(tok2a.substring(i * 2, i * 2 + 2), 16);
                            }
                            map.eMaps.add(new UnicodeMapExt(u, codeBuf));
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        // A malformed number only drops that line, and parsing goes on with the
                        // next.
                        PDFError.error(
                                -1, "Bad line (" + line1 +
                                ") in unicodeMap file for the '" +
                                encodingNameA + "' encoding");
                    }
                }
                else
                {
                    PDFError.error(-1, "Bad line (" + line1 +
                            ") in unicodeMap file for the '" +
                            encodingNameA + "' encoding");
                }
                // The counter is 1-based and advances on every line, bad ones included, so
                // messages point at the real line.
                ++line1;
            }
            f.close();
        }
        catch (IOException e)
        {
            PDFError.error(-1, e.getMessage());
            // On a read error the file is closed quietly and null is returned, discarding any
            // ranges parsed so far.
            IOUtils.closeQuietly(f);
            return null;
        }
        return map;
    }

    boolean isUnicode()
    {
        return unicodeOut;
    }

    /**
     * Returns the encoded bytes for u: ranges are checked first, then the extension list, and an
     * empty array means unmapped.
     */
    byte[] mapUnicode(int u)
    {
        int a, b, m;
        UnicodeMapRange r;
        UnicodeMapExt eMap;
        byte[] buf;
        int code;
        int i;

        // check the range list
        a = 0;
        b = ranges.size();
        // Reads element 0, so at least one range must exist; a u below the first start goes
        // straight to the extension list.
        if (u < ((UnicodeMapRange) (ranges.elementAt(0))).start)
        {
            // do nothing -- u is below the first range
        }
        else
        {
            // invariant: ranges[a].start <= u < ranges[b].start
            while (b - a > 1)
            {
                // Example with starts [0x20, 0x80, 0xa0] and u = 0x85: a=0, b=3; m=1 gives a=1;
                // m=2 gives b=2, so the loop stops at range 1.
                m = (a + b) / 2;
                if (u >= ((UnicodeMapRange) (ranges.elementAt(m))).start)
                {
                    a = m;
                }
                else if (u < ((UnicodeMapRange) (ranges.elementAt(m))).start)
                {
                    b = m;
                }
            }
            r = ((UnicodeMapRange) (ranges.elementAt(a)));
            // The found range starts at or below u, but u may lie in a gap past its end, and then
            // it falls through to the extensions.
            if (u <= r.end)
            {
                buf = new byte[r.nBytes];
                // The offset from start is added to the base code, which is then written
                // big-endian: code 0x8140 with 2 bytes and u = start+1 gives {0x81, 0x41}.
                code = r.code + (u - r.start);
                for (i = buf.length - 1; i >= 0; --i)
                {
                    buf[i] = (byte) (code & 0xff);
                    code >>= 8;
                }
                return buf;
            }
        }

        // check the extension list
        if (eMaps != null)
        {
            // A linear scan in which the first entry with a matching code point wins.
            for (i = 0; i < eMaps.size(); ++i)
            {
                eMap = ((UnicodeMapExt) (eMaps.elementAt(i)));
                if (eMap.u == u)
                {
                    return eMap.code;
                }
            }
        }

        return new byte[0];
    }
    /**
     * Always false for maps built by parse; set only by the range-array constructor.
     */
    private boolean unicodeOut;
    /**
     * Must be sorted by start for the binary search in mapUnicode to be correct.
     */
    private Vector ranges;
    private Vector eMaps;
}
