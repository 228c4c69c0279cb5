/*
 * An Indexed space holds a base space, the highest index and a byte table with base.getNComps()
 * bytes per entry. parse builds the table from a string or a stream. Gray, RGB and CMYK requests
 * round the single component to an index, map that entry's bytes into the base space's decode
 * range and defer to the base. Image samples decode straight to indices through the maxImgPixel
 * range.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * [/Indexed base hival lookup]: a colour is an index 0..hival into a table of base colours (bytes).
 */
class GfxIndexedColorSpace extends GfxColorSpace {
    private GfxColorSpace base;
    private int indexHigh;
    private byte[] lookup;

    GfxIndexedColorSpace(GfxColorSpace base, int indexHigh, byte[] lookup) {
        this.base = base;
        this.indexHigh = indexHigh;
        this.lookup = lookup;
    }

    static GfxColorSpace parse(PDFArray a) {
        if (a.getLength() != 4) {
            PDFError.error(-1, "Bad Indexed color space");
            return null;
        }
        GfxColorSpace base = GfxColorSpace.parse(a.get(1));
        Object hiObj = a.get(2);
        if (base == null || !(hiObj instanceof Integer)) {
            PDFError.error(-1, "Bad Indexed color space");
            return null;
        }
        // hival is clamped to 0..255, so the table is (hival+1)*comps bytes; for example, 256
        // entries over RGB need 768.
        int indexHigh = Math.max(0, Math.min(255, ((Integer) hiObj).intValue()));
        int n = (indexHigh + 1) * base.getNComps();
        byte[] lookup = new byte[n];
        Object obj = a.get(3);
        if (obj instanceof PDFString) {
            String s = ((PDFString) obj).getString();
            // A short string leaves the remaining entries 0, and a longer one is cut at n. Each
            // char is kept as its low 8 bits.
            for (int i = 0; i < n && i < s.length(); i++) {
                lookup[i] = (byte) s.charAt(i);
            }
        } else if (obj instanceof PDFStream) {
            PDFStream str = (PDFStream) obj;
            // The stream is read from its start until n bytes or end of data, and any entries not
            // reached stay 0.
            str.reset();
            for (int i = 0; i < n; i++) {
                int c = str.getChar();
                if (c == -1) {
                    break;
                }
                lookup[i] = (byte) c;
            }
            str.close();
        } else {
            PDFError.error(-1, "Bad Indexed color space (lookup table)");
            return null;
        }
        return new GfxIndexedColorSpace(base, indexHigh, lookup);
    }

    int getMode() {
        return 7;
    }

    int getNComps() {
        return 1;
    }

    GfxColorSpace getBase() {
        return base;
    }

    int getIndexHigh() {
        return indexHigh;
    }

    byte[] getLookup() {
        return lookup;
    }

    private GfxColor mapColorToBase(GfxColor color) {
        int n = base.getNComps();
        // The component is rounded to the nearest index and clamped, so 3.6*ONE selects entry 4
        // and negative values select 0.
        int idx = (int) (GfxColor.colToDbl(color.c[0]) + 0.5);
        idx = Math.max(0, Math.min(indexHigh, idx));
        double[] low = base.getDefaultDecodeLow(255);
        double[] range = base.getDefaultDecodeRange(255);
        GfxColor baseColor = new GfxColor();
        for (int i = 0; i < n; i++) {
            // Each byte/255 is scaled into the base decode range. For Lab L, byte 255 gives 0 +
            // 1.0*100 = 100, and for device spaces it gives plain 0..1.
            baseColor.c[i] = GfxColor.dblToCol(low[i] + (lookup[idx * n + i] & 0xff) / 255.0 * range[i]);
        }
        return baseColor;
    }

    GfxRGB getRGB(GfxColor color) {
        return base.getRGB(mapColorToBase(color));
    }

    int getGray(GfxColor color) {
        return base.getGray(mapColorToBase(color));
    }

    GfxCMYK getCMYK(GfxColor color) {
        return base.getCMYK(mapColorToBase(color));
    }

    double[] getDefaultDecodeRange(int maxImgPixel) {
        // One component whose range is maxImgPixel, so an 8-bit sample of 255 decodes to index 255
        // rather than 1.0.
        return new double[] {maxImgPixel};
    }
}
