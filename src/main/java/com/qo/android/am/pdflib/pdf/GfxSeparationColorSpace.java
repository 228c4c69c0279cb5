/*
 * Separation and DeviceN spaces wrap an alternate space and a tint function. parse and
 * parseDeviceN check the array shape and build them with mode 8 or 9. Every conversion first runs
 * the tint function through toAlt and then asks the alternate space, so gray, RGB and CMYK all
 * follow the same path. The default colour is full tint on every component.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * [/Separation name alt tint] (one component) and [/DeviceN names alt tint] (mode 9, one component per
 * name): the tint function maps the components into the alternate space.
 */
class GfxSeparationColorSpace extends GfxColorSpace {
    private int mode;
    private int nComps;
    private GfxColorSpace alt;
    private Function func;

    GfxSeparationColorSpace(int mode, int nComps, GfxColorSpace alt, Function func) {
        this.mode = mode;
        this.nComps = nComps;
        this.alt = alt;
        this.func = func;
    }

    static GfxColorSpace parse(PDFArray a) {
        // Exactly four entries are required, and the colourant name in entry 1 is not read.
        if (a.getLength() != 4) {
            PDFError.error(-1, "Bad Separation color space");
            return null;
        }
        GfxColorSpace alt = GfxColorSpace.parse(a.get(2));
        Function func = Function.parse(a.get(3));
        if (alt == null || func == null) {
            PDFError.error(-1, "Bad Separation color space");
            return null;
        }
        return new GfxSeparationColorSpace(8, 1, alt, func);
    }

    static GfxColorSpace parseDeviceN(PDFArray a) {
        // A fifth entry, the attributes dictionary, is allowed but not read.
        if (a.getLength() != 4 && a.getLength() != 5) {
            PDFError.error(-1, "Bad DeviceN color space");
            return null;
        }
        Object names = a.get(1);
        GfxColorSpace alt = GfxColorSpace.parse(a.get(2));
        Function func = Function.parse(a.get(3));
        if (!(names instanceof PDFArray) || alt == null || func == null) {
            PDFError.error(-1, "Bad DeviceN color space");
            return null;
        }
        // One component per colourant name, capped at maxComps, so a list of 40 names gives 32
        // components.
        int n = Math.min(((PDFArray) names).getLength(), maxComps);
        return new GfxSeparationColorSpace(9, n, alt, func);
    }

    int getMode() {
        return mode;
    }

    int getNComps() {
        return nComps;
    }

    GfxColorSpace getAlt() {
        return alt;
    }

    Function getFunc() {
        return func;
    }

    private GfxColor toAlt(GfxColor color) {
        // Function inputs past nComps are 0, and only the first alt.getNComps() outputs are copied
        // into the alternate colour.
        double[] in = new double[maxComps];
        double[] out = new double[maxComps];
        for (int i = 0; i < nComps; i++) {
            in[i] = GfxColor.colToDbl(color.c[i]);
        }
        func.transform(in, out);
        GfxColor altColor = new GfxColor();
        for (int i = 0; i < alt.getNComps(); i++) {
            altColor.c[i] = GfxColor.dblToCol(out[i]);
        }
        return altColor;
    }

    GfxRGB getRGB(GfxColor color) {
        return alt.getRGB(toAlt(color));
    }

    int getGray(GfxColor color) {
        return alt.getGray(toAlt(color));
    }

    GfxCMYK getCMYK(GfxColor color) {
        return alt.getCMYK(toAlt(color));
    }

    GfxColor getDefaultColor() {
        GfxColor color = new GfxColor();
        for (int i = 0; i < nComps; i++) {
            // Every tint starts at ONE, which is full colourant.
            color.c[i] = GfxColor.ONE;
        }
        return color;
    }
}
