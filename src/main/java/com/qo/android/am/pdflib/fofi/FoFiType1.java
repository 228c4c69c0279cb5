/*
 * Parses a Type 1 font from its bytes and turns each glyph into a filled path that callers index
 * by glyph id. make unwraps PFB segments, reads the font name, the em size from FontMatrix and the
 * encoding from the clear text, then decrypts the eexec part and reads lenIV, Subrs and
 * CharStrings from it. Each charstring runs through a small interpreter whose position, operand
 * stack, flex and seac state live in instance fields, so they are reset before every glyph. Last,
 * each code 0–255 is mapped to a glyph id through the encoding's glyph names.
 */
package com.qo.android.am.pdflib.fofi;

import com.qo.android.am.pdflib.render.GeneralPath;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A Type 1 font (PFA or PFB): its name, built-in encoding and glyph outlines, decoded from the eexec
 * section's CharStrings as paths in font units, y up. Glyph ids follow the CharStrings order.
 */
public class FoFiType1 extends FoFiBase {
    /**
     * One GeneralPath per glyph id, in the same order as glyphNameTable; a glyph whose charstring
     * fails keeps whatever it drew before the failure.
     */
    public Vector glyphs = new Vector();
    public String[] glyphNameTable;
    /**
     * Indexed by character code; codes with no encoding name, or a name not among the CharStrings,
     * map to glyph 0.
     */
    public int[] charToGlyphTable = new int[256];
    /**
     * Font units per em, taken as the rounded reciprocal of the first FontMatrix entry, e.g. 0.001
     * gives 1000; stays 1000 if there is no FontMatrix or its first entry is zero or unreadable.
     */
    public int glyphBoxHeight = 1000;

    private String name;
    private String[] encoding;
    private Vector subrs = new Vector();
    private Hashtable charStrings = new Hashtable();
    /**
     * Count of leading random bytes dropped from each decrypted charstring; a negative value read
     * from /lenIV means charstrings are stored without encryption.
     */
    private int lenIV = 4;

    // charstring interpreter state
    private double[] stack = new double[48];
    /**
     * Number of operands on stack; operators clear it, and pushes past the 48 slots are dropped.
     */
    private int sp;
    private double x;
    private double y;
    /**
     * Sidebearing x from hsbw or sbw; ox and oy shift the origin while a seac accent is drawn.
     */
    private double sbx;
    private double ox;
    private double oy;
    /**
     * While set, moveTo records points into flexPts instead of drawing, until othersubr 0 turns
     * them into two curves.
     */
    private boolean flex;
    private Vector flexPts = new Vector();
    /**
     * Results handed from callothersubr to the pop operator; psp counts them.
     */
    private double[] psStack = new double[16];
    private int psp;

    private FoFiType1(byte[] file, int len) {
        super(file, len);
    }

    public static FoFiType1 load(String fileName) {
        byte[] buf = readFile(fileName);
        return buf == null ? null : make(buf, buf.length);
    }

    /**
     * Returns null if parsing throws a RuntimeException, or if it finds neither a font name nor
     * any glyph, so callers get either a usable font or null.
     */
    public static FoFiType1 make(byte[] file, int len) {
        FoFiType1 ff = new FoFiType1(file, len);
        try {
            ff.parse();
        } catch (RuntimeException e) {
            return null;
        }
        return ff.name != null || !ff.glyphs.isEmpty() ? ff : null;
    }

    public String getName() {
        return name;
    }

    public String[] getEncoding() {
        return encoding;
    }

