/*
 * Row formatting reduced to one read-only value, the height.
 */
package org.apache.poi.wpf;

public interface ITableRowProperties
{
    public int getHeight();
}
