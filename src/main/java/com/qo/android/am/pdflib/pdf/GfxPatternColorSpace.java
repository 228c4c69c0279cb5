package com.qo.android.am.pdflib.pdf;

/**
 * /Pattern, with the underlying space of uncoloured patterns (or null).
 */
class GfxPatternColorSpace extends GfxColorSpace {
    private GfxColorSpace under;

    GfxPatternColorSpace(GfxColorSpace under) {
        this.under = under;
    }

    int getMode() {
        return 10;
    }

    int getNComps() {
        return 1;
    }

    GfxColorSpace getUnder() {
        return under;
    }

    GfxRGB getRGB(GfxColor color) {
        return new GfxRGB(0, 0, 0);
    }
}
