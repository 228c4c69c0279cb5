/*
 * Holds the character formatting of one text run as plain fields that other code fills through
 * setters and reads through getters. Each on/off attribute is a nullable Boolean with three
 * states: null for not set, or an explicit true or false. The get accessor returns that raw value,
 * while the is accessor folds null into false. Each Boolean attribute has two setters: a primitive
 * one that always stores a non-null value, and a boxed one that can also store null to clear it.
 * Text attributes start as empty strings, and the two float attributes start at negative zero.
 */
package org.apache.poi.xwpf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ICharacterProperties;
import org.xmlpull.v1.XmlPullParser;

public class XCharacterProperties extends XPOIStubObject implements ICharacterProperties
{
    /**
     * Run style identifier, read and written through getStyleId and setStyleId rather than through
     * accessors named after the field.
     */
    private String rStyle = "";
    private Boolean booleanBold = null;
    private Boolean booleanItalic = null;
    private String stringUnderline = "";
    /**
     * Negative zero equals 0.0f under ==, so an == comparison cannot tell this default from a
     * stored zero; Float.compare can, because it orders -0.0f below 0.0f.
     */
    private float floatFontSize = -0.0f;
    private String stringFontName = "";
    private String stringFontColor = "";
    // Visualization attributes.
    private Boolean booleanCaps = null; // Uppercase
    private Boolean booleanSmallCaps = null; // Small Caps
    private Boolean booleanStrike = null; // Strike
    private Boolean booleanDoubleStrike = null; // Double Strikethrough
    private Boolean booleanOutline = null; // Text Outline
    private Boolean booleanShadow = null; // Shadow
    private Boolean booleanEmboss = null; // Emboss
    private Boolean booleanEngrave = null; // Engrave
    private Boolean booleanVanish = null; // Hidden Text
    private String stringHighlightColor = "";
    private String stringVerticalAlign = "";
    private float floatSpacing = -0.0f;
    /**
     * Has no initializer, so getShading returns null until setShading stores an object.
     */
    private Shading shading;
    private String stringBidi = ""; 
    
    /**
     * No getter returns this raw Boolean, so through isRtl callers see an unset value and an
     * explicit false as the same result.
     */
    private Boolean booleanRtl = null;
    
    public XCharacterProperties()
    {        
    }
    
    public XCharacterProperties(XmlPullParser xpp)
    {
        super(xpp);
    }
    
    /**
     * Sets none of the formatting fields itself; it runs the base initialisation first and only
     * then calls clear().
     */
    @Override
    public void init() throws StorageException
    {
        super.init();
        clear();
    }
    
    public Boolean getBooleanBold()
    {
        return booleanBold;
    }
    
    /**
     * Returns false both when bold was never set and when it was set to false; use getBooleanBold
     * to tell the two apart, and the same holds for every is accessor below.
     */
    public boolean isBooleanBold()
    {
        return booleanBold == null ? false : booleanBold.booleanValue();
    }
    
    /**
     * Passing null returns bold to the unset state; the primitive overload below autoboxes its
     * argument and so can never store null.
     */
    public void setBooleanBold(Boolean booleanBold)
    {
        this.booleanBold = booleanBold;
    }
    
    public void setBooleanBold(boolean booleanBold)
    {
        this.booleanBold = booleanBold;
    }
    
    public Boolean getBooleanItalic()
    {
        return booleanItalic;
    }
    
    public boolean isBooleanItalic()
    {
        return booleanItalic == null ? false : booleanItalic.booleanValue();
    }
    
    public void setBooleanItalic(Boolean booleanItalic)
    {
        this.booleanItalic = booleanItalic;
    }

    public void setBooleanItalic(boolean booleanItalic)
    {
        this.booleanItalic = booleanItalic;
    }

    public String getStringUnderline()
    {
        return stringUnderline;
    }
    
    public void setStringUnderline(String stringUnderline)
    {
        this.stringUnderline = stringUnderline;
    }
    
    public float getFloatFontSize()
    {
        return floatFontSize;
    }
    
    public void setFloatFontSize(float floatFontsize)
    {
        this.floatFontSize = floatFontsize;
    }
    
    /**
     * Parses a decimal string, so "12.5" becomes 12.5f; Float.parseFloat throws
     * NumberFormatException for text that is not a number and NullPointerException for null, and
     * in both cases the stored size is left unchanged.
     */
    public void setFloatFontSize(String floatFontsize)
    {
        this.floatFontSize = Float.parseFloat(floatFontsize);
    }

    
    public String getStringFontName()
    {
        return stringFontName;
    }
    
    public void setStringFontName(String stringFontName)
    {
        this.stringFontName = stringFontName;
    }
    
    public String getStringFontColor()
    {
        return stringFontColor;
    }
    
    public void setStringFontColor(String stringFontColor)
    {
        this.stringFontColor = stringFontColor;
    }

    public Boolean getBooleanCaps() {
        return booleanCaps;
    }

    public boolean isBooleanCaps() {
        return (booleanCaps == null) ? false : booleanCaps.booleanValue();
    }

    public void setBooleanCaps(boolean booleanCaps) {
        this.booleanCaps = booleanCaps;
    }

    public void setBooleanCaps(Boolean booleanCaps) {
        this.booleanCaps = booleanCaps;
    }

    public Boolean getBooleanSmallCaps() {
        return booleanSmallCaps;
    }

    public boolean isBooleanSmallCaps() {
        return (booleanSmallCaps == null) ? false : booleanSmallCaps.booleanValue();
    }

