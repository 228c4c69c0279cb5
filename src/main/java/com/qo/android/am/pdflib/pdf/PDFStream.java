/*
 * Defines the byte-stream chain that decoders stack on: each filter reads from the stream
 * getNextStream returns, down to a BaseStream. addFilters reads a stream dictionary's filter and
 * parameter entries and wraps this stream once per named filter, first name innermost, so the
 * returned stream yields decoded bytes. getImageParams walks the same chain to learn what an image
 * decoder fixes on its own.
 */
package com.qo.android.am.pdflib.pdf;

import java.io.IOException;

/**
 * A stream of bytes: a base stream (file, memory) or a filter over another stream. getChar and lookChar
 * return 0..255, or -1 at the end of the data.
 */
abstract class PDFStream {

    /**
     * What the stream itself tells of the image it holds: bits per component and colour space mode
     * (1 gray, 2 RGB, 3 CMYK, 0 unknown).
     */
    static class ImageParams {
        int bits;
        int csMode;
    }

    abstract int getChar();

    abstract int lookChar();

    abstract void reset();

    abstract int getPos();

    abstract PDFDict getDict();

    abstract BaseStream getBaseStream();

    /**
     * The stream this one reads from; null for a base stream.
     */
    abstract PDFStream getNextStream();

    void close() {
    }

    /**
     * By default the raw byte is the next decoded byte.
     */
    int getRawChar() {
        return getChar();
    }

    String getPSFilter(int psLevel, String indent) {
        return null;
    }

    boolean isBinary(boolean last) {
        return last;
    }

    /**
     * Walks from this stream down through getNextStream and stops at the first DCT or CCITT
     * decoder: DCT gives 8 bits with mode 0, CCITT gives 1-bit gray. With neither, bits and csMode
     * stay 0. Example: Flate over DCT reaches the DCT stream and reports 8 bits.
     */
    ImageParams getImageParams() {
        ImageParams params = new ImageParams();
        PDFStream s = this;
        while (s != null) {
            if (s instanceof DCTStream || s instanceof CCITTFaxStream) {
                params.bits = 8;
                if (s instanceof CCITTFaxStream) {
                    params.bits = 1;
                    params.csMode = 1;
                }
                break;
            }
            s = s.getNextStream();
        }
        return params;
    }

    /**
     * Copies up to len bytes through getChar and returns how many it copied, 0 once the data is
     * used up (not -1).
     */
    int read(byte[] buf, int off, int len) throws IOException {
        int n = 0;
        int c;
        while (n < len && (c = getChar()) != -1) {
            buf[off + n++] = (byte) c;
        }
        return n;
    }

    /**
     * Puts the decoders that /Filter (or /F) names over this stream, with their /DecodeParms (or /DP).
     */
    PDFStream addFilters(PDFDict dict) {
        PDFStream str = this;
        // The full key wins; the abbreviation is read only when the full key is absent.
        Object filter = dict.lookup("/Filter");
        if (filter == null) {
            filter = dict.lookup("/F");
        }
        Object params = dict.lookup("/DecodeParms");
        if (params == null) {
            params = dict.lookup("/DP");
        }
        if (filter instanceof String) {
            // A single filter name takes the parameters only when they are a dictionary.
            str = makeFilter((String) filter, str, params instanceof PDFDict ? (PDFDict) params : null);
        } else if (filter instanceof PDFArray) {
            PDFArray a = (PDFArray) filter;
            for (int i = 0; i < a.getLength(); i++) {
                Object name = a.get(i);
                // Parameter entry i pairs with filter i; if the parameters are not an array, every
                // filter in the list gets null.
                Object p = params instanceof PDFArray ? ((PDFArray) params).get(i) : null;
                if (!(name instanceof String)) {
                    PDFError.error(getPos(), "Bad filter name");
                    // A non-name entry stops the chain: what has been built so far is capped with
                    // an EOFStream.
                    return new EOFStream(str);
                }
                // Example: [/ASCII85Decode /FlateDecode] gives Flate over ASCII85 over this
                // stream, so ASCII85 decodes first.
                str = makeFilter((String) name, str, p instanceof PDFDict ? (PDFDict) p : null);
            }
        } else if (filter != null) {
            // Any other type is logged and the stream comes back unfiltered.
            PDFError.error(getPos(), "Bad 'Filter' attribute in stream");
        }
        return str;
    }

    /**
     * Only Integer values count; a real such as 2.0, a missing key or a null dictionary gives the
     * default.
     */
    private static int intParam(PDFDict params, String key, int def) {
        Object obj = params == null ? null : params.lookup(key);
        return obj instanceof Integer ? ((Integer) obj).intValue() : def;
    }

    private PDFStream makeFilter(String name, PDFStream str, PDFDict params) {
        // Names are compared with ==, which matches only the same String instance as these
        // literals.
        if (name == "/FlateDecode" || name == "/Fl" || name == "/LZWDecode" || name == "/LZW") {
            int predictor = intParam(params, "/Predictor", 1);
            int columns = intParam(params, "/Columns", 1);
            int colors = intParam(params, "/Colors", 1);
            int bits = intParam(params, "/BitsPerComponent", 8);
            if (name == "/LZWDecode" || name == "/LZW") {
                return new LZWStream(str, predictor, columns, colors, bits, intParam(params, "/EarlyChange", 1));
            }
            // A predictor above 1 needs FlateStream with the row parameters; otherwise
            // FastFlateStream decodes without them.
            return predictor > 1 ? new FlateStream(str, predictor, columns, colors, bits) : new FastFlateStream(str);
        }
        if (name == "/DCTDecode" || name == "/DCT") {
            // -1 is passed when /ColorTransform is absent.
            return new DCTStream(str, intParam(params, "/ColorTransform", -1));
        }
        if (name == "/CCITTFaxDecode" || name == "/CCF") {
            // CCITT gets the whole parameter dictionary, which may be null.
            return new CCITTFaxStream(str, params);
        }
        if (name == "/ASCIIHexDecode" || name == "/AHx") {
            return new ASCIIHexStream(str);
        }
        if (name == "/ASCII85Decode" || name == "/A85") {
            return new ASCII85Stream(str);
        }
        if (name == "/RunLengthDecode" || name == "/RL") {
            return new RunLengthStream(str);
        }
        // An unknown name is logged and ends the chain with an EOFStream over the stream so far.
        PDFError.error(getPos(), "Unknown filter '" + name + "'");
        return new EOFStream(str);
    }
}
