/*
 * Turns colour-space names and arrays into concrete spaces through parse. Each space tells its
 * mode and number of components and converts a fixed-point GfxColor to RGB. The base class derives
 * gray and CMYK from that RGB unless a subclass overrides them, and it supplies the all-zero
 * default colour and a decode range of [0 1] per component. Calibrated and ICC spaces are reduced
 * to the device spaces, and Indexed, Separation, DeviceN, Pattern and Lab go to their own parsers.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * A colour space. Modes: 0 DeviceGray, 1 CalGray, 2 DeviceRGB, 3 CalRGB, 4 DeviceCMYK, 5 Lab,
 * 6 ICCBased, 7 Indexed, 8 Separation, 9 DeviceN, 10 Pattern. Components are in GfxColor's fixed point.
 */
abstract class GfxColorSpace implements Cloneable {
    static final int maxComps = GfxColor.maxComps;

    abstract int getMode();

    abstract int getNComps();

    abstract GfxRGB getRGB(GfxColor color);

    int getGray(GfxColor color) {
        GfxRGB rgb = getRGB(color);
        // The weights sum to 1.0, and adding 0.5 before the cast rounds. Pure red (ONE, 0, 0)
        // gives 19660.8 + 0.5, which is 19661.
        return (int) (0.3 * rgb.r + 0.59 * rgb.g + 0.11 * rgb.b + 0.5);
    }

    GfxCMYK getCMYK(GfxColor color) {
        GfxRGB rgb = getRGB(color);
        GfxCMYK cmyk = new GfxCMYK();
        // The smallest of c, m and y becomes k and is removed from each. RGB (ONE, ONE/2, 0) gives
        // c=0, m=32768, y=65536 and k=0, while a mid gray of ONE/2 in each channel gives only
        // k=32768.
        int c = GfxColor.ONE - rgb.r;
        int m = GfxColor.ONE - rgb.g;
        int y = GfxColor.ONE - rgb.b;
        int k = Math.min(c, Math.min(m, y));
        cmyk.c = c - k;
        cmyk.m = m - k;
        cmyk.y = y - k;
        cmyk.k = k;
        return cmyk;
    }

    GfxColor getDefaultColor() {
        return new GfxColor();
    }

    /**
     * The default decode for images is low 0 with range 1 for each component; Indexed overrides
     * the range with maxImgPixel.
     */
    double[] getDefaultDecodeLow(int maxImgPixel) {
        return new double[getNComps()];
    }

    double[] getDefaultDecodeRange(int maxImgPixel) {
        double[] range = new double[getNComps()];
        for (int i = 0; i < range.length; i++) {
            range[i] = 1;
        }
        return range;
    }

    public Object clone() {
        try {
            // Object.clone copies fields shallowly. Because the class implements Cloneable, the
            // catch branch is not reached.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Clamps to the fixed-point range [0, ONE].
     */
    static int clip01(int x) {
        return x < 0 ? 0 : x > GfxColor.ONE ? GfxColor.ONE : x;
    }

    /**
     * A colour space from its name or array; null when it is bad or unknown.
     */
    static GfxColorSpace parse(Object csObj) {
        if (csObj instanceof String) {
            return parseName((String) csObj);
        }
        if (!(csObj instanceof PDFArray) || ((PDFArray) csObj).getLength() < 1) {
            PDFError.error(-1, "Bad color space");
            return null;
        }
        PDFArray a = (PDFArray) csObj;
        Object name = a.get(0);
        if (!(name instanceof String)) {
            PDFError.error(-1, "Bad color space");
            return null;
        }
        // Names are compared with ==, so one matches only when it is the same interned String
        // instance as the literal. CalGray and CalRGB ignore their calibration dictionaries and
        // fall back to the device spaces.
        if (name == "/CalGray") {
            return new GfxDeviceGrayColorSpace();
        }
        if (name == "/CalRGB") {
            return new GfxDeviceRGBColorSpace();
        }
        // The Alternate space is tried first. If it is missing or fails to parse, N picks Gray for
        // 1 and CMYK for 4, and RGB for every other value or when N is missing, so N=2 also gives
        // RGB. The profile data itself is never read.
        if (name == "/ICCBased") {
            Object stream = a.get(1);
            PDFDict dict = stream instanceof PDFStream ? ((PDFStream) stream).getDict() : null;
            Object alt = dict == null ? null : dict.lookup("/Alternate");
            GfxColorSpace cs = alt != null ? parse(alt) : null;
            if (cs == null) {
                Object n = dict == null ? null : dict.lookup("/N");
                int nComps = n instanceof Integer ? ((Integer) n).intValue() : 3;
                cs = nComps == 1 ? new GfxDeviceGrayColorSpace()
                        : nComps == 4 ? (GfxColorSpace) new GfxDeviceCMYKColorSpace() : new GfxDeviceRGBColorSpace();
            }
            return cs;
        }
        if (name == "/Indexed" || name == "/I") {
            return GfxIndexedColorSpace.parse(a);
        }
        if (name == "/Separation") {
            return GfxSeparationColorSpace.parse(a);
        }
        if (name == "/DeviceN") {
            return GfxSeparationColorSpace.parseDeviceN(a);
        }
        if (name == "/Pattern") {
            // An uncoloured pattern's underlying space comes from the second entry when there is
            // one, and otherwise stays null.
            return new GfxPatternColorSpace(a.getLength() > 1 ? parse(a.get(1)) : null);
        }
        if (name == "/Lab") {
            return GfxLabColorSpace.parse(a);
        }
        // An array headed by any other name is parsed as that bare name, so [/DeviceRGB] works,
        // and an unknown name is reported and gives null.
        return parseName((String) name);
    }

    private static GfxColorSpace parseName(String name) {
        if (name == "/DeviceGray" || name == "/G") {
            return new GfxDeviceGrayColorSpace();
        }
        if (name == "/DeviceRGB" || name == "/RGB") {
            return new GfxDeviceRGBColorSpace();
        }
        if (name == "/DeviceCMYK" || name == "/CMYK") {
            return new GfxDeviceCMYKColorSpace();
        }
        if (name == "/Pattern") {
            return new GfxPatternColorSpace(null);
        }
        PDFError.error(-1, "Bad color space '" + name + "'");
        return null;
    }
}
