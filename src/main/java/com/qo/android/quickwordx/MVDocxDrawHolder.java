/*
 * Keeps the ordered draw items of the document body in the base class's key-addressed storage and
 * answers layout questions over them: which item holds a Y position, total height, last Y,
 * table-row tests and merged-cell shadows. Every read goes through elementAt, which attaches this
 * holder, the view and the index to the loaded item. Zoom, bitmap flushing and table shifting walk
 * the items in order, and a separate index maps each paragraph to the item indices it produced.
 */
package com.qo.android.quickwordx;

import com.qo.android.quickword.AbstractDrawItem;
import com.qo.android.quickword.IDrawItemsManager;
import com.qo.android.quickword.MVDrawItemBase;
import com.qo.android.quickword.MVDrawItemTableRow;
import com.qo.android.quickword.UIViewInterface;
import com.qo.android.quickword.pagecontrol.PageMetrics;
import com.qo.logger.Log;

import java.util.Vector;

import org.apache.poi.commonxml.processors.KeyGenerator;

public class MVDocxDrawHolder extends MVDrawHolderBase{
    /**
     * Position i holds the item indices for paragraph i; addElementIdxForParagraph grows it on
     * demand.
     */
    private Vector<Vector> idxParagraphs = new Vector<Vector> ();
    /**
     * Rebuilt from zero on each getTotalHeight call, so repeated calls do not accumulate.
     */
    protected int totalHeight = 0;

    private UIViewInterface uiViewInterface;

	public MVDocxDrawHolder(KeyGenerator keyGenerator, UIViewInterface uiViewInterface) {
		super(keyGenerator);
		this.uiViewInterface = uiViewInterface;
	}
	
    /**
     * Returns 0 for negative arguments, a missing item or a non-row item; otherwise returns the
     * row's shadow colour for column col.
     */
    public int getMergedCellShadow( int idx, int col ){
	    int rslt = 0;
	    if( idx >= 0 && col >= 0 ) {
	        AbstractDrawItem dpi = elementAt( idx );
	        if(( dpi != null ) && ( itemIsTableRow( dpi ) ))
	        	rslt = ( (MVDrawItemTableRow) dpi ).getMergedCellShadowColor( col );
	    }
	    return rslt;
	}
	
    public boolean itemIsTableRow( int index ){
        boolean z = false;
        if(( index >= 0 ) && ( index < size() )){
    	    AbstractDrawItem dpi = elementAt( index );
    	    z = ( dpi != null ) && ( itemIsTableRow( dpi ));
	    }
	    return z;
    }
    
    public boolean itemIsTableRow( AbstractDrawItem itm ){
        return (( itm != null ) && ( itm instanceof MVDrawItemTableRow ));
    }
    
    public boolean itemFirstInPage( int idx ){
	    boolean z = false;
	    // Out-of-range indices yield false.
	    if(( idx >= 0 ) && ( idx < size() )) {
		    AbstractDrawItem dpi = elementAt( idx );
		    z = ( dpi != null ) && ( dpi.isFirstInPage() );
	    }
	    return z;
    }
    
    
    /**
     * First scans from start for an item containing yPos. If none does, it skips null items from
     * start. If the first non-null item begins below yPos, it chooses by distance between that
     * item and the next, preferring the later one on a tie; otherwise it returns -1. Example:
     * items begin at 100 and 140 and yPos is 130, so diff1 is 30 and diff2 is 10, and start+1 is
     * returned.
     */
    public int getBlockIdxByY(int yPos, int start){
    	int sz = size();
    	
    	for (int i=start; i < sz; i++){
    		AbstractDrawItem dpi = elementAt(i);
    		if (dpi != null)
    			if (dpi.pointOnItem(yPos))
    				return i;
    	}
    	
    	// This also covers a start at or past the end, where objectAt yields null and -1 is
    	// returned.
    	while (elementAt(start) == null) {
	    	if (start < (sz-1))
	    		start++;
	    	else 
	    		return -1;
    	}

    	if (elementAt(start).getYFrom() > yPos){
    		// The choice is made only when at least two items follow start; with fewer, start
    		// itself is returned.
    		if (start < (sz - 2)) { // get nearest span	
    			AbstractDrawItem dpiStart1 = elementAt(start+1);
    			int diff1 = Math.abs(elementAt(start).getYFrom() - yPos);
        		// A null next item counts as beginning at 0.
        		int diff2 = Math.abs((dpiStart1 == null ? 0 : dpiStart1.getYFrom()) - yPos);

        		if (diff1 - diff2 >= 0)
        			start++;
        		return start;
		    } else 
		    	return start;
    	} else
    		return -1;
    }
    
    
    public int getTotalHeight(){
		totalHeight = 0;
	    int sz = size();
	    for (int i=0; i<sz; i++ ){
	        AbstractDrawItem dpi = elementAt(i);
	        
	        if (dpi != null)
	            increaseTotalHeight(dpi.getHeightNoCreate());		        	
	    }
	    
    	return totalHeight;
    }
    
    
    /**
     * Without fit-in-width every item gets the view's available width; with it, each item's width
     * comes from its own PageMetrics at the new zoom.
     */
    public void zoom(float zoomvalue, boolean fitInWidth, IDrawItemsManager manager){
		for (int i=0; i<this.size(); i++){
		    AbstractDrawItem item = this.elementAt(i);
		    
		    if (item != null){
		    	int cxToFit;
		    	
	    		if (!fitInWidth){
	    			cxToFit = uiViewInterface.getAvailableWidth();
	    		}else{
	    			PageMetrics pm = new PageMetrics(item, zoomvalue);
	    			cxToFit = pm.getDrawWidth();
	    		}
	    		
	    	    item.zoom(zoomvalue, cxToFit, fitInWidth, manager);	
		    }
		}
    }
    
    
	public void increaseTotalHeight(int value){
		totalHeight += value;	
	}

	
    /**
     * Besides flushing, each loaded item also has 0, 0 passed to setYPositions.
     */
    public void flushBitmaps(){
	    int sz = size();
	    for (int i = 0; i < sz; i++){
	    	AbstractDrawItem p = elementAt(i);
		    if (p != null) {
		    	p.flushItem();
		    	p.setYPositions(0, 0);
		    }
	    }
    }
    
