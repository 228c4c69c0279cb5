package org.apache.poi.ssf;

import org.apache.poi.xssf.usermodel.XPOIColor;

/** Represents border of given cell. */
public interface IBorder {
    /** @return Border style of that border */
    String getStyle();

    /** @return Color of the border */
    XPOIColor getColor();
}
