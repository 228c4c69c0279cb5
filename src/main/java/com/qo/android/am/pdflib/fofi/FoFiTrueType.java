/*
 * Reads a TrueType font, or the first font of a collection, out of bytes. make runs parse, which
 * maps each table tag to its offset, reads head and maxp, records the cmap subtable list and
 * converts every glyph outline into a path up front. A bounds error or a missing head or maxp
 * makes make return null. mapCodeToGID decodes the chosen cmap subtable on every call.
 * mapNameToGID builds its name map from the post table on first use. Both return 0 instead of
 * failing. Composite glyphs recurse through addGlyph with a combined matrix, and addContour turns
 * each contour into line and curve segments.
 */
package com.qo.android.am.pdflib.fofi;

import com.qo.android.am.pdflib.render.GeneralPath;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A TrueType font: its cmaps, glyph names (post table) and glyph outlines (glyf) as paths in font
 * units, y up.
 */
public class FoFiTrueType extends FoFiBase {
    /**
     * The 32-bit word at head+24, the lower half of the head table's 64-bit creation timestamp.
     */
    public int creationDate;
    public Vector glyphs;
    /**
     * unitsPerEm from head+18. A zero value is replaced by 1000.
     */
    public int glyphBoxHeight;

    /**
     * Four-character tag to the table's offset from the start of the file, as the table directory
     * gives it.
     */
    private Hashtable tables = new Hashtable();
    private int nGlyphs;
    /**
     * indexToLocFormat from head+50: 0 means loca holds halved 16-bit offsets; any other value
     * means 32-bit offsets.
     */
    private int locaFormat;
    private int[] cmapPlatform;
    private int[] cmapEncoding;
    private int[] cmapOffset;
    private Hashtable nameToGID;
    /**
     * Set only when head and maxp exist and the cmaps and glyphs have been read.
     */
    private boolean parsedOk;

    // the Macintosh standard glyph order of post table formats 1 and 2
    private static final String macGlyphNames =
        ".notdef .null nonmarkingreturn space exclam quotedbl numbersign dollar percent ampersand quotesingle"
            + " parenleft parenright asterisk plus comma hyphen period slash zero one two three four five six seven"
            + " eight nine colon semicolon less equal greater question at A B C D E F G H I J K L M N O P Q R S T U"
            + " V W X Y Z bracketleft backslash bracketright asciicircum underscore grave a b c d e f g h i j k l m"
            + " n o p q r s t u v w x y z braceleft bar braceright asciitilde Adieresis Aring Ccedilla Eacute Ntild"
            + "e Odieresis Udieresis aacute agrave acircumflex adieresis atilde aring ccedilla eacute egrave ecircu"
            + "mflex edieresis iacute igrave icircumflex idieresis ntilde oacute ograve ocircumflex odieresis otild"
            + "e uacute ugrave ucircumflex udieresis dagger degree cent sterling section bullet paragraph germandbl"
            + "s registered copyright trademark acute dieresis notequal AE Oslash infinity plusminus lessequal grea"
            + "terequal yen mu partialdiff summation product pi integral ordfeminine ordmasculine Omega ae oslash q"
            + "uestiondown exclamdown logicalnot radical florin approxequal Delta guillemotleft guillemotright elli"
            + "psis nonbreakingspace Agrave Atilde Otilde OE oe endash emdash quotedblleft quotedblright quoteleft "
            + "quoteright divide lozenge ydieresis Ydieresis fraction currency guilsinglleft guilsinglright fi fl d"
            + "aggerdbl periodcentered quotesinglbase quotedblbase perthousand Acircumflex Ecircumflex Aacute Edier"
            + "esis Egrave Iacute Icircumflex Idieresis Igrave Oacute Ocircumflex apple Ograve Uacute Ucircumflex U"
            + "grave dotlessi circumflex tilde macron breve dotaccent ring cedilla hungarumlaut ogonek caron Lslash"
            + " lslash Scaron scaron Zcaron zcaron brokenbar Eth eth Yacute yacute Thorn thorn minus multiply onesu"
            + "perior twosuperior threesuperior onehalf onequarter threequarters franc Gbreve gbreve Idotaccent Sce"
            + "dilla scedilla Cacute cacute Ccaron ccaron dcroat";

    private FoFiTrueType(byte[] file, int len) {
        super(file, len);
    }

