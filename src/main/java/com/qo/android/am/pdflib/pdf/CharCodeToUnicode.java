/*
 * Builds a table indexed by character code whose entries are arrays of Unicode values, null
 * meaning unmapped. make8BitToUnicode fills it from a plain array. parseCMap and mergeCMap
 * tokenize CMap text and send each bfchar entry and each bfrange code through addMapping to
 * setMapping. setMapping doubles the table when a code lies past its end, and mapToUnicode copies
 * a code's values out to the caller.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Vector;

/**
 * Maps character codes to one or more Unicode values: built from a font's encoding, or read from a
 * ToUnicode CMap (bfchar and bfrange sections).
 */
class CharCodeToUnicode {
    /**
     * Entry i belongs to code i; each entry is a copy made by setMapping.
     */
    private int[][] map;

    private CharCodeToUnicode(int size) {
        map = new int[size][];
    }

    /**
     * One Unicode value per 8-bit code; 0 means none.
     */
    static CharCodeToUnicode make8BitToUnicode(int[] toUnicode) {
        CharCodeToUnicode ctu = new CharCodeToUnicode(256);
        // Entries past 256 are ignored; a shorter array leaves the remaining codes unmapped.
        for (int i = 0; i < 256 && i < toUnicode.length; i++) {
            if (toUnicode[i] != 0) {
                ctu.map[i] = new int[] {toUnicode[i]};
            }
        }
        return ctu;
    }

    static CharCodeToUnicode parseCMap(String buf, int nBits) {
        // Starts at 256 entries for codes up to 8 bits and 1024 otherwise; setMapping grows it
        // later as needed.
        CharCodeToUnicode ctu = new CharCodeToUnicode(nBits <= 8 ? 256 : 1024);
        ctu.mergeCMap(buf, nBits);
        return ctu;
    }

