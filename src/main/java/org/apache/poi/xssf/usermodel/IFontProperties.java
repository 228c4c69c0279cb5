/*
 * Write-only font attributes, with bold, italic and strike as flags, underline and scheme as
 * strings, and size as a double.
 */
package org.apache.poi.xssf.usermodel;

public interface IFontProperties {
    void setBold(boolean bold);

    void setCharset(int charset);

    void setFamily(int family);

    void setFontName(String fontName);

    void setFontScheme(String fontScheme);

    void setItalic(boolean italic);

    void setSize(double size);

    void setStrike(boolean strike);

    void setUnderline(String underline);
}