    /**
     * Parses a TrueType font; null when it is not one.
     */
    public static FoFiTrueType make(byte[] file, int len) {
        // parse runs inside make, so a caller never sees an object that has not been parsed.
        FoFiTrueType ff = new FoFiTrueType(file, len);
        try {
            ff.parse();
        } catch (FoFiBoundsException e) {
            return null;
        }
        // An early return from parse leaves parsedOk false, so a font without head or maxp also
        // gives null.
        return ff.parsedOk ? ff : null;
    }

    private int table(String tag) {
        // Absent tags give -1; callers test for a negative value.
        Integer pos = (Integer) tables.get(tag);
        return pos == null ? -1 : pos.intValue();
    }

    private void parse() throws FoFiBoundsException {
        int pos = 0;
        // The first four bytes: a collection tag, or the version of a single font.
        int version = getU32BE(0);
        if (version == 0x74746366) {
            // a collection ("ttcf"): the first font
            pos = getU32BE(12);
        }
        // numTables sits at +4 of the offset table. The 16-byte directory entries start at +12 and
        // hold tag, checksum, offset and length.
        int nTables = getU16BE(pos + 4);
        for (int i = 0; i < nTables; i++) {
            int p = pos + 12 + 16 * i;
            String tag = "" + (char) getU8(p) + (char) getU8(p + 1) + (char) getU8(p + 2) + (char) getU8(p + 3);
            // The offset field is at +8 of each entry. If a tag appears twice, the later entry
            // wins.
            tables.put(tag, Integer.valueOf(getU32BE(p + 8)));
        }
        int head = table("head");
        int maxp = table("maxp");
        if (head < 0 || maxp < 0) {
            return;
        }
        creationDate = getU32BE(head + 24);
        glyphBoxHeight = getU16BE(head + 18);
        if (glyphBoxHeight == 0) {
            glyphBoxHeight = 1000;
        }
        // Read as signed; only the value 0 selects short offsets.
        locaFormat = getS16BE(head + 50);
        // numGlyphs at maxp+4 bounds every glyph index used later.
        nGlyphs = getU16BE(maxp + 4);
        // Must follow the head and maxp reads, because readGlyphs relies on nGlyphs and
        // locaFormat.
        readCmaps();
        readGlyphs();
        parsedOk = true;
    }

    private void readCmaps() throws FoFiBoundsException {
        int cmap = table("cmap");
        // With no cmap table the arrays are empty, so getNumCmaps returns 0 and mapCodeToGID
        // rejects every index.
        int n = cmap < 0 ? 0 : getU16BE(cmap + 2);
        cmapPlatform = new int[n];
        cmapEncoding = new int[n];
        cmapOffset = new int[n];
        for (int i = 0; i < n; i++) {
            // Encoding records are 8 bytes each from cmap+4: platform, encoding, and an offset
            // relative to the cmap table, which is stored here as an absolute offset.
            int p = cmap + 4 + 8 * i;
            cmapPlatform[i] = getU16BE(p);
            cmapEncoding[i] = getU16BE(p + 2);
            cmapOffset[i] = cmap + getU32BE(p + 4);
        }
    }

    public int getNumCmaps() {
        return cmapPlatform.length;
    }

    public int getCmapPlatform(int i) {
        return cmapPlatform[i];
    }

    public int getCmapEncoding(int i) {
        return cmapEncoding[i];
    }

