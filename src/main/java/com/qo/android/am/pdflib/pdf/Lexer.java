/*
 * Reads bytes through getChar and lookChar, which join an array of streams into one sequence by
 * inserting a space at each boundary. getObj builds one token per call from them: it skips white
 * space and comments, then picks the number, string, hex string or name reader from the first
 * character. The raw variants read only the current stream, so the bytes after a "stream" keyword
 * are not joined with the next stream. Position, progress and close all follow the current stream,
 * which changes as getChar moves through the array.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * Splits a stream, or an array of content streams read one after another, into tokens: Integer, Float,
 * Boolean, PDFString, names as interned "/Name" strings, and commands and delimiters ("[", "]", "<<",
 * ">>", "{", "}", keywords, operators) as interned strings without the slash.
 */
class Lexer {
    /**
     * Sentinel tokens for end of input, a lexing error and the null keyword; callers compare them
     * by identity, so each must stay one shared instance.
     */
    static final Object EOF = new Object();
    static final Object ERROR = new Object();
    static final Object NULL = new Object();

    private XRef xref;
    /**
     * Set only when an array was given; strIdx is the index of curStr in it, and curStr is null
     * when there is nothing left to read.
     */
    private PDFArray streams;
    private int strIdx;
    private PDFStream curStr;

    Lexer(XRef xref, Object streamOrArray) {
        this.xref = xref;
        if (streamOrArray instanceof PDFArray) {
            streams = (PDFArray) streamOrArray;
            strIdx = 0;
            curStr = streams.getLength() > 0 ? toStream(streams.get(0)) : null;
        } else {
            curStr = (PDFStream) streamOrArray;
        }
        if (curStr != null) {
            curStr.reset();
        }
    }

    /**
     * An array element that is not a stream becomes null, which the read methods treat as no data.
     */
    private static PDFStream toStream(Object obj) {
        return obj instanceof PDFStream ? (PDFStream) obj : null;
    }

    private boolean hasNextStream() {
        return streams != null && strIdx + 1 < streams.getLength();
    }

    /**
     * When the current stream runs out and another follows, this closes it, resets the next and
     * returns one space, so no token runs across two streams: a stream ending in "q" and the next
     * starting with "Q" lex as two keywords, not "qQ".
     */
    int getChar() {
        while (curStr != null) {
            int c = curStr.getChar();
            if (c != -1) {
                return c;
            }
            if (!hasNextStream()) {
                return -1;
            }
            // the content streams of a page are joined by white space
            curStr.close();
            curStr = toStream(streams.get(++strIdx));
            if (curStr != null) {
                curStr.reset();
            }
            return ' ';
        }
        return -1;
    }

    /**
     * Peeks the same boundary space that getChar will return, so the token loops stop at the end
     * of a stream.
     */
    int lookChar() {
        if (curStr == null) {
            return -1;
        }
        int c = curStr.lookChar();
        return c == -1 && hasNextStream() ? ' ' : c;
    }

    /**
     * Stays inside the current stream and never inserts the boundary space, so skipToNextLine does
     * not shift the data after the keyword.
     */
    int getRawChar() {
        return curStr == null ? -1 : curStr.getChar();
    }

    int lookRawChar() {
        return curStr == null ? -1 : curStr.lookChar();
    }

    PDFStream getStream() {
        return curStr;
    }

    int getPos() {
        return curStr == null ? -1 : curStr.getPos();
    }

    /**
     * 0..100 through the data: streams already read, plus the part read of the current one.
     */
    int getProgress() {
        if (curStr == null) {
            return 100;
        }
        int part = 0;
        BaseStream base = curStr.getBaseStream();
        if (base != null && base.getLength() > 0) {
            // The cast to long keeps positions above about 21 million from overflowing when
            // multiplied by 100; the clamp covers positions outside the base stream.
            part = (int) ((long) (base.getPos() - base.getStart()) * 100 / base.getLength());
            part = Math.max(0, Math.min(100, part));
        }
        // Each stream counts as an equal share: with 4 streams, index 1 and half of it read, (1 *
        // 100 + 50) / 4 = 37.
        int n = streams == null ? 1 : Math.max(1, streams.getLength());
        return (strIdx * 100 + part) / n;
    }

