package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.render.RgxFont;

import java.util.Hashtable;

/**
 * One of the 14 standard fonts: its built-in encoding, metrics (1/1000 em) and glyph widths by name.
 * rgxFont is its built-in outline font when one is bundled.
 */
class BuiltinFont {
    String name;
    String[] defaultBaseEnc;
    int ascent;
    int descent;
    int[] bbox;
    RgxFont rgxFont;
    private Hashtable widths;

    BuiltinFont(String name, String[] defaultBaseEnc, int ascent, int descent, int[] bbox, Hashtable widths) {
        this.name = name;
        this.defaultBaseEnc = defaultBaseEnc;
        this.ascent = ascent;
        this.descent = descent;
        this.bbox = bbox;
        this.widths = widths;
    }

    BuiltinFontWidth getWidth(String glyphName) {
        return glyphName == null ? null : (BuiltinFontWidth) widths.get(glyphName);
    }
}
