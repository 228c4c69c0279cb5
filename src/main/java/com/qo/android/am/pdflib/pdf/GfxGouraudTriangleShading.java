/*
 * Turns a Gouraud-shaded triangle mesh shading into a list of vertices and a triangle list, and
 * answers per-corner position and color queries for each triangle. parse checks the dictionary
 * entries and reads packed vertices from the stream through a bit buffer. For type 4 it builds
 * triangles as vertices arrive, guided by each vertex's flag. For type 5 it builds the lattice
 * triangles only after all vertices are read. Triangles hold vertex indices in three parallel
 * lists, which the getters resolve against the shared vertex list.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Vector;

class GfxGouraudTriangleShading extends GfxShading {
    /**
     * GfxGouraudVertex entries in stream order; triangles refer to them by position.
     */
    private Vector vertices;
    /**
     * Three parallel lists of Integer vertex indices: triangles[c].get(i) is corner c of triangle
     * i, so all three lists always grow together.
     */
    private Vector[] triangles;
    /**
     * Up to 32 parsed functions; only the first nFuncs entries are filled, the rest stay null.
     */
    private Function[] funcs;
    private int nFuncs;

    /**
     * A decoded mesh vertex: x and y in hundredths of the Decode range units, plus its
     * per-component color.
     */
    private static class GfxGouraudVertex {
        int x, y;
        GfxColor color;

    }


    GfxGouraudTriangleShading(int typeA, Vector verticesA,
            Vector[] trianglesA, Function[] funcsA, int nFuncsA) {
        super(typeA);
        vertices = verticesA;
        triangles = trianglesA;
        funcs = funcsA;
        nFuncs = nFuncsA;
    }

    GfxGouraudTriangleShading() {
    }

    /**
     * Returns null if any required entry is missing or out of range, if a function fails to parse,
     * or if init rejects the dictionary. Otherwise returns a shading whose mesh holds every
     * complete vertex found in the stream.
     */
    static GfxGouraudTriangleShading parse(int type, PDFDict dict,
            PDFStream str) {

        GfxShadingBitBuf bitBuf;
        int bitsPerCoordinate = 0, bitsPerComponent = 0, bitsPerFlag = 0;
        int verticesPerRow = 0;
        int xMin = 0, xMax = 0, yMin = 0, yMax = 0;
        int[] cMin = new int[32];
        int[] cMax = new int[32];
        double[] cStep = new double[32];
        Function[] funcs = new Function[32];
        int nFuncs;
        Vector vertices;
        Vector[] triangles = new Vector[3];
        int nComps;
        long x, y;
        int[] color = new int[32];
        Object obj1;
        int flag = 0;
        int i, k;

        obj1 = dict.lookup("/BitsPerCoordinate");
        if (obj1 instanceof Integer
                && ((Integer) obj1).intValue() >= 1
                && ((Integer) obj1).intValue() <= 32) {
            bitsPerCoordinate = ((Integer) obj1).intValue();
        } else {
            PDFError.error(-1,
                    "Missing or invalid BitsPerCoordinate in shading dictionary");
            return null;
        }
        obj1 = dict.lookup("/BitsPerComponent");
        if (obj1 instanceof Integer
                && ((Integer) obj1).intValue() >= 1
                && ((Integer) obj1).intValue() <= 16) {
            bitsPerComponent = ((Integer) obj1).intValue();
        } else {
            PDFError.error(-1,
                    "Missing or invalid BitsPerComponent in shading dictionary");
            return null;
        }
        if (type == 4) {
            obj1 = dict.lookup("/BitsPerFlag");
            if (obj1 instanceof Integer) {
                bitsPerFlag = ((Integer) obj1).intValue();
            } else {
                PDFError.error(-1,
                        "Missing or invalid BitsPerFlag in shading dictionary");
                return null;
            }
        } else {
            obj1 = dict.lookup("/VerticesPerRow");
            if (obj1 instanceof Integer && ((Integer) obj1).intValue() > 0) {
                verticesPerRow = ((Integer) obj1).intValue();
            } else {
                PDFError.error(-1,
                        "Missing or invalid VerticesPerRow in shading dictionary");
                return null;
            }
        }
        // Decode values are kept as ints scaled by 100. For example [0 612 0 792 ...] gives xMin 0
        // and xMax 61200, and any fraction below a hundredth is truncated.
        obj1 = dict.lookup("/Decode");
        if (obj1 instanceof PDFArray && ((PDFArray) obj1).getLength() >= 6) {
            i = 0;
            xMin = (int) (100.0 * ((Number) ((PDFArray) obj1).get(i++))
                    .doubleValue());
            xMax = (int) (100.0 * ((Number) ((PDFArray) obj1).get(i++))
                    .doubleValue());
            // From here on xMax (and yMax below) holds the range width, not the upper bound, as
            // the vertex formula expects.
            xMax = xMax - xMin;
            yMin = (int) (100.0 * ((Number) ((PDFArray) obj1).get(i++))
                    .doubleValue());
            yMax = (int) (100.0 * ((Number) ((PDFArray) obj1).get(i++))
                    .doubleValue());
            yMax = yMax - yMin;
            nComps = 0;
            // Color pairs start at index 4 and are read while a full pair remains, up to 32
            // components. A trailing odd entry is ignored.
            while (4 + nComps * 2 + 1 < ((PDFArray) obj1).getLength()
                    && nComps < 32) {
                cMin[nComps] = (int) (100.0 * ((Number) ((PDFArray) obj1)
                        .get(4 + nComps * 2)).doubleValue());
                cMax[nComps] = (int) (100.0 * ((Number) ((PDFArray) obj1)
                        .get(4 + nComps * 2 + 1)).doubleValue());
                // Step per raw code, still in hundredths. For example, pair [0 1] with 8 bits
                // gives cMin 0, cMax 100 and cStep 100/255 ≈ 0.392.
                cStep[nComps] = (double) (cMax[nComps] - cMin[nComps])
                        / ((1 << bitsPerComponent) - 1);
                ++nComps;
            }
        } else {
            PDFError.error(-1,
                    "Missing or invalid Decode array in shading dictionary");
            return null;
        }
        // Function is optional; with none, nFuncs stays 0 and vertex colors are used as decoded.
        nFuncs = 0;
        obj1 = dict.lookup("/Function");
        if (!(obj1 == null)) {
            if (obj1 instanceof PDFArray) {
                nFuncs = ((PDFArray) obj1).getLength();
                if (nFuncs > 32) {
                    PDFError.error(-1,
                            "Invalid Function array in shading dictionary");
                    return null;
                }
                for (i = 0; i < nFuncs; ++i) {
                    if ((funcs[i] = Function.parse(((PDFArray) obj1).get(i))) == null) {
                        return null;
                    }
                }
            } else {
                nFuncs = 1;
                if ((funcs[0] = Function.parse(obj1)) == null) {
                    return null;
                }
            }
        }
        vertices = new Vector();
        triangles[0] = new Vector();
        triangles[1] = new Vector();
        triangles[2] = new Vector();

        bitBuf = new GfxShadingBitBuf(str);
        i = 0;
        // Reading stops at the first field the bit buffer cannot supply (null), so a vertex cut
        // short at the end of the data is dropped.
        while (true) {
            if (type == 4) {
                Long tmp_flag = bitBuf.getBits(bitsPerFlag);
                if (tmp_flag == null)
                    break;
                flag = (int) tmp_flag.longValue();
            }
            Long tmp_x = bitBuf.getBits(bitsPerCoordinate);
            if (tmp_x == null)
                break;
            Long tmp_y = bitBuf.getBits(bitsPerCoordinate);
            if (tmp_y == null)
                break;
            x = tmp_x.longValue();
            y = tmp_y.longValue();

            for (k = 0; k < nComps; ++k) {
                Long tmp_color = bitBuf.getBits(bitsPerComponent);
                if (tmp_color == null)
                    break;
                color[k] = (int) tmp_color.longValue();
            }
            // An incomplete color set also ends the loop without adding the partial vertex.
            if (k < nComps)
                break;

            GfxGouraudVertex vertex = new GfxGouraudVertex();
            // Maps the raw code onto the range. With 8 bits, x = 255 and xMax 61200 gives 61200 *
            // 255 / 255 + 0 = 61200.
            vertex.x = (int) (xMax * (double) x / (Math.pow(2.0,
                    bitsPerCoordinate) - 1.0)) + xMin;
            vertex.y = (int) (yMax * (double) y / (Math.pow(2.0,
                    bitsPerCoordinate) - 1.0)) + yMin;
            vertex.color = new GfxColor();
            for (k = 0; k < nComps; ++k) {
                // Undoes the ×100 scaling. Raw code 255 with cStep 0.392 gives (0 + 100) / 100 =
                // 1.0.
                vertex.color.c[k] = GfxColor.dblToCol((cMin[k]
                        + cStep[k]
                        * color[k]) / 100.0);

            }
            vertices.add(vertex);

            // Each vertex record starts on a fresh byte, so leftover bits after a vertex are
            // discarded.
            bitBuf.flushBits();

            // i counts vertices of the current triangle. The first two only advance i, and the
            // third emits a triangle and moves i to 3. After that, each vertex's flag decides
            // whether it extends the previous triangle or starts a new one.
            if (type == 4) {
                switch (i) {
                case 0:
                case 1:
                    ++i;
                    break;
                case 2:
                default:
                    // Flags read while i is 0, 1 or 2 are ignored, so the first three vertices of
                    // any new triangle always form it directly.
                    if (i == 2 || flag > 0) {
                        if (i == 2) {
                            triangles[0].add(
                                    new Integer(vertices.size() - 3));
                            triangles[1].add(
                                    new Integer(vertices.size() - 2));
                            triangles[2].add(
                                    new Integer(vertices.size() - 1));
                            ++i;
                        } else if (flag == 1) {
                            triangles[0].add(
                                    triangles[1].get(triangles[2].size() - 1));
                            triangles[1].add(
                                    triangles[2].get(triangles[2].size() - 1));
                            triangles[2].add(
                                    new Integer(vertices.size() - 1));
                        } else {
                            // Any other positive flag reuses corners 0 and 2, so vertex 3 after
                            // (0,1,2) gives (0,2,3).
                            triangles[0].add(
                                    triangles[0].get(triangles[2].size() - 1));
                            triangles[1].add(
                                    triangles[2].get(triangles[2].size() - 1));
                            triangles[2].add(
                                    new Integer(vertices.size() - 1));
                        }
                    } else {
                        // Flag 0 makes this vertex the first of a new triangle. Setting i to 1
                        // means the next two vertices complete it.
                        i = 1;
                    }
                    break;
                }
            }
        }
        bitBuf.close();

        // Lattice form: each cell of two adjacent rows yields two triangles. With 3 vertices per
        // row and 6 vertices this gives (0,1,3), (1,3,4), (1,2,4) and (2,4,5).
        if (type == 5) {
            // Integer division drops a trailing incomplete row, whose vertices stay in the list
            // but are never used by a triangle.
            int row = vertices.size() / verticesPerRow;
            for (int r = 0; r < row - 1; r++) {
                for (int c = 0; c < verticesPerRow - 1; c++) {
                    triangles[0].add(
                            new Integer(r * verticesPerRow + c));
                    triangles[1].add(
                            new Integer(r * verticesPerRow + c + 1));
                    triangles[2].add(
                            new Integer((r + 1) * verticesPerRow + c));

                    triangles[0].add(
                            new Integer(r * verticesPerRow + c + 1));
                    triangles[1].add(
                            new Integer((r + 1) * verticesPerRow + c));
                    triangles[2].add(
                            new Integer((r + 1) * verticesPerRow + c + 1));
                }
            }

        }

        GfxGouraudTriangleShading shading = new GfxGouraudTriangleShading(
                type, vertices, triangles, funcs, nFuncs);
        if (!shading.init(dict)) {
            return null;
        }
        return shading;
    }

    /**
     * The copy shares the same GfxGouraudVertex objects with this shading. Index lists are rebuilt
     * with new Integers, and each non-null function is cloned into an array of the same length.
     */
    public Object clone() {
        int i;

        GfxGouraudTriangleShading shading = new GfxGouraudTriangleShading();
        super.clone(shading);
        shading.vertices = new Vector(vertices.capacity());
        for (Object element : vertices) {
            shading.vertices.add(element);
        }
        shading.triangles = new Vector[triangles.length];
        for (i = 0; i < triangles.length; i++) {
            Vector tr = triangles[i];
            Vector trClone = new Vector(tr.capacity());
            for (Object element : tr) {
                trClone.add(new Integer(((Integer)element).intValue()));
            }
            shading.triangles[i] = trClone;
        }
        shading.funcs = new Function[funcs.length];
        for (i = funcs.length - 1; i >= 0; i--) {
            if (funcs[i] == null)
                continue;
            shading.funcs[i] = (Function) funcs[i].clone();
        }
        shading.nFuncs = nFuncs;

        return shading;
    }

    /**
     * Every triangle appends to all three corner lists, so corner 0's size is the triangle count.
     */
    int getNTriangles() {
        return (triangles[0].size());
    }

    /**
     * Resolves corner c of triangle i to its vertex color and, when functions exist, maps that
     * color's first component through them.
     */
    GfxColor getTriangleColor(int i, int c) {
        double[] in = new double[1];
        double[] out = new double[32];

        int listValue = ((Integer) triangles[c].get(i)).intValue();
        GfxColor col = ((GfxGouraudVertex) vertices.get(listValue)).color;
        // Without functions the vertex's own GfxColor object is returned, not a copy, so callers
        // that modify it change the stored mesh.
        if (nFuncs == 0) {
        } else if (nFuncs == 1) {
            // A single function maps one input to all 32 output components.
            in[0] = GfxColor.colToDbl(col.c[0]);
            funcs[0].transform(in, out);
            col = new GfxColor();
            for (int k=0; k < 32; ++k) {
                col.c[k] = GfxColor.dblToCol(out[k]);
            }
        } else {
            // With several functions, each receives the same input and only its first output goes
            // to component k.
            in[0] = GfxColor.colToDbl(col.c[0]);
            col = new GfxColor();
            for (int k = 0; k < nFuncs; ++k) {
                 funcs[k].transform(in, out);
                 col.c[k] = GfxColor.dblToCol(out[0]);
            }
        }
        return col;
    }

    /**
     * Coordinates come back in the same hundredths scale that parse stored.
     */
    int getTriangleX(int i, int c) {
        int listValue = ((Integer)triangles[c].get(i)).intValue();
        return ((GfxGouraudVertex) vertices.get(listValue)).x;
    }

    int getTriangleY(int i, int c) {
        int listValue = ((Integer)triangles[c].get(i)).intValue();
        return ((GfxGouraudVertex) vertices.get(listValue)).y;
    }

}
