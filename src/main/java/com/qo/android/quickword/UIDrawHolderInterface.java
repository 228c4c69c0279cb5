/*
 * Gives drawing code merged-cell shading and whether an item begins a page.
 */
package com.qo.android.quickword;

public interface UIDrawHolderInterface {

    public int getMergedCellShadow(int row, int column);

    public boolean itemFirstInPage(int itemindex);

}
