/*
 * Models a cell pattern fill. The constructor keeps the parser's patternType attribute, and
 * foreground and background colors are attached later through the setters. The raw getters return
 * whatever was set, null included. getForegroundColor and getBackgroundColor choose between the
 * two colors and fall back to a new XPOIColor built from a fixed hex string when neither yields
 * one.
 */
package org.apache.poi.xssf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public class XPOIPatternFill extends XPOIStubObject {



    private XPOIColor fgColor, bgColor;
    /**
     * Stays null when the element has no patternType attribute.
     */
    private String patternType;

    public XPOIPatternFill(XmlPullParser xpp) {
        super(xpp);
        String patternTypeAttr = getAttribute("patternType");
        if (patternTypeAttr != null) {
            this.patternType = patternTypeAttr;
        }
    }

    public String getPatternType() {
        return patternType;
    }

    /**
     * An auto foreground defers to the background. If fgColor is auto and bgColor is null, the
     * fallback color is returned.
     */
    public XPOIColor getForegroundColor(){
        XPOIColor resColor = null;
        if (this.fgColor != null || this.bgColor != null){
            if (this.fgColor != null){
                if (this.fgColor.isAutoColor()){
                    if (this.bgColor != null) resColor = this.bgColor;
                } else {
                    resColor = this.fgColor;
                }
            } else if (this.bgColor != null){
                resColor = this.bgColor;
            }
        }
        return resColor != null ? resColor : new XPOIColor("00FFFFFF");
    }

    public XPOIColor getRawBackgroundColor(){
        return this.bgColor;
    }

    public XPOIColor getRawForegroundColor(){
        return this.fgColor;
    }

    public boolean isFGColorDefined(){
        return this.fgColor != null;
    }

    public boolean isBGColorDefined(){
        return this.bgColor != null;
    }

    /**
     * Any fgColor that is set wins over bgColor, even an auto one, unlike getForegroundColor.
     */
    public XPOIColor getBackgroundColor(){
        XPOIColor resColor = null;
        if (this.bgColor != null || this.fgColor != null){
            if (this.bgColor != null){
                resColor = this.bgColor;
            }
            if (this.fgColor != null){ // foreground color is most important
                resColor = this.fgColor;
            }
        }
        return resColor != null ? resColor : new XPOIColor("00FFFFFF");
    }

    public void setForegroundColor(XPOIColor color){
        this.fgColor = color;
    }

    public void setBackgroundColor(XPOIColor color){
        this.bgColor = color;
    }
}
