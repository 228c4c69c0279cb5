package org.apache.poi.xwpf.marshall2003;

/**
 * Every id, including null or unknown ones, yields 0, and the argument is never read.
 */
public class StyleTable {

    public int getStyleIndex(String styleID) {
        // every style maps to the first style in the table
        return 0;
    }
}
