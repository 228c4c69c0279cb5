/*
 * Answers a viewer's questions about one open document: page crop sizes and rotation go through
 * getPage, and the Title, Author and Subject entries of the document information dictionary are
 * decoded from PDF text-string form by decodeText. The constructor also creates the engine-wide
 * GlobalParams and BuiltinFontTables once, under a lock on the class, so instances built on
 * several threads share one set. A null document is tolerated: page queries then throw
 * BadPageNumException and the other queries give null or false.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.render.RgxFontDict;

/**
 * What the viewer asks of an open document: page sizes and rotation, document information, rights.
 * Creating the first one sets up the engine's shared tables (GlobalParams, BuiltinFontTables).
 */
public class CpdfInfo {
    /**
     * May be null; every query checks it before use.
     */
    PDFDoc doc;
    RgxFontDict rgxFontDict;

    // PDFDocEncoding where it differs from ISO Latin-1: 0x18..0x1f and 0x80..0xa0
    private static final char[] docEncoding18 = {
        '\u02d8', '\u02c7', '\u02c6', '\u02d9', '\u02dd', '\u02db', '\u02da', '\u02dc'
    };
    /**
     * Indexed by code minus 0x80, so its 33 entries cover 0x80 through 0xa0.
     */
    private static final char[] docEncoding80 = {
        '\u2022', '\u2020', '\u2021', '\u2026', '\u2014', '\u2013', '\u0192', '\u2044',
        '\u2039', '\u203a', '\u2212', '\u2030', '\u201e', '\u201c', '\u201d', '\u2018',
        '\u2019', '\u201a', '\u2122', '\ufb01', '\ufb02', '\u0141', '\u0152', '\u0160',
        '\u0178', '\u017d', '\u0131', '\u0142', '\u0153', '\u0161', '\u017e', '\ufffd',
        '\u20ac'
    };

    CpdfInfo(PDFDoc doc, RgxFontDict rgxFontDict) {
        this.doc = doc;
        this.rgxFontDict = rgxFontDict;
        synchronized (CpdfInfo.class) {
            if (GlobalParams.obj == null) {
                GlobalParams.obj = new GlobalParams();
            }
            if (BuiltinFontTables.obj == null) {
                BuiltinFontTables.obj = new BuiltinFontTables();
            }
            // A null dictionary leaves the shared font tables as they are; a non-null one is
            // handed to them on every construction, whichever document it belongs to.
            if (rgxFontDict != null) {
                BuiltinFontTables.obj.setRgxFontDict(rgxFontDict);
            }
        }
    }

    private Page getPage(int pageNum) throws BadPageNumException {
        // A missing document and a page number the document rejects both end up as
        // BadPageNumException.
        Page page = doc == null ? null : doc.getPage(pageNum);
        if (page == null) {
            throw new BadPageNumException();
        }
        return page;
    }

    /**
     * Width of the page's crop box in 1/100 pt, before rotation.
     */
    public int getPageWidth(int pageNum) throws BadPageNumException {
        return getPage(pageNum).getCropWidth();
    }

    /**
     * Height of the crop box, the counterpart of getPageWidth.
     */
    public int getPageHeight(int pageNum) throws BadPageNumException {
        return getPage(pageNum).getCropHeight();
    }

    public int getPageRotation(int pageNum) throws BadPageNumException {
        return getPage(pageNum).getRotate();
    }

    public boolean okToExtractText() {
        return doc != null && doc.getXRef().okToCopy(false);
    }

    public String getSubject() {
        return getInfoString("/Subject");
    }

    public String getAuthor() {
        return getInfoString("/Author");
    }

    public String getTitle() {
        return getInfoString("/Title");
    }

    private String getInfoString(String key) {
        if (doc == null) {
            return null;
        }
        Object info = doc.getXRef().getDocInfo();
        if (!(info instanceof PDFDict)) {
            return null;
        }
        Object obj = ((PDFDict) info).lookup(key);
        // An entry that is missing or of any type other than a string gives null.
        return obj instanceof PDFString ? decodeText(((PDFString) obj).getString()) : null;
    }

    /**
     * A text string: UTF-16BE after its byte order mark, else PDFDocEncoding.
     */
    static String decodeText(String s) {
        StringBuffer buf = new StringBuffer(s.length());
        // 0xfe 0xff as the first two chars marks UTF-16BE: each following pair becomes one char,
        // high byte first, and an odd last byte is dropped. Example: fe ff 00 41 gives "A".
        if (s.length() >= 2 && s.charAt(0) == 0xfe && s.charAt(1) == 0xff) {
            for (int i = 2; i + 1 < s.length(); i += 2) {
                buf.append((char) (s.charAt(i) << 8 | s.charAt(i + 1)));
            }
        } else {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                // Codes outside the two tables, including any above 0xff, pass through unchanged.
                if (c >= 0x18 && c <= 0x1f) {
                    c = docEncoding18[c - 0x18];
                } else if (c >= 0x80 && c <= 0xa0) {
                    c = docEncoding80[c - 0x80];
                }
                buf.append(c);
            }
        }
        return buf.toString();
    }

    void close() {
        if (doc != null) {
            doc.close();
        }
    }
}
