/*
 * Three-component space whose RGB output is the components clamped to [0, ONE].
 */
package com.qo.android.am.pdflib.pdf;

class GfxDeviceRGBColorSpace extends GfxColorSpace {
    GfxDeviceRGBColorSpace() {
    }

    int getMode() {
        return 2;
    }

    int getNComps() {
        return 3;
    }

    GfxRGB getRGB(GfxColor color) {
        return new GfxRGB(clip01(color.c[0]), clip01(color.c[1]), clip01(color.c[2]));
    }
}
