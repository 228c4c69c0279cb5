package com.qo.android.am.pdflib.java.font;

/**
 * The outline data of a built-in font: for each character its run of edge bytes, found through
 * indexes (numChars + 1 entries; character i uses edges[indexes[i]] up to edges[indexes[i + 1]]).
 * Edge coordinates are on a grid of gridSize units per em.
 */
public class EdgeSet {
    public int[] indexes;
    public byte[] edges;
    public int gridSize;

    public EdgeSet(int gridSize) {
        this.gridSize = gridSize;
    }

    /**
     * parts1000[i] is the number of edge bytes of character i.
     */
    public void setInfo(byte[] edges, short[] parts1000, int numChars) {
        this.edges = edges;
        indexes = new int[numChars + 1];
        for (int i = 0; i < numChars; i++) {
            int n = i < parts1000.length ? Math.max(parts1000[i], 0) : 0;
            indexes[i + 1] = Math.min(indexes[i] + n, edges.length);
        }
    }
}
