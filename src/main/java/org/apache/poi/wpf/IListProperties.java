/*
 * Read-only list formatting for a paragraph: marker text, fonts, colour, size, tabs, indentation,
 * alignment, and the list id and level. Unlike IParagraphProperties.getIndentationProperties,
 * getIndentation returns the concrete IndentationProperties class.
 */
package org.apache.poi.wpf;

import java.util.ArrayList;

import org.apache.poi.xwpf.model.Tab;
import org.apache.poi.xwpf.usermodel.IndentationProperties;

public interface IListProperties
{
    public String getText();

    public String getJustification();

    public String getColor();

    public String getASCIIFont();

    public String getCSFont();

    public IndentationProperties getIndentation();

    public ArrayList<Tab> getTabs();

    public int getSize();

    public int getListID();

    public int getListLevel();

    public String getStringAlignment();
}
