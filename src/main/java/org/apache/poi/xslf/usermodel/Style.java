/*
 * Collects a shape style's fill, line and font colour from its parsed children. init must run
 * before the getters return anything other than null.
 */
package org.apache.poi.xslf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xslf.PPTXTags;
import org.apache.poi.xslf.model.Color;
import org.apache.poi.xslf.model.Fill;
import org.apache.poi.xslf.model.Line;
import org.xmlpull.v1.XmlPullParser;

/**
 * Style for geometrical shapes.
 */
public class Style extends XPOIStubObject {

    private Fill fill;
    private Line line;
    private Color fontColor;

    public Style(XmlPullParser xppBlock) {
        super(xppBlock);
    }

    public void init() {
        if (m_children != null) {
            for (XPOIStubObject obj : m_children) {
                // When several Fill or Line children appear, the last one of each kind wins.
                if (obj instanceof Fill) {
                    fill = (Fill) obj;
                }
                if (obj instanceof Line) {
                    line = (Line) obj;
                }

                // The font colour is taken only from children of the font reference element, and
                // the last Color child found wins.
                if (obj.getFullName().equals(PPTXTags.PPT_FONT_REF_TAG_NAME)) {
                    if (obj.getChildren() != null) {
                        for (XPOIStubObject fontRefColObj : obj.getChildren()) {
                            if (fontRefColObj instanceof Color) {
                                fontColor = (Color) fontRefColObj;
                            }
                        }
                    }
                }
            }
        }
    }

    public Line getLine() {
        return line;
    }

    public Color getFontColor() {
        return fontColor;
    }
    public Fill getFill() {
        return fill;
    }

    /**
     * fill of the corresponding line
     */
    public Fill getLineFill() {
        // Requires a Line child to have been found in init, because line is dereferenced directly.
        return line.getFill();
    }
}
