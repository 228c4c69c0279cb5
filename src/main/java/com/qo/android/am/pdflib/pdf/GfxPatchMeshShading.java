/*
 * Decodes a patch-mesh shading. parse checks the bit widths and Decode array in the shading
 * dictionary and parses up to 32 functions. It then reads patches from the stream bit by bit into
 * GfxPatch objects, each holding a 4×4 grid of control points and four corner colors. A patch with
 * a nonzero flag takes one edge and two corner colors from the patch read before it, so patches
 * are built strictly in stream order. For type 6 the four interior control points are computed
 * after reading; other types read them from the stream. Coordinates and Decode values are kept as
 * integers scaled by 100, and clone copies the patch list together with the functions.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Vector;

/**
 * Shading whose geometry is a list of GfxPatch objects, built by parse and copied by clone; the
 * shading type and the init step come from GfxShading.
 */
class GfxPatchMeshShading extends GfxShading {
    /**
     * GfxPatch objects in the order they were read from the stream; while parsing, continuation
     * patches depend on that order.
     */
    private Vector patches;
    /**
     * Functions from /Function; parse allocates 32 slots and fills only the first nFuncs, leaving
     * the rest null.
     */
    private Function[] funcs;
    /**
     * Number of filled slots in funcs; 0 when the dictionary has no /Function entry.
     */
    private int nFuncs;

    // empty instance, filled in by 'clone'
    GfxPatchMeshShading() {}

    /**
     * Stores the given vector and array as they are; parse passes freshly built ones.
     */
    GfxPatchMeshShading(int shadingType, Vector patchesA, Function[] funcsA, int nFuncsA) {
        super(shadingType);
        this.patches = patchesA;
        this.funcs = funcsA;
        this.nFuncs = nFuncsA;
    }