    /**
     * A file that does not start with 0x80 is treated as PFA and copied unchanged. Otherwise each
     * 6-byte PFB header is 0x80, a type byte and a little-endian length, e.g. 10 27 00 00 gives
     * 10000; segment bodies are joined until a type-3 (end of file) header, a non-0x80 byte or
     * fewer than six bytes remain. A length past the end is cut to the bytes left.
     */
    private byte[] unwrapPFB() {
        if (len < 6 || (file[0] & 0xff) != 0x80) {
            byte[] b = new byte[len];
            System.arraycopy(file, 0, b, 0, len);
            return b;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(len);
        int p = 0;
        while (p + 6 <= len && (file[p] & 0xff) == 0x80 && file[p + 1] != 3) {
            int n = (file[p + 2] & 0xff) | (file[p + 3] & 0xff) << 8 | (file[p + 4] & 0xff) << 16
                    | (file[p + 5] & 0xff) << 24;
            p += 6;
            n = Math.min(n, len - p);
            out.write(file, p, n);
            p += n;
        }
        return out.toByteArray();
    }

    /**
     * Maps each byte straight to the char of the same value 0–255, so string offsets equal byte
     * offsets; parse and parsePrivate rely on this when they search the text and then read raw
     * bytes at the same index.
     */
    private static String latin1(byte[] b, int from, int to) {
        char[] c = new char[Math.max(to - from, 0)];
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) (b[from + i] & 0xff);
        }
        return new String(c);
    }

    private void parse() {
        byte[] data = unwrapPFB();
        String all = latin1(data, 0, data.length);
        int eexec = all.indexOf("eexec");
        // The text before the first "eexec" is searched for the public keys; with no eexec the
        // whole file is clear text and no glyphs are read.
        String clear = eexec >= 0 ? all.substring(0, eexec) : all;
        parseClearText(clear);
        if (eexec < 0) {
            return;
        }
        int p = eexec + 5;
        while (p < data.length && (data[p] == ' ' || data[p] == '\r' || data[p] == '\n' || data[p] == '\t')) {
            p++;
        }
        byte[] enc;
        // Four hex digits right after eexec mark the hex (PFA) form: hex digits are paired into
        // bytes and every other character, such as line breaks, is skipped. Otherwise the rest of
        // the file is taken as binary.
        if (p + 4 <= data.length && isHex(data[p]) && isHex(data[p + 1]) && isHex(data[p + 2]) && isHex(data[p + 3])) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int hi = -1;
            for (int i = p; i < data.length; i++) {
                int d = Character.digit((char) data[i], 16);
                if (d < 0) {
                    continue;
                }
                if (hi < 0) {
                    hi = d;
                } else {
                    out.write(hi << 4 | d);
                    hi = -1;
                }
            }
            enc = out.toByteArray();
        } else {
            enc = new byte[data.length - p];
            System.arraycopy(data, p, enc, 0, enc.length);
        }
        // Decrypts with the eexec key 55665 and drops the four leading random bytes.
        byte[] priv = decrypt(enc, 55665, 4);
        parsePrivate(priv);
    }

    private static boolean isHex(byte b) {
        return Character.digit((char) b, 16) >= 0;
    }

    /**
     * Each cipher byte c gives c XOR (r >> 8), and the key then moves on from the cipher byte, not
     * the plain byte. The first skip plain bytes are dropped, so the output is skip bytes shorter,
     * or empty.
     */
    private static byte[] decrypt(byte[] in, int r, int skip) {
        byte[] out = new byte[Math.max(in.length - skip, 0)];
        for (int i = 0; i < in.length; i++) {
            int c = in[i] & 0xff;
            int p = c ^ (r >> 8);
            r = ((c + r) * 52845 + 22719) & 0xffff;
            if (i >= skip) {
                out[i - skip] = (byte) p;
            }
        }
        return out;
    }

    private void parseClearText(String s) {
        int i = s.indexOf("/FontName");
        if (i >= 0) {
            // The name runs from the next slash after "/FontName" up to the first space or
            // PostScript delimiter.
            int j = s.indexOf('/', i + 9);
            if (j >= 0) {
                int k = j + 1;
                while (k < s.length() && " \t\r\n/[]{}()<>%".indexOf(s.charAt(k)) < 0) {
                    k++;
                }
                name = s.substring(j + 1, k);
            }
        }
        i = s.indexOf("/FontMatrix");
        if (i >= 0) {
            int j = s.indexOf('[', i);
            int k = s.indexOf(']', i);
            if (j >= 0 && k > j) {
                String[] v = s.substring(j + 1, k).trim().split("\\s+");
                try {
                    double a = Double.parseDouble(v[0]);
                    if (a != 0) {
                        glyphBoxHeight = (int) Math.round(1 / a);
                    }
                } catch (RuntimeException e) {
                }
            }
        }
        encoding = new String[256];
        i = s.indexOf("/Encoding");
        // "StandardEncoding" after /Encoding copies the standard table; otherwise each "dup code
        // /name put" up to "readonly def" sets one entry. Codes outside 0–255 and tokens that are
        // not /names are skipped, and entries never set stay null.
        if (i >= 0 && s.startsWith("StandardEncoding", skipSpace(s, i + 9))) {
            System.arraycopy(FoFiEncodings.type1StandardEncoding, 0, encoding, 0, 256);
        } else if (i >= 0) {
            int end = s.indexOf("readonly def", i);
            if (end < 0) {
                end = s.length();
            }
            int p = s.indexOf("dup ", i);
            while (p >= 0 && p < end) {
                // Only the 80 chars after "dup " are split, which is enough for the code and the
                // glyph name.
                String[] t = s.substring(p + 4, Math.min(s.length(), p + 80)).trim().split("[\\s]+", 3);
                try {
                    int code = Integer.parseInt(t[0]);
                    if (code >= 0 && code < 256 && t[1].startsWith("/")) {
                        encoding[code] = t[1].substring(1);
                    }
                } catch (RuntimeException e) {
                }
                p = s.indexOf("dup ", p + 4);
            }
        }
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * Skips blanks, then reads unsigned decimal digits and leaves pos[0] after them. It returns -1
     * if no digit is found, so a '-' sign stops it there for the caller to handle.
     */
    private int readInt(byte[] b, int[] pos) {
        int p = pos[0];
        while (p < b.length && (b[p] == ' ' || b[p] == '\r' || b[p] == '\n' || b[p] == '\t')) {
            p++;
        }
        int v = 0;
        boolean any = false;
        while (p < b.length && b[p] >= '0' && b[p] <= '9') {
            v = v * 10 + b[p++] - '0';
            any = true;
        }
        pos[0] = p;
        return any ? v : -1;
    }

    /**
     * Reads "n RD <n bytes>" (RD may be any token such as -|) at pos; returns the bytes.
     */
    private byte[] readBinary(byte[] b, int[] pos) {
        int n = readInt(b, pos);
        if (n < 0) {
            return null;
        }
        // After the count, skip blanks, then the RD token up to the next space, then one separator
        // byte; e.g. "5 -| abcde" yields the five bytes "abcde".
        int p = pos[0];
        while (p < b.length && b[p] == ' ') {
            p++;
        }
        while (p < b.length && b[p] != ' ') {
            p++;
        }
        p++;
        // A length that runs past the data gives null, which ends the Subrs or CharStrings loop.
        if (p + n > b.length) {
            return null;
        }
        byte[] out = new byte[n];
        System.arraycopy(b, p, out, 0, n);
        pos[0] = p + n;
        return out;
    }

    private void parsePrivate(byte[] b) {
        String s = latin1(b, 0, b.length);
        int i = s.indexOf("/lenIV");
        if (i >= 0) {
            int[] pos = {i + 6};
            // readInt reads no sign, so a negative lenIV such as -1 is read as '-' followed by the
            // digits, then negated.
            int v = readInt(b, pos);
            if (v >= 0) {
                lenIV = v;
            } else if (pos[0] < b.length && b[pos[0]] == '-') {
                pos[0]++;
                v = readInt(b, pos);
                if (v >= 0) {
                    lenIV = -v;
                }
            }
        }
        i = s.indexOf("/Subrs");
        if (i >= 0) {
            int[] pos = {i + 6};
            int n = readInt(b, pos);
            // Reads the count given after /Subrs and then that many "dup index n RD bytes"
            // entries, stopping early if an entry is missing or cut off. The vector grows to the
            // largest index seen, and gaps stay null, which run treats as an empty subroutine.
            for (int k = 0; k < n; k++) {
                int d = s.indexOf("dup ", pos[0]);
                if (d < 0) {
                    break;
                }
                pos[0] = d + 4;
                int idx = readInt(b, pos);
                byte[] cs = readBinary(b, pos);
                if (cs == null) {
                    break;
                }
                if (idx >= subrs.size()) {
                    subrs.setSize(idx + 1);
                }
                // Charstrings are decrypted with the key 4330, and lenIV leading bytes are
                // dropped.
                subrs.setElementAt(lenIV < 0 ? cs : decrypt(cs, 4330, lenIV), idx);
            }
        }
        i = s.indexOf("/CharStrings");
        if (i < 0) {
            return;
        }
        int p = s.indexOf("begin", i);
        Vector names = new Vector();
        // Each '/' after "begin" starts a name followed by its binary charstring. The loop ends
        // when "end" comes before the next slash or a charstring cannot be read, and names keeps
        // file order, which fixes the glyph ids.
        while (p >= 0) {
            int slash = s.indexOf('/', p);
            int endIdx = s.indexOf("end", p);
            if (slash < 0 || (endIdx >= 0 && endIdx < slash)) {
                break;
            }
            int k = slash + 1;
            while (k < s.length() && s.charAt(k) > ' ') {
                k++;
            }
            String glyphName = s.substring(slash + 1, k);
            int[] pos = {k};
            byte[] cs = readBinary(b, pos);
            if (cs == null) {
                break;
            }
            charStrings.put(glyphName, lenIV < 0 ? cs : decrypt(cs, 4330, lenIV));
            names.addElement(glyphName);
            p = pos[0];
        }
        glyphNameTable = new String[names.size()];
        names.copyInto(glyphNameTable);
        glyphs.setSize(glyphNameTable.length);
        Hashtable gidOf = new Hashtable();
        for (int g = 0; g < glyphNameTable.length; g++) {
            gidOf.put(glyphNameTable[g], Integer.valueOf(g));
            GeneralPath path = new GeneralPath();
            path.setType(GeneralPath.PT_FILL);
            // The interpreter fields are shared by all glyphs, so they are reset before each one;
            // otherwise a leftover point, operand or flex flag would carry into the next outline.
            x = y = sbx = ox = oy = 0;
            sp = psp = 0;
            flex = false;
            try {
                run(path, (byte[]) charStrings.get(glyphNameTable[g]), 0);
            } catch (RuntimeException e) {
                // a bad charstring leaves what was drawn so far
            }
            glyphs.setElementAt(path, g);
        }
        for (int c = 0; c < 256; c++) {
            Integer gid = encoding[c] == null ? null : (Integer) gidOf.get(encoding[c]);
            charToGlyphTable[c] = gid == null ? 0 : gid.intValue();
        }
    }

    /**
     * Runs a charstring; returns true at endchar.
     */
    private boolean run(GeneralPath path, byte[] cs, int depth) {
        // The depth limit of 10 bounds recursion through callsubr and seac. A null charstring,
        // such as a missing subroutine or seac component, just draws nothing.
        if (cs == null || depth > 10) {
            return false;
        }
        for (int i = 0; i < cs.length; ) {
            int v = cs[i++] & 0xff;
            if (v >= 32) {
                double num;
                // Operand encoding: 32–246 give v−139 (139 is 0), 247–250 give (v−247)·256 + next
                // + 108 (247,0 is 108), 251–254 give −(v−251)·256 − next − 108 (251,0 is −108),
                // and 255 is followed by a 4-byte big-endian integer.
                if (v <= 246) {
                    num = v - 139;
                } else if (v <= 250) {
                    num = (v - 247) * 256 + (cs[i++] & 0xff) + 108;
                } else if (v <= 254) {
                    num = -(v - 251) * 256 - (cs[i++] & 0xff) - 108;
                } else {
                    num = (cs[i] & 0xff) << 24 | (cs[i + 1] & 0xff) << 16 | (cs[i + 2] & 0xff) << 8 | cs[i + 3] & 0xff;
                    i += 4;
                }
                if (sp < stack.length) {
                    stack[sp++] = num;
                }
                continue;
            }
            // Escape byte 12 moves the next byte into 32 and above, so two-byte operators share
            // the switch, e.g. 12 6 (seac) becomes 38.
            if (v == 12) {
                v = 32 + (cs[i++] & 0xff);
            }
            switch (v) {
                case 13: // hsbw
                    // Only the sidebearing sets the start point; the advance width operand is not
                    // used.
                    sbx = stack[0];
                    x = sbx + ox;
                    y = oy;
                    sp = 0;
                    break;
                case 32 + 7: // sbw
                    sbx = stack[0];
                    x = sbx + ox;
                    y = stack[1] + oy;
                    sp = 0;
                    break;
                case 21: // rmoveto
                    moveTo(path, x + stack[0], y + stack[1]);
                    sp = 0;
                    break;
                case 22: // hmoveto
                    moveTo(path, x + stack[0], y);
                    sp = 0;
                    break;
                case 4: // vmoveto
                    moveTo(path, x, y + stack[0]);
                    sp = 0;
                    break;
                case 5: // rlineto
                    lineTo(path, x + stack[0], y + stack[1]);
                    sp = 0;
                    break;
                case 6: // hlineto
                    lineTo(path, x + stack[0], y);
                    sp = 0;
                    break;
                case 7: // vlineto
                    lineTo(path, x, y + stack[0]);
                    sp = 0;
                    break;
                case 8: // rrcurveto
                    curveTo(path, stack[0], stack[1], stack[2], stack[3], stack[4], stack[5]);
                    sp = 0;
                    break;
                case 30: // vhcurveto
                    // vhcurveto starts vertically and ends horizontally, and hvcurveto does the
                    // opposite, so the zero deltas stand for the missing operands.
                    curveTo(path, 0, stack[0], stack[1], stack[2], stack[3], 0);
                    sp = 0;
                    break;
                case 31: // hvcurveto
                    curveTo(path, stack[0], 0, stack[1], stack[2], 0, stack[3]);
                    sp = 0;
                    break;
                case 9: // closepath
                    path.closePath();
                    sp = 0;
                    break;
                case 10: { // callsubr
                    int n = (int) stack[--sp];
                    // A true result means endchar ran inside the subroutine, and it is passed up
                    // so the outer charstring stops too.
                    if (n >= 0 && n < subrs.size() && run(path, (byte[]) subrs.elementAt(n), depth + 1)) {
                        return true;
                    }
                    break;
                }
                case 11: // return
                    return false;
                case 14: // endchar
                    path.closePath();
                    return true;
                case 32 + 6: { // seac
                    // Operands: accent sidebearing, accent offset (adx, ady), then base and accent
                    // codes, which are looked up by name through the standard encoding, not the
                    // font's own.
                    double asb = stack[0];
                    double adx = stack[1];
                    double ady = stack[2];
                    int bchar = (int) stack[3];
                    int achar = (int) stack[4];
                    sp = 0;
                    String[] std = FoFiEncodings.type1StandardEncoding;
                    byte[] base = bchar >= 0 && bchar < 256 && std[bchar] != null ? (byte[]) charStrings.get(std[bchar]) : null;
                    byte[] accent = achar >= 0 && achar < 256 && std[achar] != null ? (byte[]) charStrings.get(std[achar]) : null;
                    // The base's endchar closes its path, and the accent is drawn into the same
                    // path with its origin moved; ox and oy are cleared afterward so the next
                    // glyph starts unshifted.
                    run(path, base, depth + 1);
                    sp = 0;
                    // the accent's origin is (adx - asb, ady) from the base character's origin
                    ox = adx - asb;
                    oy = ady;
                    run(path, accent, depth + 1);
                    ox = oy = 0;
                    return true;
                }
                case 32 + 12: // div
                    if (sp >= 2) {
                        // A zero divisor gives 0 rather than infinity or NaN.
                        stack[sp - 2] = stack[sp - 1] == 0 ? 0 : stack[sp - 2] / stack[sp - 1];
                        sp--;
                    }
                    break;
                case 32 + 16: { // callothersubr
                    int other = (int) stack[--sp];
                    int n = (int) stack[--sp];
                    psp = 0;
                    // Arguments move to psStack top first, so later pops return them in their
                    // original push order. Othersubrs other than 0 and 1 do nothing else, so pop
                    // just returns their arguments.
                    for (int k = 0; k < n && sp > 0; k++) {
                        psStack[psp++] = stack[--sp];
                    }
                    if (other == 1) {
                        flex = true;
                        flexPts.removeAllElements();
                    } else if (other == 0 && flex) {
                        flex = false;
                        // The seven recorded points are the reference point (index 0) and then the
                        // control and end points of two curves; fewer than seven draws nothing.
                        if (flexPts.size() >= 7) {
                            double[][] p = new double[7][];
                            for (int k = 0; k < 7; k++) {
                                p[k] = (double[]) flexPts.elementAt(k);
                            }
                            path.curveTo((float) p[1][0], (float) p[1][1], (float) p[2][0], (float) p[2][1], (float) p[3][0],
                                    (float) p[3][1]);
                            path.curveTo((float) p[4][0], (float) p[4][1], (float) p[5][0], (float) p[5][1], (float) p[6][0],
                                    (float) p[6][1]);
                            x = p[6][0];
                            y = p[6][1];
                        }
                        // the flex end point and its height are left for two pops and setcurrentpoint
                        psp = 0;
                        psStack[psp++] = y;
                        psStack[psp++] = x;
                    }
                    break;
                }
                case 32 + 17: // pop
                    if (sp < stack.length) {
                        stack[sp++] = psp > 0 ? psStack[--psp] : 0;
                    }
                    break;
                case 32 + 33: // setcurrentpoint
                    x = stack[0];
                    y = stack[1];
                    sp = 0;
                    break;
                default: // hints and unknown operators
                    sp = 0;
                    break;
            }
        }
        return false;
    }

    /**
     * x and y are updated even during flex, since later relative moves in the flex sequence build
     * on each recorded point.
     */
    private void moveTo(GeneralPath path, double nx, double ny) {
        x = nx;
        y = ny;
        if (flex) {
            flexPts.addElement(new double[] {x, y});
        } else {
            path.moveTo((float) x, (float) y);
        }
    }

    private void lineTo(GeneralPath path, double nx, double ny) {
        x = nx;
        y = ny;
        path.lineTo((float) x, (float) y);
    }

    /**
     * The deltas chain: each control point is relative to the one before, and the end point
     * becomes the new current point.
     */
    private void curveTo(GeneralPath path, double dx1, double dy1, double dx2, double dy2, double dx3, double dy3) {
        double x1 = x + dx1;
        double y1 = y + dy1;
        double x2 = x1 + dx2;
        double y2 = y1 + dy2;
        x = x2 + dx3;
        y = y2 + dy3;
        path.curveTo((float) x1, (float) y1, (float) x2, (float) y2, (float) x, (float) y);
    }
}