    /**
     * The glyph of code in cmap cmapIdx (formats 0, 2 single-byte part, 4, 6, 12); 0 when unmapped.
     */
    public int mapCodeToGID(int cmapIdx, int code) {
        // An out-of-range subtable index gives glyph 0.
        if (cmapIdx < 0 || cmapIdx >= cmapOffset.length) {
            return 0;
        }
        int pos = cmapOffset[cmapIdx];
        try {
            int format = getU16BE(pos);
            switch (format) {
                case 0:
                    // Format 0 is a 256-byte glyph array at +6: code 65 reads the byte at pos+71.
                    return code >= 0 && code < 256 ? getU8(pos + 6 + code) : 0;
                case 4: {
                    // segCountX2 at +6 is halved. endCode starts at +14, and after a 2-byte pad
                    // come startCode, idDelta and idRangeOffset, each 2*segCnt bytes long.
                    int segCnt = getU16BE(pos + 6) / 2;
                    for (int i = 0; i < segCnt; i++) {
                        int end = getU16BE(pos + 14 + 2 * i);
                        // Segments are ordered by endCode, so the first segment whose end is at
                        // least code is the only candidate. If its start lies above code, the code
                        // is unmapped.
                        if (code > end) {
                            continue;
                        }
                        int startCode = getU16BE(pos + 16 + 2 * segCnt + 2 * i);
                        if (code < startCode) {
                            return 0;
                        }
                        int delta = getU16BE(pos + 16 + 4 * segCnt + 2 * i);
                        int rangeOffPos = pos + 16 + 6 * segCnt + 2 * i;
                        int rangeOff = getU16BE(rangeOffPos);
                        if (rangeOff == 0) {
                            // Sums are taken modulo 65536: code 0x41 with delta 3 gives 0x44, and
                            // with delta 0xFFFD, which is -3, it gives 0x3E.
                            return (code + delta) & 0xffff;
                        }
                        // rangeOff is a byte offset counted from its own slot, so code-startCode
                        // indexes the glyph array from there. A stored 0 stays 0, and the delta is
                        // not added.
                        int gid = getU16BE(rangeOffPos + rangeOff + 2 * (code - startCode));
                        return gid == 0 ? 0 : (gid + delta) & 0xffff;
                    }
                    return 0;
                }
                case 6: {
                    int first = getU16BE(pos + 6);
                    int count = getU16BE(pos + 8);
                    // firstCode at +6, entryCount at +8 and glyphs from +10: with first 32 and
                    // count 95, code 65 reads the entry at pos+76.
                    return code >= first && code < first + count ? getU16BE(pos + 10 + 2 * (code - first)) : 0;
                }
                case 12: {
                    // nGroups at +12, then 12-byte groups from +16 holding start code, end code
                    // and start glyph, scanned in order. Code 0x4E01 in group 0x4E00..0x4EFF with
                    // start glyph 500 gives 501.
                    int nGroups = getU32BE(pos + 12);
                    for (int i = 0; i < nGroups; i++) {
                        int p = pos + 16 + 12 * i;
                        int startCode = getU32BE(p);
                        int endCode = getU32BE(p + 4);
                        if (code >= startCode && code <= endCode) {
                            return getU32BE(p + 8) + code - startCode;
                        }
                    }
                    return 0;
                }
                default:
                    return 0;
            }
        } catch (FoFiBoundsException e) {
            // A subtable that runs past the data counts as unmapped instead of failing the caller.
            return 0;
        }
    }

    /**
     * The glyph of a glyph name from the post table; 0 when it has none.
     */
    public int mapNameToGID(String name) {
        // Built once, on the first call. Without a post table the map stays empty, and every name
        // gives 0.
        if (nameToGID == null) {
            nameToGID = new Hashtable();
            readPostTable();
        }
        Integer gid = (Integer) nameToGID.get(name);
        // 0 is also the index of the first glyph, so the result cannot tell .notdef from an
        // unknown name.
        return gid == null ? 0 : gid.intValue();
    }

    private void readPostTable() {
        int post = table("post");
        if (post < 0) {
            return;
        }
        // Index i of this array is the name of glyph i in the standard Macintosh order.
        String[] macNames = macGlyphNames.split(" ");
        // A bounds error keeps whatever names were added before it.
        try {
            int format = getU32BE(post);
            // Format 1.0 names glyphs purely by the standard order, stopping at nGlyphs.
            if (format == 0x00010000) {
                for (int i = 0; i < macNames.length && i < nGlyphs; i++) {
                    nameToGID.put(macNames[i], Integer.valueOf(i));
                }
            } else if (format == 0x00020000) {
                // Format 2.0 has numGlyphs at post+32, a 2-byte name index per glyph from post+34,
                // and then length-prefixed name strings.
                int n = getU16BE(post + 32);
                int stringsPos = post + 34 + 2 * n;
                Vector extra = new Vector();
                // Reads at most n strings and stops at the end of the data, each one a length byte
                // followed by that many characters.
                for (int p = stringsPos; p < len && extra.size() < n; ) {
                    int l = getU8(p);
                    StringBuffer s = new StringBuffer();
                    for (int j = 1; j <= l; j++) {
                        s.append((char) getU8(p + j));
                    }
                    extra.addElement(s.toString());
                    p += l + 1;
                }
                for (int i = 0; i < n; i++) {
                    int idx = getU16BE(post + 34 + 2 * i);
                    // Indexes below 258 name a standard glyph, and higher ones point into the
                    // custom strings: 260 picks extra[2]. An index past the strings gives no name.
                    String name = idx < 258 ? macNames[idx]
                            : idx - 258 < extra.size() ? (String) extra.elementAt(idx - 258) : null;
                    // When two glyphs share a name, the lowest glyph index keeps it.
                    if (name != null && !nameToGID.containsKey(name)) {
                        nameToGID.put(name, Integer.valueOf(i));
                    }
                }
            }
        } catch (FoFiBoundsException e) {
        }
    }

