package com.qo.android.am.pdflib.java.font;

/**
 * Holds one built-in font table as a string constant, one char per byte: a 4-byte big-endian size
 * followed by the deflated table that render.RgxFontDict reads.
 */
public class RgxFontArray {
    private String data;

    public RgxFontArray() {
        this("");
    }

    public RgxFontArray(String data) {
        this.data = data;
    }

    public byte[] getFont() {
        byte[] bytes = new byte[data.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) data.charAt(i);
        }
        return bytes;
    }
}