    /**
     * Skips the end of line that follows the "stream" keyword (CR LF, LF or CR).
     */
    void skipToNextLine() {
        int c;
        while ((c = lookRawChar()) == ' ' || c == '\t') {
            getRawChar();
        }
        // Consumes one byte as the end of line; a CR may be followed by an LF, which is consumed
        // too.
        c = getRawChar();
        if (c == '\r' && lookRawChar() == '\n') {
            getRawChar();
        }
    }

    void close() {
        if (curStr != null) {
            curStr.close();
        }
    }

    static boolean isSpace(int c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == 0;
    }

    /**
     * Characters that end a name or keyword; because '/' is here, "q/F1" lexes as "q" then "/F1".
     */
    static boolean isDelim(int c) {
        return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}'
                || c == '/' || c == '%';
    }

    Object getObj() {
        int c;
        // skip white space and comments
        for (;;) {
            c = getChar();
            if (c == -1) {
                return EOF;
            }
            // A comment runs up to the end of line without consuming it; the CR or LF is then
            // skipped as white space on the next pass.
            if (c == '%') {
                while ((c = lookChar()) != -1 && c != '\r' && c != '\n') {
                    getChar();
                }
            } else if (!isSpace(c)) {
                break;
            }
        }
        switch (c) {
            // Any sign, digit or dot starts a number, so a lone "-" or "." yields Integer 0.
            case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9':
            case '+': case '-': case '.':
                return getNumber(c);
            case '(':
                return getLiteralString();
            case '/':
                return getName();
            case '[':
                return "[";
            case ']':
                return "]";
            case '{':
                return "{";
            case '}':
                return "}";
            case '<':
                if (lookChar() == '<') {
                    getChar();
                    return "<<";
                }
                return getHexString();
            case '>':
                if (lookChar() == '>') {
                    getChar();
                    return ">>";
                }
                PDFError.error(getPos(), "Illegal character '>'");
                return ERROR;
            case ')':
                PDFError.error(getPos(), "Illegal character ')'");
                return ERROR;
            default:
                // Any other character starts a keyword read up to the next space or delimiter;
                // true, false and null become their values, and the rest are interned, so equal
                // keywords are the same String object.
                StringBuffer buf = new StringBuffer();
                buf.append((char) c);
                while ((c = lookChar()) != -1 && !isSpace(c) && !isDelim(c)) {
                    buf.append((char) getChar());
                }
                String s = buf.toString();
                if (s.equals("true")) {
                    return Boolean.TRUE;
                }
                if (s.equals("false")) {
                    return Boolean.FALSE;
                }
                if (s.equals("null")) {
                    return NULL;
                }
                return s.intern();
        }
    }

    /**
     * Collects digits and at most one '.' into buf and parses them as a double. The sign stays out
     * of buf: a leading '-' sets neg, and any further signs are skipped, so "--5" gives -5 and
     * "+-5" gives 5. With no dot and a value inside the int range the result is an Integer ("-12"
     * gives -12); a dot, or a value such as 4000000000, gives a Float.
     */
    private Object getNumber(int c) {
        StringBuffer buf = new StringBuffer();
        boolean neg = c == '-';
        boolean real = c == '.';
        if (c == '-' || c == '+') {
            // repeated signs are tolerated
            while ((c = lookChar()) == '-' || c == '+') {
                getChar();
            }
        } else {
            buf.append((char) c);
        }
        while (((c = lookChar()) >= '0' && c <= '9') || (c == '.' && !real)) {
            real |= c == '.';
            buf.append((char) getChar());
        }
        String digits = buf.toString();
        if (digits.length() == 0 || digits.equals(".")) {
            return Integer.valueOf(0);
        }
        double x = Double.parseDouble(digits);
        if (neg) {
            x = -x;
        }
        if (!real && x >= Integer.MIN_VALUE && x <= Integer.MAX_VALUE) {
            return Integer.valueOf((int) x);
        }
        return new Float((float) x);
    }

    /**
     * Reads up to the ')' that balances the opening one. Unescaped parentheses inside are kept and
     * counted, so "(a(b)c)" yields a(b)c. An escaped one such as "\(" is added without changing
     * the depth.
     */
    private Object getLiteralString() {
        StringBuffer buf = new StringBuffer();
        int depth = 1;
        for (;;) {
            int c = getChar();
            if (c == -1) {
                PDFError.error(getPos(), "Unterminated string");
                break;
            }
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                if (--depth == 0) {
                    break;
                }
            } else if (c == '\r') {
                // an end of line in a string is read as LF
                if (lookChar() == '\n') {
                    getChar();
                }
                c = '\n';
            } else if (c == '\\') {
                c = getChar();
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    // A backslash before an end of line joins the two lines and adds nothing.
                    case '\r':
                        if (lookChar() == '\n') {
                            getChar();
                        }
                        continue;
                    case '\n':
                        continue;
                    // End of data after a backslash adds nothing; the next getChar returns -1 and
                    // the unterminated case ends the loop.
                    case -1:
                        continue;
                    default:
                        // Up to three octal digits form one byte: "\101" gives 65, and "\777"
                        // gives 511 & 0xff = 255.
                        if (c >= '0' && c <= '7') {
                            int x = c - '0';
                            for (int i = 0; i < 2 && (c = lookChar()) >= '0' && c <= '7'; i++) {
                                x = x * 8 + getChar() - '0';
                            }
                            c = x & 0xff;
                        }
                        break;
                }
            }
            buf.append((char) c);
        }
        return new PDFString(buf.toString());
    }

    /**
     * Pairs hex digits into bytes, with x holding the shifted high nibble or -1 between pairs.
     * White space is skipped silently and other non-hex characters are reported and skipped. An
     * odd last digit is padded with zero: "<414>" gives 0x41 then 0x40.
     */
    private Object getHexString() {
        StringBuffer buf = new StringBuffer();
        int x = -1;
        for (;;) {
            int c = getChar();
            if (c == '>') {
                break;
            }
            if (c == -1) {
                PDFError.error(getPos(), "Unterminated hex string");
                break;
            }
            int d = Character.digit(c, 16);
            if (d < 0) {
                if (!isSpace(c)) {
                    PDFError.error(getPos(), "Illegal character <" + Integer.toHexString(c) + "> in hex string");
                }
                continue;
            }
            if (x < 0) {
                x = d << 4;
            } else {
                buf.append((char) (x | d));
                x = -1;
            }
        }
        if (x >= 0) {
            buf.append((char) x);
        }
        return new PDFString(buf.toString());
    }

    /**
     * Keeps the leading slash and reads to the next space or delimiter. "#" with two hex digits
     * becomes that byte, so "/A#20B" yields "/A B"; with one hex digit the byte is that digit's
     * value, and with none the '#' itself is kept.
     */
    private Object getName() {
        StringBuffer buf = new StringBuffer("/");
        int c;
        while ((c = lookChar()) != -1 && !isSpace(c) && !isDelim(c)) {
            getChar();
            if (c == '#') {
                int d1 = Character.digit(lookChar(), 16);
                if (d1 >= 0) {
                    getChar();
                    int d2 = Character.digit(lookChar(), 16);
                    if (d2 >= 0) {
                        getChar();
                        c = d1 << 4 | d2;
                    } else {
                        c = d1;
                    }
                }
            }
            buf.append((char) c);
        }
        return buf.toString().intern();
    }
}
