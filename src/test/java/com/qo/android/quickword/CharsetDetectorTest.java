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
        return new CharsetDetector().getReader(new ByteArrayInputStream(sample), null);
    }

    @Test
    public void eachEncodingOfTheSameTextIsRecognized() throws Exception {
        String text = "Grüße, café, naïve\nsecond line\n";
        assertEquals(Charset.forName("UTF-8"), detect(text.getBytes("UTF-8")));
        assertEquals(Charset.forName("windows-1252"), detect(text.getBytes("windows-1252")));
        assertEquals(Charset.forName("UTF-16LE"), detect(text.getBytes("UTF-16LE")));
        assertEquals(Charset.forName("UTF-16BE"), detect(text.getBytes("UTF-16BE")));
    }

    @Test
    public void plainAsciiAndACutLastCharacterReadAsUtf8() throws Exception {
        assertEquals(Charset.forName("UTF-8"), detect("plain text\n".getBytes("US-ASCII")));
        byte[] utf8 = "déjà vu €".getBytes("UTF-8");
        // the sample is one chunk of the file: its last character may be cut
        assertEquals(Charset.forName("UTF-8"), detect(Arrays.copyOf(utf8, utf8.length - 1)));
    }
}
