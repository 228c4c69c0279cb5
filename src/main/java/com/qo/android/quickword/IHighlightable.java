/*
 * Selection contract: query or drop a selection, track the highlighted span, and set the selection
 * from two index lists.
 */
package com.qo.android.quickword;

import java.util.ArrayList;

public interface IHighlightable {

    boolean isSelected();
    
    void dropSelection();

    int getCurrentHighlightedSpan();

    void setCurrentHighlightedSpan(int canvasPosFrom);
    
    void setSelection(ArrayList<Integer> lastIndexSelected, ArrayList<Integer> indexSelected);

	int getSelectionArraySize();
    
}
