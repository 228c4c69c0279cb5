/*
 * Checks which Charset CharsetDetector.getReader reports for byte samples that have no byte order
 * mark: the same accented text in four encodings, Russian in two single-byte encodings, plain
 * ASCII, and UTF-8 cut in the middle of a character.
 */
package com.qo.android.quickword;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.Test;

/**
 * The charset guess that a .txt without a byte order mark is read with.
 */
public class CharsetDetectorTest {

    private static Charset detect(byte[] sample) throws Exception {
        // Every test here passes null as the second argument to getReader.
        return new CharsetDetector().getReader(new ByteArrayInputStream(sample), null);
    }

    @Test
    public void eachEncodingOfTheSameTextIsRecognized() throws Exception {
        String text = "Café crème, naïve déjà vu\nsecond line\n";
        assertEquals(Charset.forName("UTF-8"), detect(text.getBytes("UTF-8")));
        byte[] latin = text.getBytes("windows-1252");
        // For windows-1252 only a faithful decode is required, so any charset that reads these
        // bytes back to the same text passes.
        assertEquals(text, new String(latin, detect(latin)));
        assertEquals(Charset.forName("UTF-16LE"), detect(text.getBytes("UTF-16LE")));
        assertEquals(Charset.forName("UTF-16BE"), detect(text.getBytes("UTF-16BE")));
    }

    @Test
    public void singleByteRussianIsToldApartByItsLetters() throws Exception {
        String text = "Привет, мир!\n";
        assertEquals(Charset.forName("KOI8-R"), detect(text.getBytes("KOI8-R")));
        assertEquals(Charset.forName("windows-1251"), detect(text.getBytes("windows-1251")));
    }

    @Test
    public void plainAsciiAndACutLastCharacterReadAsUtf8() throws Exception {
        assertEquals(Charset.forName("UTF-8"), detect("plain text\n".getBytes("US-ASCII")));
        byte[] utf8 = "déjà vu €".getBytes("UTF-8");
        // the sample is one chunk of the file: its last character may be cut
        assertEquals(Charset.forName("UTF-8"), detect(Arrays.copyOf(utf8, utf8.length - 1)));
    }
}
