/*
 * Identifies an indirect object by object number and generation; two refs are equal only when both
 * match, so they work as hash keys.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * An indirect reference "num gen R".
 */
class PDFRef {
    private int num;
    private int gen;

    PDFRef(int num, int gen) {
        this.num = num;
        this.gen = gen;
    }

    int getNum() {
        return num;
    }

    int getGen() {
        return gen;
    }

    boolean equals(PDFRef ref) {
        return ref != null && ref.num == num && ref.gen == gen;
    }

    public boolean equals(Object obj) {
        return obj instanceof PDFRef && equals((PDFRef) obj);
    }

    public int hashCode() {
        // 12 0 R hashes to 372, 12 1 R to 373.
        return num * 31 + gen;
    }

    public String toString() {
        return num + " " + gen + " R";
    }
}
