package com.qo.android.am.pdflib.pdf;

/**
 * A map from Unicode to an output encoding, known by its encoding name.
 */
abstract class UnicodeMap {
    String encodingName;

    UnicodeMap(String encodingName) {
        this.encodingName = encodingName;
    }

    String getEncodingName() {
        return encodingName;
    }

    boolean match(String encodingNameA) {
        return encodingName.equals(encodingNameA);
    }
}
