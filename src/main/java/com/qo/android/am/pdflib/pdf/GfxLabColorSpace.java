/*
 * A CIE L*a*b* space holding a white point and a/b ranges, read by parse from an optional
 * dictionary. Each entry that is missing or not a number keeps its default. getRGB takes L, a and
 * b, inverts the CIE f function to get XYZ scaled by the white point, applies the
 * XYZ-to-linear-sRGB matrix and then the sRGB transfer curve. The ranges also set the default
 * colour and the image decode arrays.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * CIE L*a*b* with its white point and a/b ranges, converted to sRGB.
 */
class GfxLabColorSpace extends GfxColorSpace {
    private double whiteX = 0.9505;
    private double whiteY = 1;
    private double whiteZ = 1.089;
    private double aMin = -100;
    private double aMax = 100;
    private double bMin = -100;
    private double bMax = 100;

    static GfxColorSpace parse(PDFArray a) {
        GfxLabColorSpace cs = new GfxLabColorSpace();
        Object dict = a.get(1);
        if (dict instanceof PDFDict) {
            Object wp = ((PDFDict) dict).lookup("/WhitePoint");
            if (wp instanceof PDFArray && ((PDFArray) wp).getLength() == 3) {
                // The white point is used only when it is a three-entry array, and each non-number
                // entry keeps its default.
                cs.whiteX = num(((PDFArray) wp).get(0), cs.whiteX);
                cs.whiteY = num(((PDFArray) wp).get(1), cs.whiteY);
                cs.whiteZ = num(((PDFArray) wp).get(2), cs.whiteZ);
            }
            Object range = ((PDFDict) dict).lookup("/Range");
            if (range instanceof PDFArray && ((PDFArray) range).getLength() == 4) {
                PDFArray r = (PDFArray) range;
                cs.aMin = num(r.get(0), cs.aMin);
                cs.aMax = num(r.get(1), cs.aMax);
                cs.bMin = num(r.get(2), cs.bMin);
                cs.bMax = num(r.get(3), cs.bMax);
            }
        }
        return cs;
    }

    private static double num(Object obj, double def) {
        return obj instanceof Number ? ((Number) obj).doubleValue() : def;
    }

    int getMode() {
        return 5;
    }

    int getNComps() {
        return 3;
    }

    /**
     * Inverse of the CIE f: it cubes above 6/29 and uses the line of slope 3*(6/29)^2 = 108/841
     * below.
     */
    private static double finv(double t) {
        return t >= 6.0 / 29.0 ? t * t * t : 108.0 / 841.0 * (t - 4.0 / 29.0);
    }

    private static int gamma(double x) {
        // This is the sRGB transfer curve, linear below 0.0031308. Negative inputs are clamped
        // inside pow, and the result is clipped to [0, ONE].
        x = x <= 0.0031308 ? 12.92 * x : 1.055 * Math.pow(Math.max(x, 0), 1 / 2.4) - 0.055;
        return clip01(GfxColor.dblToCol(x));
    }

    GfxRGB getRGB(GfxColor color) {
        double l = GfxColor.colToDbl(color.c[0]);
        // With L=100 and a=b=0, t=1 and XYZ equals the white point, so red is about
        // 3.0802-1.5372-0.5430=1.0000 and clips to ONE.
        double t = (l + 16) / 116;
        double x = whiteX * finv(t + GfxColor.colToDbl(color.c[1]) / 500);
        double y = whiteY * finv(t);
        double z = whiteZ * finv(t - GfxColor.colToDbl(color.c[2]) / 200);
        return new GfxRGB(gamma(3.2406 * x - 1.5372 * y - 0.4986 * z), gamma(-0.9689 * x + 1.8758 * y + 0.0415 * z),
                gamma(0.0557 * x - 0.2040 * y + 1.0570 * z));
    }

    GfxColor getDefaultColor() {
        GfxColor color = new GfxColor();
        // Zero is clamped into each range, so a/b defaults to 0 unless the range excludes it; a
        // range of [10 50] gives 10.
        color.c[1] = GfxColor.dblToCol(Math.max(aMin, Math.min(aMax, 0)));
        color.c[2] = GfxColor.dblToCol(Math.max(bMin, Math.min(bMax, 0)));
        return color;
    }

    double[] getDefaultDecodeLow(int maxImgPixel) {
        // L decodes over 0..100 and a and b over their ranges, matching how Indexed maps table
        // bytes.
        return new double[] {0, aMin, bMin};
    }

    double[] getDefaultDecodeRange(int maxImgPixel) {
        return new double[] {100, aMax - aMin, bMax - bMin};
    }
}
