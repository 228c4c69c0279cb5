/*
 * Character formatting read and written through typed accessors: booleans for on/off effects,
 * floats for font size and spacing, and strings for font name, colours, underline, vertical
 * alignment and style id. Every property here has both a getter and a setter except bidi and rtl.
 * An IParagraphProperties hands out one of these through getCharacterProperties.
 */
package org.apache.poi.wpf;

import org.apache.poi.xwpf.usermodel.Shading;

public interface ICharacterProperties
{

    public boolean isBooleanBold();

    public boolean isBooleanCaps();

    public boolean isBooleanItalic();

    public boolean isBooleanVanish();

    public boolean isBooleanSmallCaps();

    public boolean isBooleanStrike();

    public boolean isBooleanShadow();

    public boolean isBooleanOutline();

    public boolean isBooleanEmboss();

    public boolean isBooleanEngrave();

    public boolean isBooleanDoubleStrike();

    public float getFloatFontSize();

    public float getFloatSpacing();

    public void setFloatSpacing( float value );

    public String getStringVerticalAlign();

    public void setStringVerticalAlign( String value );

    public String getStringUnderline();

    /**
     * getBidi and isRtl have no setters, so through this interface these two values can only be
     * read.
     */
    public String getBidi();

    public boolean isRtl();

    public String getStringFontName();

    public String getStyleId();

    public String getStringFontColor();

    public String getStringHighlightColor();

    public void setBooleanBold( boolean value );

    public void setBooleanItalic( boolean value );

    public void setBooleanStrike( boolean value );

    public void setBooleanSmallCaps( boolean value );

    public void setBooleanCaps( boolean value );

    public void setBooleanVanish( boolean value );

    public void setBooleanShadow( boolean value );

    public void setBooleanOutline( boolean value );

    public void setBooleanEmboss( boolean value );

    public void setBooleanEngrave( boolean value );

    public void setBooleanDoubleStrike( boolean value );

    public void setFloatFontSize( float value );

    public void setStringUnderline( String value );

    public void setStringFontName( String value );

    public void setStyleId( String value );

    public void setStringFontColor( String value );

    public void setStringHighlightColor( String value );

    /**
     * The getter returns the IShading interface while setShading takes the concrete Shading class,
     * so a caller holding only an IShading must cast before passing it back.
     */
    public IShading getShading();

    public void setShading( Shading shading );
}
