package com.qo.android.quickword;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import android.icu.text.CharsetMatch;

/**
 * Guesses the character set of a text sample that has no byte order mark. Each recognizer rates
 * the sample (0 = not this charset, 100 = surely this one), and the best rating wins.
 */
public class CharsetDetector {

    /** The sample being rated. */
    byte[] fInputBytes = new byte[0];

    private final CharsetRecognizer[] recognizers = {
            new UTF8Recognizer(), new UTF16Recognizer(true), new UTF16Recognizer(false), new SingleByteRecognizer() };

    /**
     * Reads the whole stream as the sample and returns the charset it most likely is in; the
     * declared encoding (may be null) when no recognizer matches; else null.
     */
    public Charset getReader(InputStream in, String declaredEncoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        fInputBytes = out.toByteArray();

        CharsetRecognizer best = null;
        int bestConfidence = 0;
        for (CharsetRecognizer recognizer : recognizers) {
            int confidence = recognizer.match(this);
            if (confidence > bestConfidence) {
                bestConfidence = confidence;
                best = recognizer;
            }
        }
        if (best != null) {
            return best.getCharset();
        }
        return declaredEncoding != null && Charset.isSupported(declaredEncoding) ? Charset.forName(declaredEncoding) : null;
    }

    /**
     * UTF-8: sure when the sample holds well-formed multi-byte sequences and no broken ones; low
     * for plain ASCII (which any ASCII-based charset reads the same). A sequence cut by the end of
     * the sample does not count against it.
     */
    static class UTF8Recognizer extends CharsetRecognizer {
        int match(CharsetDetector det) {
            byte[] b = det.fInputBytes;
            int multi = 0;
            int bad = 0;
            for (int i = 0; i < b.length; i++) {
                int c = b[i] & 0xFF;
                if (c == 0) {
                    return 0;
                }
                if (c < 0x80) {
                    continue;
                }
                int trail;
                if (c >= 0xC2 && c <= 0xDF) {
                    trail = 1;
                } else if (c >= 0xE0 && c <= 0xEF) {
                    trail = 2;
                } else if (c >= 0xF0 && c <= 0xF4) {
                    trail = 3;
                } else {
                    bad++;
                    continue;
                }
                int j = 1;
                while (j <= trail && i + j < b.length && (b[i + j] & 0xC0) == 0x80) {
                    j++;
                }
                if (j > trail) {
                    multi++;
                    i += trail;
                } else if (i + j < b.length) {
                    bad++;
                } else {
                    break;
                }
            }
            if (bad > 0) {
                return multi > bad * 10 ? 25 : 0;
            }
            return multi > 0 ? 100 : 15;
        }

        String getName() {
            return "UTF-8";
        }
    }

    /**
     * UTF-16 without a mark: text in Latin scripts has a zero byte in most characters, always on
     * the same side of each byte pair.
     */
    static class UTF16Recognizer extends CharsetRecognizer {
        private final boolean littleEndian;

        UTF16Recognizer(boolean littleEndian) {
            this.littleEndian = littleEndian;
        }

        int match(CharsetDetector det) {
            byte[] b = det.fInputBytes;
            int pairs = b.length / 2;
            if (pairs == 0) {
                return 0;
            }
            int zeroHigh = 0;
            int zeroLow = 0;
            for (int i = 0; i + 1 < b.length; i += 2) {
                int high = littleEndian ? b[i + 1] : b[i];
                int low = littleEndian ? b[i] : b[i + 1];
                if (high == 0) {
                    zeroHigh++;
                }
                if (low == 0) {
                    zeroLow++;
                }
            }
            if (zeroHigh * 10 >= pairs * 3 && zeroLow * 10 < pairs) {
                return 80;
            }
            return 0;
        }

        String getName() {
            return littleEndian ? "UTF-16LE" : "UTF-16BE";
        }
    }

    /**
     * Single-byte charsets: any text without zero bytes reads in one; rated below UTF-8. Which one
     * is the platform detector's best single-byte guess (it rates each charset by the letters of
     * its languages), else Windows Latin-1.
     */
    static class SingleByteRecognizer extends CharsetRecognizer {
        private String name;

        int match(CharsetDetector det) {
            for (byte c : det.fInputBytes) {
                if (c == 0) {
                    return 0;
                }
            }
            name = "windows-1252";
            for (CharsetMatch m : new android.icu.text.CharsetDetector().setText(det.fInputBytes).detectAll()) {
                Charset charset = Charset.isSupported(m.getName()) ? Charset.forName(m.getName()) : null;
                if (charset != null && charset.canEncode() && charset.newEncoder().maxBytesPerChar() == 1) {
                    name = charset.name();
                    break;
                }
            }
            return 10;
        }

        String getName() {
            return name;
        }
    }
}
