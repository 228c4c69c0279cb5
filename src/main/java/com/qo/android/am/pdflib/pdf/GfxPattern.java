/*
 * Base for type 1 tiling and type 2 shading patterns. parse takes the dictionary from a stream or
 * a plain dict and chooses the subclass from PatternType. clone(copy) lets subclasses copy the
 * shared type field.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * A pattern: type 1 tiling, 2 shading.
 */
abstract class GfxPattern implements Cloneable {
    private int type;

    GfxPattern() {
    }

    GfxPattern(int type) {
        this.type = type;
    }

    static GfxPattern parse(Object obj) {
        // The original object, which may still be a stream, is what goes to parse2. Any value that
        // is neither a stream nor a dict gives null with no error logged.
        PDFDict dict = obj instanceof PDFStream ? ((PDFStream) obj).getDict() : obj instanceof PDFDict ? (PDFDict) obj : null;
        if (dict == null) {
            return null;
        }
        Object typeObj = dict.lookup("/PatternType");
        if (typeObj instanceof Integer && ((Integer) typeObj).intValue() == 1) {
            return GfxTilingPattern.parse2(obj);
        }
        if (typeObj instanceof Integer && ((Integer) typeObj).intValue() == 2) {
            return GfxShadingPattern.parse2(obj);
        }
        // A missing PatternType, one that is not an Integer, or any other number gives null
        // silently.
        return null;
    }

    /**
     * Copies this pattern's fields into copy.
     */
    void clone(GfxPattern copy) {
        copy.type = type;
    }

    public abstract Object clone();

    int getType() {
        return type;
    }
}
