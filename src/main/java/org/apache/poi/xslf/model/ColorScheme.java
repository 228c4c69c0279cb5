/*
 * Maps a scheme colour id to an int colour for SchemeColor, which finds it among its ancestors.
 */
package org.apache.poi.xslf.model;

public interface ColorScheme {
    public int resolveColor( String colorId );
}
