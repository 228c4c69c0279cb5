/*
 * Read-only shading attributes, all returned as strings, including theme colour, fill, tint and
 * shade values.
 */
package org.apache.poi.wpf;

public interface IShading
{
    public String getColor();

    public String getVal();

    public String getFill();

    public String getThemeColor();

    public String getThemeFill();

    public String getThemeFillShade();

    public String getThemeFillTint();

    public String getThemeShade();
}
