/*
 * Loads eight built-in base fonts on demand and builds fourteen standard fonts from them. getFont
 * looks up a standard index in stdFontTable to get a base font index and a slant value, calls
 * getBaseFont, and wraps the base font's three tables in an RgxFont. getBaseFont inflates the
 * compressed byte array for one base font and splits it into two 256-entry short tables plus an
 * EdgeSet. Both levels are cached in per-instance arrays, and close releases the tables that the
 * cached entries hold.
 */
package com.qo.android.am.pdflib.render;

import com.qo.android.am.pdflib.java.font.CourierFontArray;
import com.qo.android.am.pdflib.java.font.CourierBoldFontArray;
import com.qo.android.am.pdflib.java.font.ZapfDingbatsFontArray;
import com.qo.android.am.pdflib.java.font.EdgeSet;
import com.qo.android.am.pdflib.java.font.HelveticaFontArray;
import com.qo.android.am.pdflib.java.font.HelveticaBoldFontArray;
import com.qo.android.am.pdflib.java.font.SymbolFontArray;
import com.qo.android.am.pdflib.java.font.TimesRomanFontArray;
import com.qo.android.am.pdflib.java.font.TimesBoldFontArray;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

/**
 * A dictionary used to load and access all of the RGX fonts.
 */

public class RgxFontDict {
    /**
     * Base font indices. The switch in getBaseFont and the rows of stdFontTable both use them, so
     * valid base indices run from 0 to 7, matching numBaseFonts.
     */
    private static final int RgxCourierFont = 0;
    private static final int RgxCourierBoldFont = 1;
    private static final int RgxHelveticaFont = 2;
    private static final int RgxHelveticaBoldFont = 3;
    private static final int RgxSymbolFont = 4;
    private static final int RgxTimesBoldFont = 5;
    private static final int RgxTimesRomanFont = 6;
    private static final int RgxZapfDingbatsFont = 7;

    private static final int numBaseFonts = 8;
    /**
     * getFont accepts indices 0 to 13, one for each row of stdFontTable.
     */
    public static final int numStdFonts = 14;

    /**
     * Each of the three per-character tables in a decoded font holds this many 16-bit entries, so
     * together they take 3 * 256 * 2 = 1536 bytes before the edge data starts.
     */
    private static final int RgxFontNumChars = 256;

    /**
     * Row i describes standard font i: the base font that supplies its tables, and the slant
     * passed to RgxFont. Rows that share a base font, such as rows 0 and 3, share its arrays and
     * differ only in slant.
     */
    private static final stdFontInfo[] stdFontTable = new stdFontInfo[]{
            new stdFontInfo(RgxCourierFont, 0),
            new stdFontInfo(RgxCourierBoldFont, 0),
            new stdFontInfo(RgxCourierBoldFont, 19),
            new stdFontInfo(RgxCourierFont, 19),
            new stdFontInfo(RgxHelveticaFont, 0),
            new stdFontInfo(RgxHelveticaBoldFont, 0),
            new stdFontInfo(RgxHelveticaBoldFont, 21),
            new stdFontInfo(RgxHelveticaFont, 21),
            new stdFontInfo(RgxSymbolFont, 0),
            new stdFontInfo(RgxTimesBoldFont, 0),
            new stdFontInfo(RgxTimesBoldFont, 29),
            new stdFontInfo(RgxTimesRomanFont, 29),
            new stdFontInfo(RgxTimesRomanFont, 0),
            new stdFontInfo(RgxZapfDingbatsFont, 0),
    };

    /**
     * Lazy caches, indexed by base font and by standard font; a null slot means the font is not
     * loaded yet.
     */
    private rgxBaseFont[] rgxBaseFonts = new rgxBaseFont[numBaseFonts];
    private RgxFont[] rgxFonts = new RgxFont[numStdFonts];

    /**
     * Clears the tables of every cached font but leaves the entries in their slots. Later get
     * calls therefore return those same objects with null tables instead of reloading them.
     */
    public void close() {
        for (int i = 0; i < numBaseFonts; ++i) {
            if (rgxBaseFonts[i] != null) {
                rgxBaseFonts[i].xOffsets = null;
                rgxBaseFonts[i].baselines = null;
                rgxBaseFonts[i].edgeSet = null;
            }
        }
        for (int i = 0; i < numStdFonts; ++i) {
            if (rgxFonts[i] != null) {
                rgxFonts[i].xOffsets = null;
                rgxFonts[i].baselines = null;
                rgxFonts[i].edgeSet = null;
            }
        }
    }

