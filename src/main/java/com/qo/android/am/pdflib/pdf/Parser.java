/*
 * Turns the lexer's tokens into objects through a two-slot lookahead: peek fills it, shift drains
 * it before reading the lexer again, and parseObj recurses for arrays and dictionaries. The Object
 * form of getObj maps the lexer's EOF, ERROR and NULL markers to null. The PDFObject form keeps
 * EOF and ERROR apart and leaves inline image data in place after ID. A stream keyword after a
 * dictionary makes makeStream cut a substream of the base stream by /Length, then add decryption
 * and filters. With a fileKey, strings and stream data are decrypted by object number and
 * generation.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * Builds objects from the Lexer's tokens: arrays, dictionaries, references "n g R" and, when allowed,
 * streams. Tokens are looked ahead only as far as an object needs (two for a reference), so the lexer
 * stays right after the last token read (inline image data, xref tables and stream data follow there).
 */
class Parser {
    private XRef xref;
    private Lexer lexer;
    private boolean allowStreams;
    /**
     * Two slots are enough to tell "n g R" from two plain integers.
     */
    private Object[] ahead = new Object[2];
    private int nAhead;

    Parser(XRef xref, Lexer lexer, boolean allowStreams) {
        this.xref = xref;
        this.lexer = lexer;
        this.allowStreams = allowStreams;
    }

    private Object peek(int i) {
        // Reads the lexer until slot i is filled; i is only ever 0 or 1.
        while (nAhead <= i) {
            ahead[nAhead++] = lexer.getObj();
        }
        return ahead[i];
    }

    private Object shift() {
        if (nAhead == 0) {
            return lexer.getObj();
        }
        Object tok = ahead[0];
        ahead[0] = ahead[1];
        ahead[1] = null;
        nAhead--;
        return tok;
    }

    Object getObj() {
        return getObj(null, 0, 0, 0, 0);
    }

    /**
     * The next object; null stands for the null object, the end of the data and errors alike.
     */
    Object getObj(byte[] fileKey, int encAlgorithm, int keyLength, int objNum, int objGen) {
        Object obj = parseObj(shift(), fileKey, encAlgorithm, keyLength, objNum, objGen);
        // The caller cannot tell a null object from the end of the data or an error.
        return obj == Lexer.EOF || obj == Lexer.ERROR || obj == Lexer.NULL ? null : obj;
    }

    void getObj(PDFObject obj) {
        getObj(obj, null, 0, 0, 0, 0);
    }

    /**
     * The next content-stream object into obj; end of data gives type 12, errors type 13.
     */
    void getObj(PDFObject obj, byte[] fileKey, int encAlgorithm, int keyLength, int objNum, int objGen) {
        Object tok = shift();
        if (tok == Lexer.EOF) {
            obj.obj = null;
            obj.type = PDFObject.EOF;
        } else if (tok == Lexer.ERROR) {
            obj.obj = null;
            obj.type = PDFObject.ERROR;
        } else if (tok == Lexer.NULL) {
            obj.set(null);
        } else if (tok == "[" || tok == "<<" || tok instanceof PDFString) {
            obj.set(parseObj(tok, fileKey, encAlgorithm, keyLength, objNum, objGen));
        } else {
            obj.set(tok);
            if (tok == "ID") {
                // inline image data starts after the one white-space character that follows ID
                lexer.getRawChar();
            }
        }
    }

    /**
     * The next token without resolving references.
     */
    Object lookObj() {
        // The token stays buffered, so the next shift returns it.
        Object tok = peek(0);
        return tok == Lexer.EOF || tok == Lexer.ERROR || tok == Lexer.NULL ? null : tok;
    }

    /**
     * One raw token without composite or reference parsing, so an entry "0 65535 f" reads as three
     * tokens.
     */
    Object getXrefTableObject() {
        Object tok = shift();
        return tok == Lexer.EOF || tok == Lexer.ERROR || tok == Lexer.NULL ? null : tok;
    }

    /**
     * The next len bytes of a classic xref table (after the section's "first count" line) as a stream;
     * parsing goes on after them.
     */
    PDFStream makeXrefTableStream(int len) {
        int c;
        // Table data starts at the first non-space byte after the header line.
        while (Lexer.isSpace(c = lexer.lookRawChar()) && c != -1) {
            lexer.getRawChar();
        }
        // The lexer position is used directly, so this relies on no token sitting in the lookahead
        // buffer. Example: five 20-byte entries give len 100, and parsing resumes at pos + 100.
        PDFStream cur = lexer.getStream();
        BaseStream base = cur.getBaseStream();
        int pos = lexer.getPos();
        PDFStream str = base.makeSubStream(pos, true, len, null);
        skipTo(cur, pos + len);
        return str;
    }

    private void skipTo(PDFStream cur, int pos) {
        // A base stream seeks directly; any other stream reads and drops bytes until it reaches
        // pos or its end.
        if (cur instanceof BaseStream) {
            ((BaseStream) cur).setPos(pos, 0);
        } else {
            while (cur.getPos() < pos && cur.getChar() != -1) {
            }
        }
    }

