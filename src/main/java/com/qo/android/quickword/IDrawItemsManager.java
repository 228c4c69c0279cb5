/*
 * Contract used by DrawItemManager: holder, available height, active indexes, drawing position and
 * bound recomputation.
 */
package com.qo.android.quickword;

import com.qo.android.quickwordx.MVDrawHolderBase;

public interface IDrawItemsManager {

    void addIndex(int objectAt);
    
    void setDrawFrom(int i);

    void initBounds();
    
    void reset();

    void setDrawHolder(MVDrawHolderBase holder);

    void setAvaibleHeight(int avaibleHeight);
    
}
