package com.qo.android.quickword;

import java.nio.charset.Charset;

/**
 * Abstract class for text character encoding detection
 */
abstract class CharsetRecognizer {

    /**
     * Return a confidence value for text processed by this detector
     */
    abstract int match(CharsetDetector det);

    /**
     * Get the name of the character set detected by this instance of the detector.
     * @return Charset name.
     */
    abstract String getName();

    /**
     * Get the ISO language code for this character encoding scheme
     * @return null by default
     */
    public String getLanguage() {
        return null;
    }

    /**
     * Get a charset from this recognizer or default charset if none is found
     * @return the charset object
     */
    public Charset getCharset() {
    	// Only canonical names match this map, not aliases. An unknown name falls back to the
    	// platform default charset, so this never returns null.
    	Charset charset = Charset.availableCharsets().get(this.getName());
    	return charset != null ? charset : Charset.defaultCharset();
    }
}