    /**
     * -1, the not-found result of getBlockIdxByY, is ignored.
     */
    public void shiftTable(int blockIdx, int shift) {
    	if (blockIdx!=-1) {
    		shiftGivenTable(blockIdx, shift);
    	}
    }
    
    /**
     * Adds shift to the item at blockIdx, then copies the shift read back from it to the adjacent
     * run of table rows on both sides, stopping at the first non-row or null item. Example: with
     * rows at indices 3 to 6 and blockIdx 5, indices 3, 4 and 6 receive item 5's shift.
     */
    public void shiftGivenTable(int blockIdx, int shift) {
	    
    	AbstractDrawItem itm = elementAt( blockIdx );
        // blockIdx must name an existing item; elementAt gives null otherwise.
        itm.addShift(shift);
        
        int tableShift = itm.getShift();

        //first part
		for (int idxFrom = blockIdx - 1; idxFrom >=0; idxFrom--) {
			if (itemIsTableRow(elementAt(idxFrom))) {
				elementAt(idxFrom).setShift(tableShift);	
			} else
				break;
		} 
			
		
		//second part
		for (int idxTo = blockIdx + 1, sz = size(); idxTo < sz; idxTo++) {
			if (itemIsTableRow(elementAt(idxTo))) {
				elementAt(idxTo).setShift(tableShift);
			} else
				break;
		}
    }
    

    /**
     * Returns -1 when the holder is empty or the last item cannot be loaded.
     */
    public int getLastBlockYPos(){
	    int sz = size();
	    if (sz > 0){
		    AbstractDrawItem dpi = elementAt(sz-1);
		    if (dpi != null)
		        return dpi.getYTo();
	    }
    	
   	    return -1;
    }    

    /**
     * addElement computes the item's height and reports its new index to the manager.
     */
    public synchronized void addSpan(MVDrawItemBase _span, int width, IDrawItemsManager manager) {
		addElement(_span, width, manager);
	}

	public void free() {		
		super.freeMemory();
	}

    

	/**
	 * Each load sets the holder, view and index on the returned item before it is handed out; any
	 * exception yields null.
	 */
	public synchronized AbstractDrawItem elementAt( int idx ) {
	    AbstractDrawItem drawBlock = null;
	    try {
	        drawBlock = (AbstractDrawItem)objectAt( idx );
	        if( drawBlock != null ) {
	            drawBlock.setUIDrawHolderInterface(this);
	            drawBlock.setUIViewInterface(this.uiViewInterface);
				drawBlock.setIndex( idx );
	        }
	    } catch( Exception e ){
	        Log.error( "elementAt:", e );
	        drawBlock = null;
	    }
	    return drawBlock;
	}

	    
	/**
	 * No range check here: a paragraph index that was never added throws.
	 */
	public synchronized java.util.Vector<Integer> elementsByParagraph( int idx ){
		return (Vector<Integer>)idxParagraphs.elementAt( idx );
	}

	    
	/**
	 * Pads with empty lists until paragraphIdx exists. For example, with 2 lists and paragraphIdx
	 * 4, lists 2, 3 and 4 are added and itmIdx goes into list 4. Negative arguments are ignored
	 * and duplicates are kept.
	 */
	public void addElementIdxForParagraph( int paragraphIdx, int itmIdx ){
	    if( ( paragraphIdx >= 0 ) && ( itmIdx >= 0 ) ) {
	
	        while( idxParagraphs.size() <= paragraphIdx ){
	            idxParagraphs.add( new Vector() );
	        }
	        idxParagraphs.elementAt( paragraphIdx ).add( Integer.valueOf( itmIdx ) );
	    }
	    
	}
	
	    
	/**
	 * Later paragraphs move down by one position, but the item indices stored in their lists stay
	 * unchanged.
	 */
	public void removeParagraph( int paragraphIdx ){
	    if(( idxParagraphs.size() > paragraphIdx ) && ( paragraphIdx >= 0 )) {
	        idxParagraphs.remove( paragraphIdx );
	    }
	}
	
	    
	/**
	 * Removes only the first matching item index, compared by Integer equality.
	 */
	public void removeElementParagraph( int paragraphIdx, int itmIdx ) {
	    if(( idxParagraphs.size() > paragraphIdx ) && ( paragraphIdx >= 0 )){
	        idxParagraphs.elementAt( paragraphIdx ).removeElement( Integer.valueOf( itmIdx ));
	    }
	}
	
	
    /**
     * Items that are not MVDrawItemBase are ignored.
     */
    public void updateElementAt(AbstractDrawItem itm, int idx)
    {
        if( itm instanceof MVDrawItemBase )
            super.updateElementAt( (MVDrawItemBase)itm, idx );
    }
	
}