    private Object parseObj(Object tok, byte[] fileKey, int encAlgorithm, int keyLength, int objNum, int objGen) {
        if (tok == "[") {
            PDFArray array = new PDFArray(xref);
            for (;;) {
                Object next = peek(0);
                // A missing "]" ends the array at the end of the data with a warning; shift
                // consumes the "]" or the EOF marker.
                if (next == "]" || next == Lexer.EOF) {
                    if (next == Lexer.EOF) {
                        PDFError.error(getPos(), "End of file inside array");
                    }
                    shift();
                    break;
                }
                Object elem = parseObj(shift(), fileKey, encAlgorithm, keyLength, objNum, objGen);
                // Null and error elements are stored as null, so later elements keep their
                // indices.
                if (elem == Lexer.NULL || elem == Lexer.ERROR) {
                    elem = null;
                }
                array.add(elem);
            }
            return array;
        }
        if (tok == "<<") {
            PDFDict dict = new PDFDict(xref);
            for (;;) {
                Object key = shift();
                if (key == ">>" || key == Lexer.EOF) {
                    if (key == Lexer.EOF) {
                        PDFError.error(getPos(), "End of file inside dictionary");
                    }
                    break;
                }
                // A bad key is dropped and the next token is then read as a key.
                if (!(key instanceof String) || !((String) key).startsWith("/")) {
                    PDFError.error(getPos(), "Dictionary key must be a name object");
                    continue;
                }
                Object next = peek(0);
                // A key with no value before ">>" is dropped.
                if (next == ">>" || next == Lexer.EOF) {
                    continue;
                }
                Object val = parseObj(shift(), fileKey, encAlgorithm, keyLength, objNum, objGen);
                // Null and error values are not stored, so the key is absent from the dictionary.
                if (val != Lexer.NULL && val != Lexer.ERROR) {
                    dict.add((String) key, val);
                }
            }
            // Only parsers built with allowStreams turn "dict stream" into a stream; others return
            // the dictionary and leave the keyword.
            if (allowStreams && peek(0) == "stream") {
                shift();
                return makeStream(dict, fileKey, encAlgorithm, keyLength, objNum, objGen);
            }
            return dict;
        }
        // Example: "12 0 R" gives PDFRef(12, 0); "12 0 obj" returns 12 and leaves 0 buffered.
        if (tok instanceof Integer && peek(0) instanceof Integer && peek(1) == "R") {
            int gen = ((Integer) shift()).intValue();
            shift();
            return new PDFRef(((Integer) tok).intValue(), gen);
        }
        if (tok instanceof PDFString && fileKey != null) {
            return new PDFString(Decrypt.decryptString(((PDFString) tok).getString(), fileKey, encAlgorithm, keyLength,
                    objNum, objGen));
        }
        return tok;
    }

    private PDFStream makeStream(PDFDict dict, byte[] fileKey, int encAlgorithm, int keyLength, int objNum,
            int objGen) {
        // The data starts on the line after the stream keyword; the lookahead is empty here
        // because "stream" was just peeked and then shifted.
        lexer.skipToNextLine();
        PDFStream cur = lexer.getStream();
        if (cur == null) {
            return null;
        }
        int pos = lexer.getPos();
        // The length is read unresolved and fetched only through xref, so a length reference
        // without an xref falls to the fallback below.
        Object obj = dict.lookupNF("/Length");
        if (obj instanceof PDFRef && xref != null) {
            obj = xref.fetch((PDFRef) obj);
        }
        int length;
        if (obj instanceof Integer && ((Integer) obj).intValue() >= 0) {
            length = ((Integer) obj).intValue();
        } else {
            // A negative or non-integer length falls back to the end position the xref knows; 0
            // means unknown and the stream is dropped.
            int end = xref != null ? xref.getStreamEnd(pos) : 0;
            if (end == 0) {
                PDFError.error(getPos(), "Bad 'Length' attribute in stream");
                return null;
            }
            length = end - pos;
        }
        BaseStream base = cur.getBaseStream();
        // The lexer skips past the data so that "endstream" is the next token; a missing one is
        // only logged.
        skipTo(cur, pos + length);
        if (peek(0) == "endstream") {
            shift();
        } else {
            PDFError.error(getPos(), "Missing 'endstream'");
        }
        // The substream covers bytes pos to pos + length of the base stream.
        PDFStream str = base.makeSubStream(pos, true, length, dict);
        if (fileKey != null) {
            // Decryption goes directly over the raw bytes, under the filters, since the filters
            // decode decrypted data.
            str = new DecryptStream(str, fileKey, encAlgorithm, keyLength, objNum, objGen);
        }
        return str.addFilters(dict);
    }

    Lexer getLexer() {
        return lexer;
    }

    int getPos() {
        return lexer.getPos();
    }

    int getProgress() {
        return lexer.getProgress();
    }

    void close() {
        lexer.close();
    }
}
