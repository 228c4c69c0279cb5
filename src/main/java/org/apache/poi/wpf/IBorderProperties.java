/*
 * Border description with ten properties, each exposed as a getter and a matching setter, so an
 * implementation works as a mutable value holder.
 */
package org.apache.poi.wpf;

public interface IBorderProperties
{
    public String getStyle();

    /**
     * The colour is an int, kept apart from the isAutoColor flag and from the string-valued theme
     * colour, tint and shade.
     */
    public int getColor();

    public boolean isAutoColor();

    public int getSize();

    public int getSpace();

    public boolean isShadow();

    public boolean isFrame();

    public String getThemeColor();

    public String getThemeTint();

    public String getThemeShade();

    public void setStyle( String style );

    public void setColor( int color );

    public void setAutoColor( boolean isAutoColor );

    public void setSize( int size );

    public void setSpace( int space );

    public void setShadow( boolean shadow );

    public void setFrame( boolean frame );

    public void setThemeColor( String value );

    public void setThemeTint( String value );

    public void setThemeShade( String value );
}
