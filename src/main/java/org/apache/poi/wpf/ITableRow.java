/*
 * A table row: its cells held in an ArrayList, plus a height.
 */
package org.apache.poi.wpf;

import java.util.ArrayList;

public interface ITableRow
{

    public ArrayList<ITableCell> getCells();

    public int getHeight();
}
