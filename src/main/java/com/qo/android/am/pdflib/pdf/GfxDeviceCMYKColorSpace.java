/*
 * Direct CMYK space whose CMYK output is the clamped components. Its RGB uses ONE - c - k per
 * channel, so c=ONE/2 with k=ONE/4 gives r=16384. The default colour is black, with k=ONE.
 */
package com.qo.android.am.pdflib.pdf;

class GfxDeviceCMYKColorSpace extends GfxColorSpace {
    GfxDeviceCMYKColorSpace() {
    }

    int getMode() {
        return 4;
    }

    int getNComps() {
        return 4;
    }

    GfxRGB getRGB(GfxColor color) {
        int k = clip01(color.c[3]);
        return new GfxRGB(clip01(GfxColor.ONE - clip01(color.c[0]) - k),
                clip01(GfxColor.ONE - clip01(color.c[1]) - k),
                clip01(GfxColor.ONE - clip01(color.c[2]) - k));
    }

    GfxCMYK getCMYK(GfxColor color) {
        GfxCMYK cmyk = new GfxCMYK();
        cmyk.c = clip01(color.c[0]);
        cmyk.m = clip01(color.c[1]);
        cmyk.y = clip01(color.c[2]);
        cmyk.k = clip01(color.c[3]);
        return cmyk;
    }

    GfxColor getDefaultColor() {
        GfxColor color = new GfxColor();
        color.c[3] = GfxColor.ONE;
        return color;
    }
}
