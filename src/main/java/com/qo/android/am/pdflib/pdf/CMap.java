package com.qo.android.am.pdflib.pdf;

/**
 * Maps the character codes of a Type 0 font's strings to CIDs. The identity CMaps read two-byte codes
 * and use them as CIDs; wMode 0 is horizontal, 1 vertical writing.
 */
class CMap {
    static class CIDMapping {
        int cid;
        int codeLength;
    }

    private String collection;
    private int wMode;

    CMap(String collection, int wMode) {
        this.collection = collection;
        this.wMode = wMode;
    }

    /**
     * The CID of the code at pos in s, and the number of bytes the code took.
     */
    CIDMapping getCID(String s, int pos) {
        CIDMapping mapping = new CIDMapping();
        if (pos + 1 < s.length()) {
            mapping.cid = (s.charAt(pos) & 0xff) << 8 | (s.charAt(pos + 1) & 0xff);
            mapping.codeLength = 2;
        } else {
            mapping.cid = pos < s.length() ? s.charAt(pos) & 0xff : 0;
            mapping.codeLength = 1;
        }
        return mapping;
    }

    String getCollection() {
        return collection;
    }

    int getWMode() {
        return wMode;
    }
}