    public void setBooleanSmallCaps(Boolean booleanSmallCaps) {
        this.booleanSmallCaps = booleanSmallCaps;
    }

    public void setBooleanSmallCaps(boolean booleanSmallCaps) {
        this.booleanSmallCaps = booleanSmallCaps;
    }

    public Boolean getBooleanStrike() {
        return booleanStrike;
    }

    public boolean isBooleanStrike() {
        return (booleanStrike == null) ? false : booleanStrike.booleanValue();
    }

    public void setBooleanStrike(Boolean booleanStrike) {
        this.booleanStrike = booleanStrike;
    }

    public void setBooleanStrike(boolean booleanStrike) {
        this.booleanStrike = booleanStrike;
    }

    public Boolean getBooleanDoubleStrike() {
        return booleanDoubleStrike;
    }

    public boolean isBooleanDoubleStrike() {
        return (booleanDoubleStrike == null) ? false : booleanDoubleStrike.booleanValue();
    }

    public void setBooleanDoubleStrike(Boolean booleanDoubleStrike) {
        this.booleanDoubleStrike = booleanDoubleStrike;
    }

    public void setBooleanDoubleStrike(boolean booleanDoubleStrike) {
        this.booleanDoubleStrike = booleanDoubleStrike;
    }

    public Boolean getBooleanOutline() {
        return booleanOutline;
    }

    public boolean isBooleanOutline() {
        return (booleanOutline == null) ? false : booleanOutline.booleanValue();
    }

    public void setBooleanOutline(Boolean booleanOutline) {
        this.booleanOutline = booleanOutline;
    }

    public void setBooleanOutline(boolean booleanOutline) {
        this.booleanOutline = booleanOutline;
    }

    public Boolean getBooleanShadow() {
        return booleanShadow;
    }

    public boolean isBooleanShadow() {
        return (booleanShadow == null) ? false : booleanShadow.booleanValue();
    }

    public void setBooleanShadow(Boolean booleanShadow) {
        this.booleanShadow = booleanShadow;
    }

    public void setBooleanShadow(boolean booleanShadow) {
        this.booleanShadow = booleanShadow;
    }

    public Boolean getBooleanEmboss() {
        return booleanEmboss;
    }

    public boolean isBooleanEmboss() {
        return (booleanEmboss == null) ? false : booleanEmboss.booleanValue();
    }

    public void setBooleanEmboss(Boolean booleanEmboss) {
        this.booleanEmboss = booleanEmboss;
    }

    public void setBooleanEmboss(boolean booleanEmboss) {
        this.booleanEmboss = booleanEmboss;
    }

    public Boolean getBooleanVanish() {
        return booleanVanish;
    }

    public boolean isBooleanVanish() {
        return (booleanVanish == null) ? false : booleanVanish.booleanValue();
    }

    public void setBooleanVanish(Boolean booleanVanish) {
        this.booleanVanish = booleanVanish;
    }

    public void setBooleanVanish(boolean booleanVanish) {
        this.booleanVanish = booleanVanish;
    }
    
    public String getStringHighlightColor() {
        return stringHighlightColor;
    }

    public void setStringHighlightColor(String stringHighlightColor) {
        this.stringHighlightColor = stringHighlightColor;
    }
    
    public String getStringVerticalAlign() {
        return stringVerticalAlign;
    }

    public void setStringVerticalAlign(String stringVerticalAlign) {
        this.stringVerticalAlign = stringVerticalAlign;
    }

    public float getFloatSpacing() {
        return floatSpacing;
    }

    /**
     * Unlike font size, spacing has no String overload, so callers that start from text must parse
     * it themselves.
     */
    public void setFloatSpacing(float floatSpacing) {
        this.floatSpacing = floatSpacing;
    }
    /**
     * @return the booleanEngrave
     */
    public Boolean getBooleanEngrave()
    {
        return booleanEngrave;
    }

    /**
     * @return the booleanEngrave
     */
    public boolean isBooleanEngrave()
    {
        return booleanEngrave == null ? false :  booleanEngrave.booleanValue();
    }

    /**
     * @param booleanEngrave the booleanEngrave to set
     */
    public void setBooleanEngrave(Boolean booleanEngrave)
    {
        this.booleanEngrave = booleanEngrave;
    }

    /**
     * @param booleanEngrave the booleanEngrave to set
     */
    public void setBooleanEngrave(boolean booleanEngrave)
    {
        this.booleanEngrave = booleanEngrave;
    }

    public Shading getShading()
    {
        return shading;
    }

    public void setShading(Shading shading)
    {
        this.shading = shading;
    }

    public String getStyleId()
    {
        return rStyle;
    }

    /**
     * Accepts any string including null, and getStyleId returns it unchanged.
     */
    public void setStyleId(String rStyle)
    {
        this.rStyle = rStyle;
    }
    
    /**
     * @return the stringBidi
     */
    public String getBidi()
    {
        return stringBidi;
    }
    
    /**
     * @param bidi the stringBidi to set
     */
    public void setBidi(String bidi)
    {
        this.stringBidi = bidi;
    }
    
    public void setRtl(Boolean rtl)
    {
        this.booleanRtl = rtl;
    }
    
    public void setRtl(boolean rtl)
    {
        this.booleanRtl = rtl;
    }
    
    @Override
    public boolean isRtl()
    {
        // The conditional mixes a boolean and a Boolean, so Java unboxes booleanRtl; the null test
        // before it prevents the NullPointerException that unboxing null would throw.
        return booleanRtl == null ? false : booleanRtl;
    }
    
}
