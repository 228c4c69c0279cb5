package org.apache.poi.xssf.usermodel;

import java.io.Serializable;

/**
 * One font of a theme's major or minor font list: its kind (latin, ea, cs, or font for a
 * script-specific one), its typeface and, for the last kind, its script.
 */
public class XPOIFontSchemeItem implements Serializable {

    private String kind;
    private String typeface;
    private String script;

    public XPOIFontSchemeItem(String kind, String typeface) {
        this(kind, typeface, null);
    }

    public XPOIFontSchemeItem(String kind, String typeface, String script) {
        this.kind = kind;
        this.typeface = typeface;
        this.script = script;
    }

    public String getKind() {
        return kind;
    }

    public String getTypeface() {
        return typeface;
    }

    /**
     * Null unless the item is a script-specific font.
     */
    public String getScript() {
        return script;
    }
}
