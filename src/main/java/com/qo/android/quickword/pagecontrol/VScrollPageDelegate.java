/*
 * Sizes draw items for page layout, using that page's metrics. The first item of a page gains the
 * space above the text plus 3, and the last item of a page or of the document gains the space
 * below it plus 3. getActualPageHeight measures how much of the current page lies above the screen
 * top.
 */
package com.qo.android.quickword.pagecontrol;

import com.qo.android.quickword.AbstractDrawItem;
import com.qo.android.quickword.IDrawItemsManager;
import com.qo.android.quickword.WordZoomLevelsManager;
import com.qo.android.quickwordx.MVDocxDrawHolder;
import com.qo.android.quickwordx.MVHeadersFootersDrawHolder;

import java.util.ArrayList;
import java.util.Hashtable;

public class VScrollPageDelegate extends VScrollDelegate {

    public VScrollPageDelegate(Hashtable<Integer, Integer> pageNumbersToHeaders,
            Hashtable<Integer, Integer> pageNumbersToFooters, MVHeadersFootersDrawHolder headers,
            MVHeadersFootersDrawHolder footers, MVDocxDrawHolder drawArray, ArrayList<Integer> firstItems, int screenH,
            BaseNavigationBlock _navigationBlock, WordZoomLevelsManager zoomManager, IDrawItemsManager manager) {
        super(pageNumbersToHeaders, pageNumbersToFooters, headers, footers, drawArray, firstItems, screenH, _navigationBlock, zoomManager, manager);
    }

    protected int getHeight(int index, IDrawItemsManager manager) { 
        AbstractDrawItem _item = m_drawArray.elementAt(index);
        
        // Metrics are rebuilt on every call, which also zooms the page's header and footer items.
        PageMetrics metricsOfPage = getPageMetrics(_item, getPageNumber(index), manager);

        int retVal = _item.getLastHeight();
        if (_item.isFirstInPage()) {
            retVal += metricsOfPage.getTopMarginAndHeaderHeight() + 3;
        } else if (index < m_drawArray.size()) {
            boolean lastElementNext = false;
            // An item is last on its page when the next item starts a page, or when it is the
            // final item of the array. An item that is first in its page gets only the top space.
            if (index < m_drawArray.size() - 1) {
                lastElementNext = m_drawArray.elementAt(index + 1).isFirstInPage();
            }
            
            if (lastElementNext || 
                    index == (m_drawArray.size() - 1)) {
                retVal += metricsOfPage.getBottomMarginAndFooterHeight() + 3;
            }
        }
        return retVal;
    }
    
    /**
     * Starts from the part of the current item above the top (-offset) and adds each earlier
     * item's raw last height, without margins, back to and including the nearest earlier item that
     * starts a page; null items are skipped. Example: offset -40 and previous items 120 and 200,
     * the 200 one starting the page: 40 + 120 + 200 = 360. Reaching index 0 returns the sum so
     * far, and aboveScreen true gives 0.
     */
    public int getActualPageHeight(boolean aboveScreen){
        if (aboveScreen){
            return 0;
        }
        
        int actualPageHeight = -m_block.getBlockOffset();
        int elementIndex = m_block.getBlockIdx();

        AbstractDrawItem _item;
        do {
            --elementIndex;
            if (elementIndex < 0 ) {
                return actualPageHeight;
            }
            _item = m_drawArray.elementAt(elementIndex);
            if (_item != null){
                actualPageHeight += _item.getLastHeight();
            }
        } while (_item == null || !m_drawArray.elementAt(elementIndex).isFirstInPage());
        
        return actualPageHeight;
    }
}
