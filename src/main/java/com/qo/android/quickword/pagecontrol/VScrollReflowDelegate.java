/*
 * Sizes draw items for reflow layout, where items run on without page margins, headers or footers,
 * so an item's height is only its last measured height. getActualPageHeight always returns 0 in
 * this mode, so callers get no page-relative offset.
 */
package com.qo.android.quickword.pagecontrol;

import com.qo.android.quickword.IDrawItemsManager;
import com.qo.android.quickword.WordZoomLevelsManager;
import com.qo.android.quickwordx.MVDocxDrawHolder;
import com.qo.android.quickwordx.MVHeadersFootersDrawHolder;

import java.util.ArrayList;
import java.util.Hashtable;

public class VScrollReflowDelegate extends VScrollDelegate{

    public VScrollReflowDelegate(Hashtable<Integer, Integer> pageNumbersToHeaders,
            Hashtable<Integer, Integer> pageNumbersToFooters, MVHeadersFootersDrawHolder headers,
            MVHeadersFootersDrawHolder footers, MVDocxDrawHolder drawArray, ArrayList<Integer> firstItems, int screenH,
            BaseNavigationBlock _navigationBlock, WordZoomLevelsManager zoomManager, IDrawItemsManager manager) {
        super(pageNumbersToHeaders, pageNumbersToFooters, headers, footers, drawArray, firstItems, screenH, _navigationBlock, zoomManager, manager);
    }

    @Override
    protected int getHeight(int index, IDrawItemsManager drawItemManager) {
        // Unlike the page delegate, no page metrics are built here, so header and footer items are
        // not zoomed by this call.
        return m_drawArray.elementAt(index).getLastHeight();
    }

    @Override
    public int getActualPageHeight(boolean aboveScreen) {
        return 0;
    }
}