    private int glyphOffset(int loca, int gid) throws FoFiBoundsException {
        // Short offsets are stored halved: a stored 0x0100 means byte 512 of glyf.
        return locaFormat == 0 ? 2 * getU16BE(loca + 2 * gid) : getU32BE(loca + 4 * gid);
    }

    private void readGlyphs() {
        // Sized to nGlyphs with null elements. A slot stays null when loca or glyf is missing or
        // that glyph's read fails.
        glyphs = new Vector(nGlyphs);
        glyphs.setSize(nGlyphs);
        int loca = table("loca");
        int glyf = table("glyf");
        if (loca < 0 || glyf < 0) {
            return;
        }
        for (int gid = 0; gid < nGlyphs; gid++) {
            try {
                GeneralPath path = new GeneralPath();
                path.setType(GeneralPath.PT_FILL);
                // Each glyph gets its own fill path, started with the identity matrix at depth 0.
                addGlyph(path, loca, glyf, gid, new double[] {1, 0, 0, 1, 0, 0}, 0);
                glyphs.setElementAt(path, gid);
            } catch (FoFiBoundsException e) {
            }
        }
    }

    /**
     * Adds the outline of gid, transformed by m, to path: simple glyphs as quadratic contours,
     * composite glyphs through their components.
     */
    private void addGlyph(GeneralPath path, int loca, int glyf, int gid, double[] m, int depth)
            throws FoFiBoundsException {
        // The depth cap stops composites that refer to themselves or nest very deeply.
        if (gid < 0 || gid >= nGlyphs || depth > 8) {
            return;
        }
        int pos = glyf + glyphOffset(loca, gid);
        // Reads entry gid+1, since loca has one more entry than there are glyphs. A glyph whose
        // next offset is not larger has no outline, like a space, and adds nothing.
        if (glyphOffset(loca, gid + 1) <= glyphOffset(loca, gid)) {
            return;
        }
        // numberOfContours is followed by the 8-byte bounding box, and the += 10 skips both.
        int nContours = getS16BE(pos);
        pos += 10;
        // A negative count marks a composite made of other glyphs.
        if (nContours < 0) {
            int flags;
            do {
                flags = getU16BE(pos);
                int comp = getU16BE(pos + 2);
                pos += 4;
                double dx;
                double dy;
                // Flag 1 means the offsets are 16-bit words; otherwise they are signed bytes.
                if ((flags & 1) != 0) {
                    dx = getS16BE(pos);
                    dy = getS16BE(pos + 2);
                    pos += 4;
                } else {
                    dx = (byte) getU8(pos);
                    dy = (byte) getU8(pos + 1);
                    pos += 2;
                }
                double a = 1, b = 0, c = 0, d = 1;
                // Scales are 2.14 fixed point: 0x4000 is 1.0 and 0x2000 is 0.5. Flag 8 gives one
                // scale, 0x40 separate x and y scales, and 0x80 a full 2x2 matrix.
                if ((flags & 8) != 0) {
                    a = d = getS16BE(pos) / 16384.0;
                    pos += 2;
                } else if ((flags & 0x40) != 0) {
                    a = getS16BE(pos) / 16384.0;
                    d = getS16BE(pos + 2) / 16384.0;
                    pos += 4;
                } else if ((flags & 0x80) != 0) {
                    a = getS16BE(pos) / 16384.0;
                    b = getS16BE(pos + 2) / 16384.0;
                    c = getS16BE(pos + 4) / 16384.0;
                    d = getS16BE(pos + 6) / 16384.0;
                    pos += 8;
                }
                if ((flags & 2) == 0) {
                    // point matching is not supported: the component stays where it is
                    dx = dy = 0;
                }
                // Applies the component transform first and the parent matrix m second, so nested
                // transforms accumulate. cm keeps m's layout: four linear terms, then the x and y
                // offsets.
                double[] cm = {a * m[0] + b * m[2], a * m[1] + b * m[3], c * m[0] + d * m[2], c * m[1] + d * m[3],
                    dx * m[0] + dy * m[2] + m[4], dx * m[1] + dy * m[3] + m[5]};
                addGlyph(path, loca, glyf, comp, cm, depth + 1);
            } while ((flags & 0x20) != 0);
            return;
        }
        int[] endPts = new int[nContours];
        for (int i = 0; i < nContours; i++) {
            // Each contour's last point index. The final one plus 1 is the point count: endPts [3,
            // 9] gives 10 points, in contours 0..3 and 4..9.
            endPts[i] = getU16BE(pos + 2 * i);
        }
        int nPts = nContours > 0 ? endPts[nContours - 1] + 1 : 0;
        pos += 2 * nContours;
        // Skips the instruction length and the instruction bytes.
        pos += 2 + getU16BE(pos);
        int[] flags = new int[nPts];
        for (int i = 0; i < nPts; ) {
            int f = getU8(pos++);
            flags[i++] = f;
            // Flag bit 8 means the next byte gives extra copies: a flag with bit 8 followed by 2
            // covers three points. Copies stop at nPts.
            if ((f & 8) != 0) {
                int rep = getU8(pos++);
                while (rep-- > 0 && i < nPts) {
                    flags[i++] = f;
                }
            }
        }
        int[] xs = new int[nPts];
        int[] ys = new int[nPts];
        int v = 0;
        for (int i = 0; i < nPts; i++) {
            int f = flags[i];
            // Coordinates are running sums of deltas. Bit 2 means a one-byte delta whose sign is
            // set by 0x10 (set is positive). Without bit 2, a set 0x10 means no change, and a
            // clear one means a signed 16-bit delta.
            if ((f & 2) != 0) {
                int dv = getU8(pos++);
                v += (f & 0x10) != 0 ? dv : -dv;
            } else if ((f & 0x10) == 0) {
                v += getS16BE(pos);
                pos += 2;
            }
            xs[i] = v;
        }
        v = 0;
        for (int i = 0; i < nPts; i++) {
            int f = flags[i];
            // y uses the same scheme with bits 4 and 0x20, and its bytes follow all the x bytes.
            if ((f & 4) != 0) {
                int dv = getU8(pos++);
                v += (f & 0x20) != 0 ? dv : -dv;
            } else if ((f & 0x20) == 0) {
                v += getS16BE(pos);
                pos += 2;
            }
            ys[i] = v;
        }
        int first = 0;
        for (int ci = 0; ci < nContours; ci++) {
            int last = endPts[ci];
            // Contours are consecutive point ranges, each starting just after the previous end.
            addContour(path, xs, ys, flags, first, last, m);
            first = last + 1;
        }
    }