    /**
     * Returns null if inflating throws an IOException or yields fewer bytes than the declared
     * size. Neither result is cached, so the next call tries again.
     */
    public rgxBaseFont getBaseFont(int baseFontIndex) {
        if (rgxBaseFonts[baseFontIndex] == null) {
            try {
                byte compressedFontArray[] = null;
                switch (baseFontIndex) {
                    case RgxCourierFont:
                        compressedFontArray = new CourierFontArray().getFont();
                        break;

                    case RgxCourierBoldFont:
                        compressedFontArray = new CourierBoldFontArray().getFont();
                        break;

                    case RgxHelveticaFont:
                        compressedFontArray = new HelveticaFontArray().getFont();
                        break;

                    case RgxHelveticaBoldFont:
                        compressedFontArray = new HelveticaBoldFontArray().getFont();
                        break;

                    case RgxSymbolFont:
                        compressedFontArray = new SymbolFontArray().getFont();
                        break;

                    case RgxTimesBoldFont:
                        compressedFontArray = new TimesBoldFontArray().getFont();
                        break;

                    case RgxTimesRomanFont:
                        compressedFontArray = new TimesRomanFontArray().getFont();
                        break;

                    case RgxZapfDingbatsFont:
                        compressedFontArray = new ZapfDingbatsFontArray().getFont();
                        break;

                }

                ByteArrayInputStream istrm = new ByteArrayInputStream(compressedFontArray);
                InflaterInputStream inflaterStream = new InflaterInputStream(istrm);
                // The inflated stream starts with a four-byte big-endian length: bytes 00 00 12 34
                // give n = 0x1234 = 4660.
                int n = 0;

                //	decompressed font table size
                for (int i = 0; i < 4; ++i)
                    n = (n << 8) + (inflaterStream.read() & 0xff);

                byte[] fontArray = new byte[n];

                //	decompressed font table
                int idx = 0;
                // read may return fewer bytes than requested, so the loop repeats until the buffer
                // is full. Once idx reaches n, the request is for zero bytes, read returns 0, and
                // the loop ends.
                while (true) {
                    int bytesRead = inflaterStream.read(fontArray, idx, n - idx);
                    if (bytesRead <= 0)
                        break;

                    idx += bytesRead;
                }
                inflaterStream.close();
                if (idx != n)
                    return (null);

                idx = 0;

                short[] wx1000 = new short[RgxFontNumChars];
                for (int i = 0; i < RgxFontNumChars; ++i) {
                    // Entries are big-endian and signed because the high byte is not masked. Bytes
                    // FF 9C give -256 + 156 = -100, while bytes 02 58 give 512 + 88 = 600.
                    wx1000[i] = (short) ((fontArray[idx] << 8) + (fontArray[idx + 1] & 0xff));
                    idx += 2;
                }

                short[] lineas1000 = new short[RgxFontNumChars];
                for (int i = 0; i < RgxFontNumChars; ++i) {
                    lineas1000[i] = (short) ((fontArray[idx] << 8) + (fontArray[idx + 1] & 0xff));
                    idx += 2;
                }

                short[] parts1000 = new short[RgxFontNumChars];
                for (int i = 0; i < RgxFontNumChars; ++i) {
                    parts1000[i] = (short) ((fontArray[idx] << 8) + (fontArray[idx + 1] & 0xff));
                    idx += 2;
                }

                // Everything after the three tables is edge data; it goes to EdgeSet.setInfo
                // together with the third table.
                byte[] edges = new byte[fontArray.length - idx];
                System.arraycopy(fontArray, idx, edges, 0, edges.length);
                EdgeSet fontData = new EdgeSet(250);
                fontData.setInfo(edges, parts1000, RgxFontNumChars);

                //	new font
                rgxBaseFonts[baseFontIndex] = new rgxBaseFont(wx1000, lineas1000, fontData);
            } catch (IOException e) {
            }
        }

        return rgxBaseFonts[baseFontIndex];
    }

    public RgxFont getFont(int fontIndex) {
        if (rgxFonts[fontIndex] == null) {
            // The new RgxFont receives the base font's arrays themselves, not copies, so all
            // standard fonts built on one base font share those arrays.
            rgxBaseFont baseFnt = getBaseFont(stdFontTable[fontIndex].baseFontNumber);
            int italicAngle1000 = stdFontTable[fontIndex].italicSlant;
            rgxFonts[fontIndex] =
                    new RgxFont(baseFnt.xOffsets, baseFnt.baselines, baseFnt.edgeSet, italicAngle1000);
        }

        return rgxFonts[fontIndex];
    }

    private static class stdFontInfo {
        int baseFontNumber;
        int italicSlant;

        stdFontInfo(int baseFontNumber, int italicSlant) {
            this.baseFontNumber = baseFontNumber;
            this.italicSlant = italicSlant;
        }
    }

    /**
     * Holds one decoded base font; close sets all three fields to null.
     */
    private static class rgxBaseFont {
        short[] xOffsets;
        short[] baselines;
        EdgeSet edgeSet;

        rgxBaseFont(short[] xOffsets, short[] baselines, EdgeSet edgeSet) {
            this.xOffsets = xOffsets;
            this.baselines = baselines;
            this.edgeSet = edgeSet;
        }
    }
}