    /**
     * Adds the bfchar and bfrange mappings of a CMap, replacing those of the same codes.
     */
    void mergeCMap(String buf, int nBits) {
        Vector tokens = tokenize(buf);
        // E.g. 16 bits allow codes up to 65535; at 32 bits or more every int code is allowed.
        int maxCode = nBits >= 32 ? Integer.MAX_VALUE : (1 << nBits) - 1;
        int i = 0;
        while (i < tokens.size()) {
            Object tok = tokens.elementAt(i++);
            if ("beginbfchar".equals(tok)) {
                // Reads source and destination pairs until endbfchar; the source must be a
                // non-empty hex string, and addMapping decides whether the destination is usable.
                while (i + 1 < tokens.size() && !"endbfchar".equals(tokens.elementAt(i))) {
                    Object src = tokens.elementAt(i++);
                    Object dst = tokens.elementAt(i++);
                    if (src instanceof int[] && ((int[]) src).length > 0) {
                        int code = toCode((int[]) src);
                        if (code <= maxCode) {
                            addMapping(code, dst, 0);
                        }
                    }
                }
            } else if ("beginbfrange".equals(tok)) {
                // Reads triples until endbfrange; if lo or hi is not a hex string, all three
                // tokens are skipped.
                while (i + 2 < tokens.size() && !"endbfrange".equals(tokens.elementAt(i))) {
                    Object lo = tokens.elementAt(i++);
                    Object hi = tokens.elementAt(i++);
                    Object dst = tokens.elementAt(i++);
                    if (!(lo instanceof int[]) || !(hi instanceof int[])) {
                        continue;
                    }
                    int code1 = toCode((int[]) lo);
                    // Codes above maxCode are dropped by clipping the top of the range.
                    int code2 = Math.min(toCode((int[]) hi), maxCode);
                    // The array form maps each element to the next code from code1; elements past
                    // code2 are read but dropped.
                    if ("[".equals(dst)) {
                        for (int code = code1; i < tokens.size() && !"]".equals(tokens.elementAt(i)); code++) {
                            Object d = tokens.elementAt(i++);
                            if (code <= code2) {
                                addMapping(code, d, 0);
                            }
                        }
                        // Steps over the closing "]".
                        i++;
                    } else {
                        // Every code gets dst with its distance from code1 added, e.g. <20> <22>
                        // <0041> maps 0x20, 0x21 and 0x22 to 0x41, 0x42 and 0x43; a range covers
                        // at most 65536 codes.
                        for (int code = code1; code <= code2 && code - code1 < 65536; code++) {
                            addMapping(code, dst, code - code1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits a CMap into hex strings (as byte arrays), names (as "/Name"), "[", "]" and keywords.
     */
    private static Vector tokenize(String buf) {
        Vector tokens = new Vector();
        int n = buf.length();
        int i = 0;
        while (i < n) {
            char c = buf.charAt(i);
            if (c == '%') {
                // A comment runs to the end of the line.
                while (i < n && buf.charAt(i) != '\n' && buf.charAt(i) != '\r') {
                    i++;
                }
            } else if (c == '<' && i + 1 < n && buf.charAt(i + 1) == '<') {
                // Dictionary delimiters carry nothing here and are skipped.
                i += 2;
            } else if (c == '>' && i + 1 < n && buf.charAt(i + 1) == '>') {
                i += 2;
            } else if (c == '<') {
                // An unclosed hex string runs to the end of buf.
                int end = buf.indexOf('>', i);
                if (end < 0) {
                    end = n;
                }
                StringBuffer hex = new StringBuffer();
                for (int j = i + 1; j < end; j++) {
                    if (Character.digit(buf.charAt(j), 16) >= 0) {
                        hex.append(buf.charAt(j));
                    }
                }
                // Non-hex characters are ignored and an odd digit count is padded with 0, e.g.
                // <1A3> gives bytes 0x1A and 0x30.
                if (hex.length() % 2 == 1) {
                    hex.append('0');
                }
                int[] bytes = new int[hex.length() / 2];
                for (int j = 0; j < bytes.length; j++) {
                    bytes[j] = Integer.parseInt(hex.substring(2 * j, 2 * j + 2), 16);
                }
                tokens.addElement(bytes);
                i = end + 1;
            } else if (c == '[' || c == ']') {
                tokens.addElement(String.valueOf(c));
                i++;
            } else if (Lexer.isSpace(c)) {
                i++;
            } else {
                // Other tokens run until whitespace or a delimiter; "/" stops a token only after
                // its first character, so a name keeps its leading slash.
                int j = i + 1;
                while (j < n && !Lexer.isSpace(buf.charAt(j)) && "[]<>/(%".indexOf(buf.charAt(j)) < 0) {
                    j++;
                }
                tokens.addElement(buf.substring(i, j));
                i = j;
            }
        }
        return tokens;
    }

    /**
     * Big-endian over at most four bytes, e.g. {0x01, 0x02} gives 258.
     */
    private static int toCode(int[] bytes) {
        int code = 0;
        for (int i = 0; i < bytes.length && i < 4; i++) {
            code = code << 8 | bytes[i];
        }
        return code;
    }

    /**
     * Maps code to dst (UTF-16BE bytes or a glyph name), its last value raised by offset.
     */
    private void addMapping(int code, Object dst, int offset) {
        int[] u;
        if (dst instanceof int[]) {
            int[] b = (int[]) dst;
            Vector units = new Vector();
            // Destination bytes are read as UTF-16BE units, and a high surrogate followed by a low
            // one becomes one value, e.g. D800 DC01 gives 0x10001.
            for (int j = 0; j + 1 < b.length; j += 2) {
                int unit = b[j] << 8 | b[j + 1];
                if (unit >= 0xdc00 && unit < 0xe000 && !units.isEmpty()) {
                    int high = ((Integer) units.lastElement()).intValue();
                    if (high >= 0xd800 && high < 0xdc00) {
                        units.setElementAt(Integer.valueOf(0x10000 + ((high - 0xd800) << 10) + (unit - 0xdc00)),
                                units.size() - 1);
                        continue;
                    }
                }
                units.addElement(Integer.valueOf(unit));
            }
            // A one-byte destination, which the pair loop skips, is used as a value by itself.
            if (b.length == 1) {
                units.addElement(Integer.valueOf(b[0]));
            }
            if (units.isEmpty()) {
                return;
            }
            u = new int[units.size()];
            for (int j = 0; j < u.length; j++) {
                u[j] = ((Integer) units.elementAt(j)).intValue();
            }
            // Only the last value is raised by offset, which is the code's distance from the
            // bfrange start.
            u[u.length - 1] += offset;
        } else if (dst instanceof String && ((String) dst).startsWith("/") && GlobalParams.obj != null) {
            int uc = GlobalParams.obj.mapNameToUnicode(((String) dst).substring(1));
            if (uc == 0) {
                return;
            }
            u = new int[] {uc + offset};
        } else {
            return;
        }
        setMapping(code, u, u.length);
    }

    /**
     * The Unicode values of code, written into u; returns how many (0 when unmapped).
     */
    int mapToUnicode(int code, int[] u) {
        // Codes that are negative, past the table or unmapped give 0; at most u.length values are
        // copied.
        if (code < 0 || code >= map.length || map[code] == null) {
            return 0;
        }
        int n = Math.min(map[code].length, u.length);
        System.arraycopy(map[code], 0, u, 0, n);
        return n;
    }

    void setMapping(int code, int[] u, int len) {
        if (code < 0) {
            return;
        }
        // The size doubles until code fits, e.g. 256 with code 1000 becomes 1024.
        if (code >= map.length) {
            int size = map.length;
            while (size <= code) {
                size *= 2;
            }
            int[][] newMap = new int[size][];
            System.arraycopy(map, 0, newMap, 0, map.length);
            map = newMap;
        }
        // The first len values are copied, so the caller may reuse u afterwards.
        int[] v = new int[len];
        System.arraycopy(u, 0, v, 0, len);
        map[code] = v;
    }

    /**
     * The table size, which may be larger than the number of mapped codes.
     */
    int getLength() {
        return map.length;
    }
}
