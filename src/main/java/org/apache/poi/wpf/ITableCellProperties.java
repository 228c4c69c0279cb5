/*
 * Cell formatting; autoWidth has no is prefix but still returns a boolean flag.
 */
package org.apache.poi.wpf;

public interface ITableCellProperties
{
    public String getVMerge();

    public IShading getShading();

    public boolean autoWidth();

    public int getWidth();

    public int getCellFillColor();
}