    private void addContour(GeneralPath path, int[] xs, int[] ys, int[] flags, int first, int last, double[] m) {
        int n = last - first + 1;
        if (n <= 0) {
            return;
        }
        float[] px = new float[n];
        float[] py = new float[n];
        boolean[] on = new boolean[n];
        for (int i = 0; i < n; i++) {
            // x' = x*m0 + y*m2 + m4 and y' = x*m1 + y*m3 + m5.
            px[i] = (float) (xs[first + i] * m[0] + ys[first + i] * m[2] + m[4]);
            py[i] = (float) (xs[first + i] * m[1] + ys[first + i] * m[3] + m[5]);
            // Flag bit 1 marks a point on the curve; the others are control points.
            on[i] = (flags[first + i] & 1) != 0;
        }
        // start on an on-curve point, or midway between two off-curve points
        int s = 0;
        while (s < n && !on[s]) {
            s++;
        }
        float sx;
        float sy;
        // When every point is off-curve, the path starts at the midpoint of the last and first
        // points, and the walk begins at point 0.
        if (s == n) {
            sx = (px[0] + px[n - 1]) / 2;
            sy = (py[0] + py[n - 1]) / 2;
            s = 0;
        } else {
            sx = px[s];
            sy = py[s];
            // The walk starts after the start point and wraps around to it last, which closes the
            // contour back onto it.
            s++;
        }
        path.moveTo(sx, sy);
        boolean pending = false;
        float cx = 0;
        float cy = 0;
        for (int k = 0; k < n; k++) {
            int i = (s + k) % n;
            if (on[i]) {
                if (pending) {
                    // Curves take the control point, then the end point.
                    path.curveTo(cx, cy, px[i], py[i]);
                    pending = false;
                } else {
                    path.lineTo(px[i], py[i]);
                }
            } else {
                if (pending) {
                    // Two control points in a row imply an on-curve point halfway between them:
                    // controls (0,0) and (10,10) end a curve at (5,5), and (10,10) becomes the
                    // next control.
                    float mx = (cx + px[i]) / 2;
                    float my = (cy + py[i]) / 2;
                    path.curveTo(cx, cy, mx, my);
                }
                cx = px[i];
                cy = py[i];
                pending = true;
            }
        }
        if (pending) {
            // If the contour ends on a control point, one last curve returns to the start.
            path.curveTo(cx, cy, sx, sy);
        }
        path.closePath();
    }
}
