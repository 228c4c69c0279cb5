/*
 * A table cell is an IParagraphCollection, so its contents are read through the raw getParagraphs
 * iterator.
 */
package org.apache.poi.wpf;

import org.apache.poi.xwpf.usermodel.Shading;

public interface ITableCell extends IParagraphCollection
{
    public Shading getShading();

    public String getVAlign();

    public int getGridSpan();

    public String getVMerge();

    public int getWidth();

    public int getCellBackColor();
}
