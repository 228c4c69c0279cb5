package org.apache.poi.xssf.usermodel;

import java.util.List;

import org.apache.poi.ssf.IColor;
import org.apache.poi.ssf.IPalette;

/**
 * The palette that "indexed" colours refer to: the 64 standard colours of the file format,
 * replaced by a workbook's own indexedColors list when its styles part has one. Index 64 is the
 * system foreground (black) and 65 the system background (white).
 */
public class XPOIIndexedColors implements IPalette {

    private static final int[] DEFAULT_COLORS = {
            0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
            0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
            0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
            0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
            0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
            0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
            0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
            0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333,
            0x000000, 0xFFFFFF };

    private static XPOIIndexedColors instance;

    private XPOIColor[] colors;

    private XPOIIndexedColors() {
        setDefaultColors();
    }

    public static XPOIIndexedColors getInstance() {
        if (instance == null) {
            instance = new XPOIIndexedColors();
        }
        return instance;
    }

    public void setDefaultColors() {
        colors = new XPOIColor[DEFAULT_COLORS.length];
        for (int i = 0; i < DEFAULT_COLORS.length; i++) {
            int rgb = DEFAULT_COLORS[i];
            colors[i] = new XPOIColor((short) ((rgb >> 16) & 0xFF), (short) ((rgb >> 8) & 0xFF), (short) (rgb & 0xFF));
        }
    }

    /**
     * Replaces the first colours of the palette by the workbook's own, in order.
     */
    public void setColors(List<XPOIColor> customColors) {
        setDefaultColors();
        for (int i = 0; i < customColors.size() && i < colors.length; i++) {
            colors[i] = customColors.get(i);
        }
    }

    /**
     * @return the colour at the index, or null outside the palette
     */
    public IColor getColor(short index) {
        return index >= 0 && index < colors.length ? colors[index] : null;
    }
}
