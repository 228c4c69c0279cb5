package org.apache.poi.xssf.usermodel;

import org.xmlpull.v1.XmlPullParser;

/**
 * A named preset color resolved through the shared preset table.
 */
public class XPOIPresetColor extends XPOIColorSchemeColor {

    private String name;
    private XPOIColor color;

    public XPOIPresetColor(XmlPullParser xpp) {
        super(xpp);
        String sysColorValAttr = getAttribute("val");
        if (sysColorValAttr != null){
            this.name = sysColorValAttr;
            // If the name is not in the table, color stays null.
            this.color = XPOIPresetColorsContainer.getInstance().getColor(this.name);
        }
    }

    /**
     * Applies this element's additional transforms to a copy of the table's colour before
     * returning. For an unknown or missing name, returns a new default XPOIColor without transforms.
     */
    public XPOIColor getColor(){
        XPOIColor color;
        if (this.color != null){
            short[] rgb = this.color.getTriplet();
            color = new XPOIColor(rgb[0], rgb[1], rgb[2]);
            handleAdditionalTransforms(color);
        } else {
            color = new XPOIColor();
        }
        return color;
    }

    public String getName(){
        return name;
    }
}
