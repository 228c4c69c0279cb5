/*
 * Moves a vertical scroll position, stored in a shared navigation block as an item index plus an
 * offset, through the draw list, while subclasses supply how tall each item is. doScroll walks
 * backwards for upward scrolls and forwards for downward ones, clamping at the top and refusing to
 * leave less than a quarter of the screen of content below. Page-number helpers map draw items to
 * pages through firstItems and look up each page's header and footer to size page metrics. The
 * block, draw array and tables are references handed in by the caller and read or changed in
 * place.
 */
package com.qo.android.quickword.pagecontrol;

import com.qo.android.quickword.AbstractDrawItem;
import com.qo.android.quickword.IDrawItemsManager;
import com.qo.android.quickword.MVDrawItemSb;
import com.qo.android.quickword.WordZoomLevelsManager;
import com.qo.android.quickwordx.MVDocxDrawHolder;
import com.qo.android.quickwordx.MVHeadersFootersDrawHolder;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class VScrollDelegate {
    protected MVDocxDrawHolder m_drawArray;
    protected BaseNavigationBlock m_block;
    protected ArrayList<Integer> m_firstItems;
    protected int m_screenH;
    protected WordZoomLevelsManager m_zoomManager;
    protected IDrawItemsManager m_manager;
    protected Hashtable<Integer, Integer> m_pageNumbersToFooters;
    protected Hashtable<Integer, Integer> m_pageNumbersToHeaders;
    
    protected MVHeadersFootersDrawHolder m_headers;
    protected MVHeadersFootersDrawHolder m_footers;

    /**
     * Extra height that getLeftHeight counts on top of the remaining content.
     */
    protected static int MIN_OFFSET              = 10;
    
    protected boolean searchActive;
    
    
    public VScrollDelegate(Hashtable<Integer, Integer> pageNumbersToHeaders ,
            Hashtable<Integer, Integer> pageNumbersToFooters ,
            MVHeadersFootersDrawHolder headers, MVHeadersFootersDrawHolder footers, 
            MVDocxDrawHolder drawArray, ArrayList<Integer> firstItems, int screenH,
            BaseNavigationBlock _navigationBlock, WordZoomLevelsManager zoomManager, IDrawItemsManager manager){
        m_drawArray = drawArray;
        m_screenH = screenH;
        m_block = _navigationBlock;
        m_manager = manager;
        m_zoomManager = zoomManager;
        
        m_firstItems = firstItems;
        
        m_pageNumbersToFooters = pageNumbersToFooters;
        m_pageNumbersToHeaders = pageNumbersToHeaders;
        m_headers = headers;
        m_footers = footers;
    }
    
    /**
     * A quarter of the screen height: the least content a downward scroll must leave below the
     * top.
     */
    private int getMinLeftHeight() {
        return m_screenH/4;
    }
    
    public void doScroll(int cy){
        int blockOffset = m_block.getBlockOffset();
        int drawItem = m_block.getBlockIdx();
        // Offsets are nonpositive while the item's top is above the screen top. Upward example:
        // index 3, offset -50 and cy -120 give 70; item 2 of height 100 brings it to -30, so the
        // block becomes index 2, offset -30. Passing item 0 with a positive offset clamps it to
        // getMinOffset.
        if (cy <= 0) {
            //at the top -> stick to it
            blockOffset -= cy;
            for (int i = drawItem; i > 0; i--) {
                if (blockOffset <= 0) {
                    m_block.setBlockIdx(i);
                    m_block.setBlockOffset(blockOffset);
                    return;
                }
                blockOffset -= getHeight(i - 1, m_manager);
            }
            int minOffset = getMinOffset();
            if (blockOffset > minOffset) {
                blockOffset = minOffset;
            }
            m_block.setBlockIdx(0);
            m_block.setBlockOffset(blockOffset);
        } else {
            // Downward example: screen 800 (minimum 200), index 2, offset -30, cy 100, heights 150
            // and 200: remaining is 10 - 30 + 150 + 200 = 330, so the shift is min(130, 100) = 100
            // and offset -130 still lies inside item 2. With 200 or less remaining nothing moves,
            // and if the walk passes the last item the block is left unchanged.
            int totalLeftHeight = getLeftHeight(cy);
            if (totalLeftHeight > getMinLeftHeight()) {
                blockOffset -= Math.min(totalLeftHeight - getMinLeftHeight(), cy);
                for (int i = drawItem; i < m_drawArray.size(); i++) {
                    int _h = getHeight(i, m_manager);
                    if (-blockOffset < _h) {
                        m_block.setBlockIdx(i);
                        m_block.setBlockOffset(blockOffset);
                        break;
                    } else {
                        blockOffset += _h;
                    }
                }
            }
        }
    }
    
    /**
     * Top clamp: while search is active the first item may sit 40 below the top, otherwise it
     * stays flush at 0.
     */
    public int getMinOffset(){
        return searchActive ? 40 : 0;
    }
    
    /**
     * Sums from the current item only until the total exceeds cy plus the minimum, since in
     * doScroll any larger total gives the same shift of cy.
     */
    private int getLeftHeight(int cy) {
        int totalLeftHeight = MIN_OFFSET + m_block.getBlockOffset();
        for (int i = m_block.getBlockIdx(); i < m_drawArray.size(); i++) {
            int h = getHeight(i, m_manager);
            totalLeftHeight += h;
            if (totalLeftHeight - getMinLeftHeight() > cy) {
                break;
            }
        }
        return totalLeftHeight;
    }
    
    public BaseNavigationBlock getNavigation(){
        return m_block;
    }
    
    protected abstract int getHeight(int index, IDrawItemsManager manager);

    public void setSearchActive(boolean _searchActive) {
        this.searchActive = _searchActive;
    }
    
    public boolean isSearchActive(){
        return this.searchActive;
    }
    
    public abstract int getActualPageHeight(boolean aboveScreen);

    /**
     * The metrics depend on this page's own header and footer, measured at the page's drawable
     * width and the current zoom.
     */
    protected PageMetrics getPageMetrics(AbstractDrawItem drawItem, int pageNum, IDrawItemsManager manager){
        PageMetrics pageMetrics = new PageMetrics(drawItem, m_zoomManager.getZoomScale());

        pageMetrics.setHeaderHeight(getHeaderFooterHeight(pageNum, pageMetrics.getDrawWidth(), true, manager));
        pageMetrics.setFooterHeight(getHeaderFooterHeight(pageNum, pageMetrics.getDrawWidth(), false, manager));

        return pageMetrics;
    }
    
    /**
     * Each non-null item is zoomed to the current scale before it is measured, and the heights are
     * summed; with no entry the height is 0.
     */
    protected int getHeaderFooterHeight(int pageNumber, int pageDrawWidth, boolean isHeader, IDrawItemsManager manager) {
        ArrayList<MVDrawItemSb> headerFooter = getHeaderFooter(pageNumber, isHeader);
        int height = 0;
        if(headerFooter != null) {
            for (MVDrawItemSb curItem : headerFooter) {
                if(curItem != null){
                    curItem.zoom(m_zoomManager.getZoomScale(), manager);
                    height += curItem.getHeight(pageDrawWidth, true, manager);
                }
            }
        }
        return height;
    }
    
    /**
     * Returns null when m_headers is null, for either kind, or when the page has no entry in the
     * chosen table; otherwise the table value indexes the headers or footers holder.
     */
    protected ArrayList<MVDrawItemSb> getHeaderFooter(int pageNumber, boolean isHeader) {
        if (m_headers == null) {
            return null; 
        }
        
        Hashtable<Integer, Integer> tmpTable;
        
        if (isHeader) {
            tmpTable = m_pageNumbersToHeaders;
        } else {
            tmpTable = m_pageNumbersToFooters;
        }
        
        Integer headerIndex = tmpTable.get(pageNumber);
        if (headerIndex == null) {
            return null;
        } else {
            if (isHeader) {
                return m_headers.elementAt(headerIndex.intValue());
            } else {
                return m_footers.elementAt(headerIndex.intValue());
            }
        }
      }
    
    /**
     * The scan expects firstItems to list each page's first item index in ascending order. With
     * [0, 5, 9], index 7 stops at 9 and steps back to page 1, and index 12 runs past the end and
     * gets page 2. If the first entry already exceeds the index, or the list is empty, the result
     * is -1.
     */
    protected int getPageNumber(int drawItemIndex){
        int pageNumber = 0;

        for (pageNumber = 0; pageNumber < m_firstItems.size(); pageNumber++){
            if (m_firstItems.get(pageNumber) == drawItemIndex){
                break;
            } else if (m_firstItems.get(pageNumber) > drawItemIndex){
                //this is the NEXT page
                --pageNumber;
                break;          
            }
        }

        // if we are here - then we are at the last page
        if (pageNumber == m_firstItems.size()){
            pageNumber = m_firstItems.size() - 1;
        }
        return pageNumber;
    }

}
