/*
 * Lookup of a palette entry by its short color index.
 */
package org.apache.poi.ssf;

public interface IPalette {
    IColor getColor(short index);
}
