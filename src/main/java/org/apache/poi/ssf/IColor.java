package org.apache.poi.ssf;

/** Represents color of certain cell/border/font */
public interface IColor {
    /** @return RGB value for the color */
    short[] getTriplet();
}