    /**
     * Returns null when a required dictionary entry is missing or invalid, when a function fails
     * to parse, or when init rejects the dictionary. A truncated or malformed stream does not fail
     * the parse: it just ends the patch list, so the result can hold fewer patches, or none.
     */
    static GfxPatchMeshShading parse(int typeA, PDFDict dict, PDFStream str) {

        Function[] funcsA;
        int nFuncsA;
        Object pdfobj;
        int bitsPerCoord, bitsPerComp, bitsPerFlag;
        // Per-component Decode bounds and their difference, all scaled by 100; the 32 slots cap
        // the component count.
        int[] compMin = new int[32];
        int[] compMax = new int[32];
        int[] compRange = new int[32];
        // Scratch buffers for one patch, with up to 16 decoded points and up to 4 corner colors;
        // they are overwritten for every patch.
        int[] x = new int[16];
        int[] y = new int[16];
        int[][] color = new int[4][32];
        GfxShadingBitBuf bitBuf;
        Long xi, yi;
        int nComps;
        int flag, nPts, nColors;
        int x0, y0, sx, sy;
        int i, j, k, m;
        Vector patchesA;
        GfxPatchMeshShading ret;

        // funcs
        funcsA = new Function[32];

        // bitsPerCoordinate
        pdfobj = dict.lookup("/BitsPerCoordinate");
        // Accepts a width when 2^n − 1, cast to int, is positive: 16 gives 65535 and passes, while
        // 0 and negative widths give 0 or less and are rejected.
        if (pdfobj instanceof Integer
                && (int) (Math.pow(2, ((Integer) pdfobj).intValue()) - 1) > 0) {
            bitsPerCoord = ((Integer) pdfobj).intValue();
        } else {
            PDFError.error(-1, "Missing or invalid BitsPerCoordinate in shading dictionary");
            return null;
        }

        // bitsPerComponent
        pdfobj = dict.lookup("/BitsPerComponent");
        // Same test done with an int shift: 8 gives (1 << 8) − 1 = 255 and is accepted, 0 gives 0
        // and is rejected.
        if (pdfobj instanceof Integer && ((1 << ((Integer) pdfobj).intValue()) - 1) > 0) {
            bitsPerComp = ((Integer) pdfobj).intValue();
        } else {
            PDFError.error(-1, "Missing or invalid BitsPerComponent in shading dictionary");
            return null;
        }

        // bitsPerFlag
        pdfobj = dict.lookup("/BitsPerFlag");
        // Any integer is taken as the flag width; no range test is made here.
        if (pdfobj instanceof Integer) {
            bitsPerFlag = ((Integer) pdfobj).intValue();
        } else {
            PDFError.error(-1, "Missing or invalid BitsPerFlag in shading dictionary");
            return null;
        }

        // decode array; values are kept as integers scaled by 100
        pdfobj = dict.lookup("/Decode");
        // At least six entries are needed: the x range, the y range and one component range.
        if (pdfobj instanceof PDFArray && ((PDFArray) pdfobj).getLength() >= 6) {
            x0 = (int) (((Number) ((PDFArray) pdfobj).get(0)).doubleValue() * 100);
            // sx is the x step per coded unit, scaled by 100·100. For example, an x range of
            // 0..2.55 with 8 bits gives x0 = 0 and sx = 255·100/255 = 100. Integer division
            // truncates the step.
            sx = ((int) (((Number) ((PDFArray) pdfobj).get(1)).doubleValue() * 100) - x0) * 100
                    / (int) (Math.pow(2, bitsPerCoord) - 1);
            y0 = (int) (((Number) ((PDFArray) pdfobj).get(2)).doubleValue() * 100);
            sy = ((int) (((Number) ((PDFArray) pdfobj).get(3)).doubleValue() * 100) - y0) * 100
                    / (int) (Math.pow(2, bitsPerCoord) - 1);
            // Takes one min/max pair per component after the first four entries. A length of 10
            // gives 3 components; a length of 7 gives 1, and the unpaired last entry is ignored.
            for (i = 0; i * 2 + 5 < ((PDFArray) pdfobj).getLength() && i < 32; ++i) {
                compMin[i] = (int) (((Number) ((PDFArray) pdfobj).get(4 + i * 2)).doubleValue() * 100);
                compMax[i] = (int) (((Number) ((PDFArray) pdfobj).get(4 + i * 2 + 1)).doubleValue() * 100);
                compRange[i] = compMax[i] - compMin[i];
            }
            // number of color components given by the decode array
            nComps = i;
        } else {
            PDFError.error(-1, "Missing or invalid Decode array in shading dictionary");
            return null;
        }

        // function
        if ((pdfobj = dict.lookup("/Function")) != null) {
            if (pdfobj instanceof PDFArray) {
                // An array names one function per entry; more than 32 would not fit in funcsA, so
                // the parse fails.
                nFuncsA = ((PDFArray) pdfobj).getLength();
                if (nFuncsA > 32) {
                    PDFError.error(-1, "Invalid Function array in shading dictionary");
                    return null;
                }
                for (i = 0; i < nFuncsA; ++i) {
                    // One function that cannot be parsed fails the whole shading.
                    if ((funcsA[i] = Function.parse(((PDFArray) pdfobj).get(i))) == null) {
                        return null;
                    }
                }
            } else {
                // A lone function object fills slot 0.
                nFuncsA = 1;
                if ((funcsA[0] = Function.parse(pdfobj)) == null) {
                    return null;
                }
            }
        } else {
            nFuncsA = 0;
        }

        // initialize the variable bit reader
        bitBuf = new GfxShadingBitBuf(str);

        // read patches
        patchesA = new Vector();
        // Each iteration reads one patch, starting with its flag; a null from getBits ends the
        // patch list.
        while ((xi = bitBuf.getBits(bitsPerFlag)) != null) {
            flag = (int) xi.longValue();
            // The first patch must have flag 0 because every other flag copies from
            // patchesA.lastElement(). This check keeps that call from running on an empty vector.
            if (flag != 0 && patchesA.isEmpty()) {
                PDFError.error(-1, "Invalid patch in shading stream");
                break;
            }
            // Type 6 patches carry 12 boundary points; other types carry 16, including the four
            // interior ones. A nonzero flag drops the 4 points and 2 colors of the shared edge,
            // giving 8 or 12 points.
            if (typeA == 6) {
                if (flag == 0) {
                    nPts = 12;
                    nColors = 4;
                } else {
                    nPts = 8;
                    nColors = 2;
                }
            } else {
                if (flag == 0) {
                    nPts = 16;
                    nColors = 4;
                } else {
                    nPts = 12;
                    nColors = 2;
                }
            }
            // Points are read as x,y pairs; a missing value leaves i short of nPts.
            for (i = 0; i < nPts; ++i) {
                xi = bitBuf.getBits(bitsPerCoord);
                if (xi == null) {
                    break;
                }
                yi = bitBuf.getBits(bitsPerCoord);
                if (yi == null) {
                    break;
                }
                // Maps the coded value into the Decode range, scaled by 100. With sx = 100 and x0
                // = 0 from the Decode example, a code of 200 gives 100·200/100 = 200, that is
                // 2.00. Because xi is a Long, the product is computed in long arithmetic.
                x[i] = (int) (sx * xi.longValue() / 100L) + x0;
                y[i] = (int) (yi.longValue() * sy / 100L) + y0;
            }
            // An incomplete patch is dropped and reading stops; patches already read are kept.
            if (i < nPts) {
                break;
            }
            // Each corner color has nComps components, each bitsPerComp bits wide.
            for (i = 0; i < nColors; ++i) {
                for (j = 0; j < nComps; ++j) {
                    xi = bitBuf.getBits(bitsPerComp);
                    if (xi == null) {
                        break;
                    }
                    // Decodes component j linearly into its Decode range, then divides by 100 to
                    // get a real value for dblToCol. For example, range 0..1 (compMin 0, compRange
                    // 100) with 8 bits and a code of 255 gives 100·255/255 + 0 = 100, then 1.0.
                    color[i][j] = GfxColor.dblToCol((compRange[j] * xi.longValue() / (double) ((1L << bitsPerComp) - 1) + compMin[j]) / 100.0);
                }
                // Carries the inner break outward, so a short color read also ends the outer loop.
                if (j < nComps) {
                    break;
                }
            }
            // As with points, a partial color set discards this patch and stops reading.
            if (i < nColors) {
                break;
            }
            // A new object for each patch, because every patch is stored in patchesA and later
            // patches read from it.
            GfxPatch patch = new GfxPatch();
           
            // Boundary points fill the outer ring of the 4×4 grid in order
            // [0][0]→[0][3]→[3][3]→[3][0]→[1][0]. The colors read go to color[0][0], color[0][1],
            // color[1][1] and color[1][0], which sit at grid corners [0][0], [0][3], [3][3] and
            // [3][0].
            switch (typeA) {
            case 6:
                switch (flag) {
                case 0:
                    patch.x[0][0] = x[0];
                    patch.y[0][0] = y[0];
                    patch.x[0][1] = x[1];
                    patch.y[0][1] = y[1];
                    patch.x[0][2] = x[2];
                    patch.y[0][2] = y[2];
                    patch.x[0][3] = x[3];
                    patch.y[0][3] = y[3];
                    patch.x[1][3] = x[4];
                    patch.y[1][3] = y[4];
                    patch.x[2][3] = x[5];
                    patch.y[2][3] = y[5];
                    patch.x[3][3] = x[6];
                    patch.y[3][3] = y[6];
                    patch.x[3][2] = x[7];
                    patch.y[3][2] = y[7];
                    patch.x[3][1] = x[8];
                    patch.y[3][1] = y[8];
                    patch.x[3][0] = x[9];
                    patch.y[3][0] = y[9];
                    patch.x[2][0] = x[10];
                    patch.y[2][0] = y[10];
                    patch.x[1][0] = x[11];
                    patch.y[1][0] = y[11];
                    
                    for (k = 0; k < nComps; ++k) {
                        patch.color[0][0].c[k] = color[0][k];
                        patch.color[0][1].c[k] = color[1][k];
                        patch.color[1][1].c[k] = color[2][k];
                        patch.color[1][0].c[k] = color[3][k];
                    }
                    break;
                // Flag 1 continues along the previous patch's [0][3]…[3][3] edge. Its four points
                // become the new [0][0]…[0][3], and its colors at [0][3] and [3][3] become the new
                // first two. The 8 points read complete the ring from [1][3].
                case 1:
                    patch.x[0][0] = (((GfxPatch) patchesA.lastElement()).x[0][3]);
                    patch.y[0][0] = (((GfxPatch) patchesA.lastElement()).y[0][3]);
                    patch.x[0][1] = (((GfxPatch) patchesA.lastElement()).x[1][3]);
                    patch.y[0][1] = (((GfxPatch) patchesA.lastElement()).y[1][3]);
                    patch.x[0][2] = (((GfxPatch) patchesA.lastElement()).x[2][3]);
                    patch.y[0][2] = (((GfxPatch) patchesA.lastElement()).y[2][3]);
                    patch.x[0][3] = (((GfxPatch) patchesA.lastElement()).x[3][3]);
                    patch.y[0][3] = (((GfxPatch) patchesA.lastElement()).y[3][3]);
                    patch.x[1][3] = (x[0]);
                    patch.y[1][3] = (y[0]);
                    patch.x[2][3] = (x[1]);
                    patch.y[2][3] = (y[1]);
                    patch.x[3][3] = (x[2]);
                    patch.y[3][3] = (y[2]);
                    patch.x[3][2] = (x[3]);
                    patch.y[3][2] = (y[3]);
                    patch.x[3][1] = (x[4]);
                    patch.y[3][1] = (y[4]);
                    patch.x[3][0] = (x[5]);
                    patch.y[3][0] = (y[5]);
                    patch.x[2][0] = (x[6]);
                    patch.y[2][0] = (y[6]);
                    patch.x[1][0] = (x[7]);
                    patch.y[1][0] = (y[7]);
                    
                    for (k = 0; k < nComps; ++k) {
                        patch.color[0][0].c[k] = ((GfxPatch) patchesA.lastElement()).color[0][1].c[k];
                        patch.color[0][1].c[k] = ((GfxPatch) patchesA.lastElement()).color[1][1].c[k];
                        patch.color[1][1].c[k] = color[0][k];
                        patch.color[1][0].c[k] = color[1][k];
                    }
                    break;
                // Flag 2 shares the previous patch's [3][3]…[3][0] edge and its colors color[1][1]
                // and color[1][0].
                case 2:
                    patch.x[0][0] = (((GfxPatch) patchesA.lastElement()).x[3][3]);
                    patch.y[0][0] = (((GfxPatch) patchesA.lastElement()).y[3][3]);
                    patch.x[0][1] = (((GfxPatch) patchesA.lastElement()).x[3][2]);
                    patch.y[0][1] = (((GfxPatch) patchesA.lastElement()).y[3][2]);
                    patch.x[0][2] = (((GfxPatch) patchesA.lastElement()).x[3][1]);
                    patch.y[0][2] = (((GfxPatch) patchesA.lastElement()).y[3][1]);
                    patch.x[0][3] = (((GfxPatch) patchesA.lastElement()).x[3][0]);
                    patch.y[0][3] = (((GfxPatch) patchesA.lastElement()).y[3][0]);
                    patch.x[1][3] = (x[0]);
                    patch.y[1][3] = (y[0]);
                    patch.x[2][3] = (x[1]);
                    patch.y[2][3] = (y[1]);
                    patch.x[3][3] = (x[2]);
                    patch.y[3][3] = (y[2]);
                    patch.x[3][2] = (x[3]);
                    patch.y[3][2] = (y[3]);
                    patch.x[3][1] = (x[4]);
                    patch.y[3][1] = (y[4]);
                    patch.x[3][0] = (x[5]);
                    patch.y[3][0] = (y[5]);
                    patch.x[2][0] = (x[6]);
                    patch.y[2][0] = (y[6]);
                    patch.x[1][0] = (x[7]);
                    patch.y[1][0] = (y[7]);
                    
                    for (k = 0; k < nComps; ++k) {
                        patch.color[0][0].c[k] = ((GfxPatch) patchesA.lastElement()).color[1][1].c[k];
                        patch.color[0][1].c[k] = ((GfxPatch) patchesA.lastElement()).color[1][0].c[k];
                        patch.color[1][1].c[k] = color[0][k];
                        patch.color[1][0].c[k] = color[1][k];
                    }
                    break;
                // Flag 3 shares the previous patch's edge walked from [3][0] back to [0][0], with
                // its colors color[1][0] and color[0][0].
                case 3:
                    patch.x[0][0] = (((GfxPatch) patchesA.lastElement()).x[3][0]);
                    patch.y[0][0] = (((GfxPatch) patchesA.lastElement()).y[3][0]);
                    patch.x[0][1] = (((GfxPatch) patchesA.lastElement()).x[2][0]);
                    patch.y[0][1] = (((GfxPatch) patchesA.lastElement()).y[2][0]);
                    patch.x[0][2] = (((GfxPatch) patchesA.lastElement()).x[1][0]);
                    patch.y[0][2] = (((GfxPatch) patchesA.lastElement()).y[1][0]);
                    patch.x[0][3] = (((GfxPatch) patchesA.lastElement()).x[0][0]);
                    patch.y[0][3] = (((GfxPatch) patchesA.lastElement()).y[0][0]);
                    patch.x[1][3] = (x[0]);
                    patch.y[1][3] = (y[0]);
                    patch.x[2][3] = (x[1]);
                    patch.y[2][3] = (y[1]);
                    patch.x[3][3] = (x[2]);
                    patch.y[3][3] = (y[2]);
                    patch.x[3][2] = (x[3]);
                    patch.y[3][2] = (y[3]);
                    patch.x[3][1] = (x[4]);
                    patch.y[3][1] = (y[4]);
                    patch.x[3][0] = (x[5]);
                    patch.y[3][0] = (y[5]);
                    patch.x[2][0] = (x[6]);
                    patch.y[2][0] = (y[6]);
                    patch.x[1][0] = (x[7]);
                    patch.y[1][0] = (y[7]);
          
                    for (k = 0; k < nComps; ++k) {
                        patch.color[0][0].c[k] = ((GfxPatch) patchesA.lastElement()).color[1][0].c[k];
                        patch.color[0][1].c[k] = ((GfxPatch) patchesA.lastElement()).color[0][0].c[k];
                        patch.color[1][1].c[k] = color[0][k];
                        patch.color[1][0].c[k] = color[1][k];
                    }
                    break;
                }
                // Type 6 leaves the interior points [1][1], [1][2], [2][2] and [2][1] unset here;
                // they are computed after the stream has been read.
                break;
            // Other types also read the interior points: 16 points for flag 0, or 12 for a nonzero
            // flag, the last four being interior. The edge and color sharing is the same as for
            // type 6.
            default:
                switch (flag) {
                case 0:
                    patch.x[0][0] = x[0];
                    patch.y[0][0] = y[0];
                    patch.x[0][1] = x[1];
                    patch.y[0][1] = y[1];
                    patch.x[0][2] = x[2];
                    patch.y[0][2] = y[2];
                    patch.x[0][3] = x[3];
                    patch.y[0][3] = y[3];
                    patch.x[1][3] = x[4];
                    patch.y[1][3] = y[4];
                    patch.x[2][3] = x[5];
                    patch.y[2][3] = y[5];
                    patch.x[3][3] = x[6];
                    patch.y[3][3] = y[6];
                    patch.x[3][2] = x[7];
                    patch.y[3][2] = y[7];
                    patch.x[3][1] = x[8];
                    patch.y[3][1] = y[8];
                    patch.x[3][0] = x[9];
                    patch.y[3][0] = y[9];
                    patch.x[2][0] = x[10];
                    patch.y[2][0] = y[10];
                    patch.x[1][0] = x[11];
                    patch.y[1][0] = y[11];
                    // Points 12–15 form the interior ring, in the order [1][1], [1][2], [2][2],
                    // [2][1].
                    patch.x[1][1] = x[12];
                    patch.y[1][1] = y[12];
                    patch.x[1][2] = x[13];
                    patch.y[1][2] = y[13];
                    patch.x[2][2] = x[14];
                    patch.y[2][2] = y[14];
                    patch.x[2][1] = x[15];
                    patch.y[2][1] = y[15];
                    for (k = 0; k < nComps; ++k) {
                        patch.color[0][0].c[k] = color[0][k];
                        patch.color[0][1].c[k] = color[1][k];
                        patch.color[1][1].c[k] = color[2][k];
                        patch.color[1][0].c[k] = color[3][k];
                    }
                    break;
                case 1:
                    patch.x[0][0] = (((GfxPatch) patchesA.lastElement()).x[0][3]);
                    patch.y[0][0] = (((GfxPatch) patchesA.lastElement()).y[0][3]);
                    patch.x[0][1] = (((GfxPatch) patchesA.lastElement()).x[1][3]);
                    patch.y[0][1] = (((GfxPatch) patchesA.lastElement()).y[1][3]);
                    patch.x[0][2] = (((GfxPatch) patchesA.lastElement()).x[2][3]);
                    patch.y[0][2] = (((GfxPatch) patchesA.lastElement()).y[2][3]);
                    patch.x[0][3] = (((GfxPatch) patchesA.lastElement()).x[3][3]);
                    patch.y[0][3] = (((GfxPatch) patchesA.lastElement()).y[3][3]);
                    patch.x[1][3] = (x[0]);
                    patch.y[1][3] = (y[0]);
                    patch.x[2][3] = (x[1]);
                    patch.y[2][3] = (y[1]);
                    patch.x[3][3] = (x[2]);
                    patch.y[3][3] = (y[2]);
                    patch.x[3][2] = (x[3]);
                    patch.y[3][2] = (y[3]);
                    patch.x[3][1] = (x[4]);
                    patch.y[3][1] = (y[4]);
                    patch.x[3][0] = (x[5]);
                    patch.y[3][0] = (y[5]);
                    patch.x[2][0] = (x[6]);
                    patch.y[2][0] = (y[6]);
                    patch.x[1][0] = (x[7]);
                    patch.y[1][0] = (y[7]);
                    // After the 8 boundary points, points 8–11 are the interior ones, in the same
                    // order as for flag 0.
                    patch.x[1][1] = (x[8]);
                    patch.y[1][1] = (y[8]);
                    patch.x[1][2] = (x[9]);
                    patch.y[1][2] = (y[9]);
                    patch.x[2][2] = (x[10]);
                    patch.y[2][2] = (y[10]);
                    patch.x[2][1] = (x[11]);
                    patch.y[2][1] = (y[11]);
                    for (k = 0; k < nComps; ++k) {
                        patch.color[0][0].c[k] = ((GfxPatch) patchesA.lastElement()).color[0][1].c[k];
                        patch.color[0][1].c[k] = ((GfxPatch) patchesA.lastElement()).color[1][1].c[k];
                        patch.color[1][1].c[k] = color[0][k];
                        patch.color[1][0].c[k] = color[1][k];
                    }
                    break;
                // Same shared edge and colors as the type 6 flag 2 case, plus the interior points.
                case 2:
                    patch.x[0][0] = (((GfxPatch) patchesA.lastElement()).x[3][3]);
                    patch.y[0][0] = (((GfxPatch) patchesA.lastElement()).y[3][3]);
                    patch.x[0][1] = (((GfxPatch) patchesA.lastElement()).x[3][2]);
                    patch.y[0][1] = (((GfxPatch) patchesA.lastElement()).y[3][2]);
                    patch.x[0][2] = (((GfxPatch) patchesA.lastElement()).x[3][1]);
                    patch.y[0][2] = (((GfxPatch) patchesA.lastElement()).y[3][1]);
                    patch.x[0][3] = (((GfxPatch) patchesA.lastElement()).x[3][0]);
                    patch.y[0][3] = (((GfxPatch) patchesA.lastElement()).y[3][0]);
                    patch.x[1][3] = (x[0]);
                    patch.y[1][3] = (y[0]);
                    patch.x[2][3] = (x[1]);
                    patch.y[2][3] = (y[1]);
                    patch.x[3][3] = (x[2]);
                    patch.y[3][3] = (y[2]);
                    patch.x[3][2] = (x[3]);
                    patch.y[3][2] = (y[3]);
                    patch.x[3][1] = (x[4]);
                    patch.y[3][1] = (y[4]);
                    patch.x[3][0] = (x[5]);
                    patch.y[3][0] = (y[5]);
                    patch.x[2][0] = (x[6]);
                    patch.y[2][0] = (y[6]);
                    patch.x[1][0] = (x[7]);
                    patch.y[1][0] = (y[7]);
                    patch.x[1][1] = (x[8]);
                    patch.y[1][1] = (y[8]);
                    patch.x[1][2] = (x[9]);
                    patch.y[1][2] = (y[9]);
                    patch.x[2][2] = (x[10]);
                    patch.y[2][2] = (y[10]);
                    patch.x[2][1] = (x[11]);
                    patch.y[2][1] = (y[11]);
                    for (k = 0; k < nComps; ++k) {
                        patch.color[0][0].c[k] = ((GfxPatch) patchesA.lastElement()).color[1][1].c[k];
                        patch.color[0][1].c[k] = ((GfxPatch) patchesA.lastElement()).color[1][0].c[k];
                        patch.color[1][1].c[k] = color[0][k];
                        patch.color[1][0].c[k] = color[1][k];
                    }
                    break;
                // Same shared edge and colors as the type 6 flag 3 case, plus the interior points.
                case 3:
                    patch.x[0][0] = (((GfxPatch) patchesA.lastElement()).x[3][0]);
                    patch.y[0][0] = (((GfxPatch) patchesA.lastElement()).y[3][0]);
                    patch.x[0][1] = (((GfxPatch) patchesA.lastElement()).x[2][0]);
                    patch.y[0][1] = (((GfxPatch) patchesA.lastElement()).y[2][0]);
                    patch.x[0][2] = (((GfxPatch) patchesA.lastElement()).x[1][0]);
                    patch.y[0][2] = (((GfxPatch) patchesA.lastElement()).y[1][0]);
                    patch.x[0][3] = (((GfxPatch) patchesA.lastElement()).x[0][0]);
                    patch.y[0][3] = (((GfxPatch) patchesA.lastElement()).y[0][0]);
                    patch.x[1][3] = (x[0]);
                    patch.y[1][3] = (y[0]);
                    patch.x[2][3] = (x[1]);
                    patch.y[2][3] = (y[1]);
                    patch.x[3][3] = (x[2]);
                    patch.y[3][3] = (y[2]);
                    patch.x[3][2] = (x[3]);
                    patch.y[3][2] = (y[3]);
                    patch.x[3][1] = (x[4]);
                    patch.y[3][1] = (y[4]);
                    patch.x[3][0] = (x[5]);
                    patch.y[3][0] = (y[5]);
                    patch.x[2][0] = (x[6]);
                    patch.y[2][0] = (y[6]);
                    patch.x[1][0] = (x[7]);
                    patch.y[1][0] = (y[7]);
                    patch.x[1][1] = (x[8]);
                    patch.y[1][1] = (y[8]);
                    patch.x[1][2] = (x[9]);
                    patch.y[1][2] = (y[9]);
                    patch.x[2][2] = (x[10]);
                    patch.y[2][2] = (y[10]);
                    patch.x[2][1] = (x[11]);
                    patch.y[2][1] = (y[11]);
                    for (k = 0; k < nComps; ++k) {
                        patch.color[0][0].c[k] = ((GfxPatch) patchesA.lastElement()).color[1][0].c[k];
                        patch.color[0][1].c[k] = ((GfxPatch) patchesA.lastElement()).color[0][0].c[k];
                        patch.color[1][1].c[k] = color[0][k];
                        patch.color[1][0].c[k] = color[1][k];
                    }
                    break;
                }
                break;
            }
            // A patch is appended only once it is complete, so lastElement refers to a finished
            // patch.
            patchesA.add(patch);
            bitBuf.flushBits();
        }
        // Reached on every way out of the loop: a null flag, a bad first flag and a truncated
        // patch all leave through the loop condition or a break.
        bitBuf.close();
        
        // Derives the four interior control points of each type 6 patch from its 12 boundary
        // points.
        if (typeA == 6) {
            for (m = 0; m < patchesA.size(); ++m) {
                GfxPatch patch = (GfxPatch) patchesA.get(m);
                // The weights −4, 6, 6, −2, −2, 3, 3, −1 sum to 9, so a constant boundary gives
                // the same interior value. With x[i][j] = 100·j, x[1][1] = (0 + 6·100 − 2·300 +
                // 3·400 − 300)/9 = 100, matching the grid. Integer division truncates toward zero.
                patch.x[1][1] = (-4 * patch.x[0][0] + 6 * (patch.x[0][1] + patch.x[1][0])
                        - 2 * (patch.x[0][3] + patch.x[3][0]) + 3 * (patch.x[3][1] + patch.x[1][3]) - patch.x[3][3]) / 9;
                patch.y[1][1] = (-4 * patch.y[0][0] + 6 * (patch.y[0][1] + patch.y[1][0])
                        - 2 * (patch.y[0][3] + patch.y[3][0]) + 3 * (patch.y[3][1] + patch.y[1][3]) - patch.y[3][3]) / 9;
                // The other interior points use the same weights, mirrored so that the −4 weight
                // falls on each point's nearest corner.
                patch.x[1][2] = (-4 * patch.x[0][3] + 6 * (patch.x[0][2] + patch.x[1][3])
                        - 2 * (patch.x[0][0] + patch.x[3][3]) + 3 * (patch.x[3][2] + patch.x[1][0]) - patch.x[3][0]) / 9;
                patch.y[1][2] = (-4 * patch.y[0][3] + 6 * (patch.y[0][2] + patch.y[1][3])
                        - 2 * (patch.y[0][0] + patch.y[3][3]) + 3 * (patch.y[3][2] + patch.y[1][0]) - patch.y[3][0]) / 9;
                patch.x[2][1] = (-4 * patch.x[3][0] + 6 * (patch.x[3][1] + patch.x[2][0])
                        - 2 * (patch.x[3][3] + patch.x[0][0]) + 3 * (patch.x[0][1] + patch.x[2][3]) - patch.x[0][3]) / 9;
                patch.y[2][1] = (-4 * patch.y[3][0] + 6 * (patch.y[3][1] + patch.y[2][0])
                        - 2 * (patch.y[3][3] + patch.y[0][0]) + 3 * (patch.y[0][1] + patch.y[2][3]) - patch.y[0][3]) / 9;
                patch.x[2][2] = (-4 * patch.x[3][3] + 6 * (patch.x[3][2] + patch.x[2][3])
                        - 2 * (patch.x[3][0] + patch.x[0][3]) + 3 * (patch.x[0][2] + patch.x[2][0]) - patch.x[0][0]) / 9;
                patch.y[2][2] = (-4 * patch.y[3][3] + 6 * (patch.y[3][2] + patch.y[2][3])
                        - 2 * (patch.y[3][0] + patch.y[0][3]) + 3 * (patch.y[0][2] + patch.y[2][0]) - patch.y[0][0]) / 9;
            }
        }
       
        // init runs on the assembled shading; a false result discards all patches and yields null.
        ret = new GfxPatchMeshShading(typeA, patchesA, funcsA, nFuncsA);
        if (!ret.init(dict)) {
            return null;
        }
        return ret;
    }

