/*
 * Single-component gray space that maps gray v to RGB (v, v, v) and uses it directly as its gray
 * value.
 */
package com.qo.android.am.pdflib.pdf;

class GfxDeviceGrayColorSpace extends GfxColorSpace {
    GfxDeviceGrayColorSpace() {
    }

    int getMode() {
        return 0;
    }

    int getNComps() {
        return 1;
    }

    GfxRGB getRGB(GfxColor color) {
        int g = clip01(color.c[0]);
        return new GfxRGB(g, g, g);
    }

    int getGray(GfxColor color) {
        return clip01(color.c[0]);
    }

    GfxCMYK getCMYK(GfxColor color) {
        GfxCMYK cmyk = new GfxCMYK();
        // Only black is set: k = ONE - gray, with c, m and y left at 0.
        cmyk.k = GfxColor.ONE - clip01(color.c[0]);
        return cmyk;
    }
}
