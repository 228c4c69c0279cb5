/*
 * Holds one axial shading: the axis endpoints, the parameter domain, up to maxComps colour
 * functions and the two extend flags, all read from a shading dictionary by parse. Coordinates and
 * domain bounds are stored as ints scaled by 100 and truncated toward zero. The numbers come out
 * through the getters, and colours through getColor, which runs the functions at a parameter t.
 * parse finishes by calling the base init(dict), and the shading is returned only if that
 * succeeds. clone gives the copy its own Function objects.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * Shading type 2: colours along the axis from (x0, y0) to (x1, y1). Coordinates and domain are kept
 * as ints scaled by 100.
 */
class GfxAxialShading extends GfxShading {
    /**
     * Scaled by 100 and truncated: a coordinate of 12.345 is stored as 1234, and -0.005 becomes 0.
     */
    private int x0, y0, x1, y1;
    /**
     * Domain bounds use the same scaling, so the default domain [0 1] is stored as 0 and 100.
     */
    private int t0, t1;
    /**
     * Sized maxComps by parse, with only the first nFuncs slots filled and the rest null.
     */
    private Function[] funcs;
    private int nFuncs;
    private boolean extend0, extend1;

    /**
     * Used by clone, which sets every field itself and fills the base fields through
     * super.clone(copy).
     */
    GfxAxialShading() {
    }

    GfxAxialShading(int x0, int y0, int x1, int y1, int t0, int t1, Function[] funcs, int nFuncs, boolean extend0,
            boolean extend1) {
        super(2);
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.t0 = t0;
        this.t1 = t1;
        this.funcs = funcs;
        this.nFuncs = nFuncs;
        this.extend0 = extend0;
        this.extend1 = extend1;
    }

    public Object clone() {
        GfxAxialShading copy = new GfxAxialShading();
        super.clone(copy);
        copy.x0 = x0;
        copy.y0 = y0;
        copy.x1 = x1;
        copy.y1 = y1;
        copy.t0 = t0;
        copy.t1 = t1;
        // The copy gets an array of the full length, and only non-null slots are cloned, so slots
        // past nFuncs stay null.
        copy.funcs = new Function[funcs.length];
        for (int i = 0; i < funcs.length; i++) {
            if (funcs[i] != null) {
                copy.funcs[i] = (Function) funcs[i].clone();
            }
        }
        copy.nFuncs = nFuncs;
        copy.extend0 = extend0;
        copy.extend1 = extend1;
        return copy;
    }

    /**
     * One function fills every component; several give one component each.
     */
    GfxColor getColor(double t) {
        // With several functions, each is read only through out[0]. Reusing the out array
        // therefore leaves no stale values in the colour. For example, three functions that return
        // 0.25 at t each give component 16384.
        double[] in = {t};
        double[] out = new double[GfxColor.maxComps];
        GfxColor color = new GfxColor();
        if (nFuncs == 1) {
            // All maxComps outputs are copied, and any slot the function does not write stays 0
            // from the fresh array.
            funcs[0].transform(in, out);
            for (int i = 0; i < GfxColor.maxComps; i++) {
                color.c[i] = GfxColor.dblToCol(out[i]);
            }
        } else {
            for (int i = 0; i < nFuncs; i++) {
                funcs[i].transform(in, out);
                color.c[i] = GfxColor.dblToCol(out[0]);
            }
        }
        return color;
    }

    int getCoordX0() {
        return x0;
    }

    int getCoordY0() {
        return y0;
    }

    int getCoordX1() {
        return x1;
    }

    int getCoordY1() {
        return y1;
    }

    int getDomain0() {
        return t0;
    }

    int getDomain1() {
        return t1;
    }

    boolean getExtend0() {
        return extend0;
    }

    boolean getExtend1() {
        return extend1;
    }

    /**
     * Number values are multiplied by 100 and cast to int, so the fraction is truncated. Any other
     * object, including null, yields def.
     */
    private static int scaled(Object obj, int def) {
        return obj instanceof Number ? (int) (((Number) obj).doubleValue() * 100) : def;
    }

    static GfxShading parse(PDFDict dict) {
        Object obj1 = dict.lookup("/Coords");
        // Coords must be an array of exactly four entries, but an entry that is not a number is
        // taken as 0 rather than rejected.
        if (!(obj1 instanceof PDFArray) || ((PDFArray) obj1).getLength() != 4) {
            PDFError.error(-1, "Missing or invalid Coords in shading dictionary");
            return null;
        }
        PDFArray coords = (PDFArray) obj1;
        int x0 = scaled(coords.get(0), 0);
        int y0 = scaled(coords.get(1), 0);
        int x1 = scaled(coords.get(2), 0);
        int y1 = scaled(coords.get(3), 0);
        int t0 = 0;
        // These defaults stay unless Domain is an array of exactly two entries.
        int t1 = 100;
        obj1 = dict.lookup("/Domain");
        if (obj1 instanceof PDFArray && ((PDFArray) obj1).getLength() == 2) {
            t0 = scaled(((PDFArray) obj1).get(0), 0);
            t1 = scaled(((PDFArray) obj1).get(1), 100);
        }
        // A Function array longer than maxComps is rejected with an error. An entry that fails to
        // parse makes the whole shading null, and nothing extra is logged here.
        Function[] funcs = new Function[GfxColor.maxComps];
        int nFuncs;
        obj1 = dict.lookup("/Function");
        if (obj1 instanceof PDFArray) {
            nFuncs = ((PDFArray) obj1).getLength();
            if (nFuncs > GfxColor.maxComps) {
                PDFError.error(-1, "Invalid Function array in shading dictionary");
                return null;
            }
            for (int i = 0; i < nFuncs; i++) {
                if ((funcs[i] = Function.parse(((PDFArray) obj1).get(i))) == null) {
                    return null;
                }
            }
        } else {
            // Any value that is not an array, including a missing one, is handed to Function.parse
            // as a single function.
            nFuncs = 1;
            if ((funcs[0] = Function.parse(obj1)) == null) {
                return null;
            }
        }
        boolean extend0 = false;
        boolean extend1 = false;
        obj1 = dict.lookup("/Extend");
        if (obj1 instanceof PDFArray && ((PDFArray) obj1).getLength() == 2) {
            // A flag is true only when its entry equals Boolean.TRUE; anything else leaves it
            // false.
            extend0 = Boolean.TRUE.equals(((PDFArray) obj1).get(0));
            extend1 = Boolean.TRUE.equals(((PDFArray) obj1).get(1));
        }
        GfxAxialShading shading = new GfxAxialShading(x0, y0, x1, y1, t0, t1, funcs, nFuncs, extend0, extend1);
        return shading.init(dict) ? shading : null;
    }
}