    /**
     * Builds an empty instance and passes it to the base-class clone overload, then copies patches
     * and functions. Each patch gets new outer coordinate arrays and cloned corner colors, and
     * null function slots stay null.
     */
    @Override
    public Object clone() {
        GfxPatchMeshShading shading;
        GfxPatch patch, patch2;

        int size;
        int i;

        shading = new GfxPatchMeshShading();
        clone(shading);
        // Starts with the same capacity as the source vector.
        shading.patches = new Vector(patches.capacity());
        for (i = 0, size = patches.size(); i < size; ++i) {
            patch = (GfxPatch) patches.get(i);
            patch2 = new GfxPatch();
            patch2.x = patch.x.clone();
            patch2.y = patch.y.clone();
            for (int a = 0; a < 2; a++) {
                for (int b = 0; b < 2; b++) {
                    patch2.color[a][b] = (GfxColor) patch.color[a][b].clone();
                }
            }
            shading.patches.add(patch2);
        }
        // Same length as the source array (32 when built by parse), not nFuncs; the loop skips
        // null slots.
        shading.funcs = new Function[funcs.length];
        for (i = funcs.length - 1; i >= 0; i--) {
            if (funcs[i] != null) {
                shading.funcs[i] = (Function) (funcs[i]).clone();
            }
        }
        shading.nFuncs = nFuncs;

        return shading;
    }

    int getNPatches() {
        return patches.size();
    }

    /**
     * Returns the stored patch itself, so changes made through it affect this shading.
     */
    GfxPatch getPatch(int i) {
        return ((GfxPatch) patches.get(i));
    }

    /**
     * One patch: x and y hold the 4×4 control-point grid scaled by 100, and color[a][b] is the
     * corner color at grid position [3a][3b].
     */
    static class GfxPatch {
        int[][] x;
        int[][] y;
        GfxColor[][] color;

        /**
         * Allocates every slot up front so parse can write coordinates and color components
         * straight into them.
         */
        GfxPatch() {
            x = new int[4][4];
            y = new int[4][4];
            color = new GfxColor[2][2];
            color[0][0] = new GfxColor();
            color[0][1] = new GfxColor();
            color[1][0] = new GfxColor();
            color[1][1] = new GfxColor();
        }
    }

}
