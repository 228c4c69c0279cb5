/*
 * Computes one page's pixel geometry at the current zoom from a draw item's section description,
 * converting each size from twips to pixels and scaling it. Header and footer heights are set
 * afterwards by the caller and combined with fixed offsets and the margins, the larger of each
 * pair deciding the space above and below the text. getPageStartX places the page horizontally in
 * the view.
 */
package com.qo.android.quickword.pagecontrol;

import com.qo.android.quickword.AbstractDrawItem;
import com.qo.android.utils.FontHelper;

import org.apache.poi.wpf.ISectionDescription;

/**
*    Page Metrics.
*    Used to obtain sizes for page elements : text, footers, headers, margins. 
*
*/
public class PageMetrics {
    
    private int footerHeight;
    private int headerHeight;
    private int pageWidth;
    private int pageHeight;
    private int leftMargin;
    private int rightMargin;
    private int bottomMargin;
    private int topMargin;
    private int pageStartX;
    private int drawWidth;
    private int drawHeight;
    
    private float zoomScale;
    
    /**
     * Fixed gaps in unscaled pixels, multiplied by the zoom when added to the header or footer
     * height.
     */
    public static final int FOOTER_OFFSET           = (int) (10f);
    public static final int HEADER_OFFSET           = (int) (15f);

    /** ctor
     * 
     * @param drawableItem item whose section description gives the page sizes
     * @param zoomScale
     */
    public PageMetrics(AbstractDrawItem drawableItem, float zoomScale ) { 
        this.zoomScale = zoomScale;
        
        ISectionDescription sd = drawableItem.getSectionDescription();
        pageWidth  = (int) (FontHelper.getPixelsFromTwips(sd.getPageW()) * zoomScale);
        pageHeight = (int) (FontHelper.getPixelsFromTwips(sd.getPageH() ) * zoomScale);
        leftMargin  = (int) (FontHelper.getPixelsFromTwips(sd.getLeftMargin() ) * zoomScale);
        rightMargin = (int) (FontHelper.getPixelsFromTwips(sd.getRightMargin()) * zoomScale);
        bottomMargin = (int) (FontHelper.getPixelsFromTwips(sd.getBottomMargin()) * zoomScale);
        topMargin    = (int) (FontHelper.getPixelsFromTwips(sd.getTopMargin()) * zoomScale);
        drawWidth    = pageWidth - (leftMargin + rightMargin);
        // drawHeight is fixed here, before any header or footer height can be set, so it uses only
        // the scaled offsets and the margins; later setters do not change it.
        drawHeight   = pageHeight - getTopMarginAndHeaderHeight() - getBottomMarginAndFooterHeight();
    }
    
    /**
     * With view 1000, gap 10, padding 20 each side and an 800 page, no scroll applies and the page
     * is centred: 20 + 480 - 400 = 100. A 1200 page with scroll -300 starts at -280, but its right
     * edge (920) would fall short of 990, so the start becomes 990 - 1200 = -210. The result is
     * also kept in pageStartX.
     */
    public int getPageStartX(int viewWidth, int spaceBetwPages, int paddingLeft, int paddingRight, int horScrollMaxPL) {
        pageStartX = paddingLeft;
        if (pageWidth > viewWidth - spaceBetwPages * 2){
            pageStartX += horScrollMaxPL;
            if(pageStartX + pageWidth < viewWidth - spaceBetwPages){
                pageStartX = viewWidth - spaceBetwPages - pageWidth;
            }
        }
        
        if(pageWidth <= viewWidth - (paddingLeft + paddingRight)) {
            pageStartX += (viewWidth - (paddingLeft + paddingRight))/2 - pageWidth/2;
        }
        
        //start from horScrollMaxPL if page is scrolled, otherwise try to center
        return pageStartX;
    }
    
    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getDrawWidth() {
        return drawWidth;
    }

    public int getDrawHeight() {
        return drawHeight;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public void setHeaderHeight(int height){
        headerHeight = height;
    }
    
    public void setFooterHeight(int height){
        footerHeight = height;
    }

    public int getFooterHeight(){
        return footerHeight + (int) (FOOTER_OFFSET * zoomScale); 
    }

    public int getTopMargin() {
        return topMargin;
    }

    /**
     * Space above the text is the larger of header plus scaled offset and the top margin: zoom 2,
     * header 50 and margin 60 give max(80, 60) = 80.
     */
    public int getTopMarginAndHeaderHeight() {
        return Math.max(headerHeight + (int) (HEADER_OFFSET * zoomScale), topMargin );
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    /**
     * getFooterHeight already includes its scaled offset, so the larger of that and the bottom
     * margin is used.
     */
    public int getBottomMarginAndFooterHeight() {
        return Math.max(getFooterHeight(), bottomMargin );
    }
}
