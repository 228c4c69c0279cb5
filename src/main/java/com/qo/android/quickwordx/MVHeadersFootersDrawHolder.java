/*
 * Holds header and footer content as stored lists of MVDrawItemSb, one list per index, using the
 * base holder's key-based storage. Every list read through elementAt has the holder and view set
 * on each of its items. flushBitmaps and zoom walk every item of every list.
 */
package com.qo.android.quickwordx;

import com.qo.android.quickword.IDrawItemsManager;
import com.qo.android.quickword.MVDrawItemSb;
import com.qo.android.quickword.UIViewInterface;
import com.qo.android.quickword.pagecontrol.PageMetrics;

import java.util.ArrayList;

import org.apache.poi.commonxml.processors.KeyGenerator;

public class MVHeadersFootersDrawHolder extends MVDrawHolderBase{
	UIViewInterface uiViewInterface;
	public MVHeadersFootersDrawHolder(KeyGenerator keyGenerator, UIViewInterface uiViewInterface){
		super(keyGenerator);
		this.uiViewInterface = uiViewInterface;
	}
	
	/**
	 * A null list, whether missing or failed to load, is returned as null without touching any
	 * items.
	 */
	public ArrayList<MVDrawItemSb> elementAt(int idx){
		ArrayList<MVDrawItemSb> drawblock = (ArrayList<MVDrawItemSb>)objectAt( idx );

		if (drawblock != null) 
			for (MVDrawItemSb sb : drawblock){
				sb.setUIDrawHolderInterface(this);	
				sb.setUIViewInterface(this.uiViewInterface);
			}
			
		return drawblock;		
		
	}
	
    public void flushBitmaps(){
		for (int i=0; i< size(); i++){
			ArrayList<MVDrawItemSb> p = this.elementAt(i);
	        if (p != null)
               for (MVDrawItemSb sb : p){
            	   sb.flushItem(); 
            }
		}
    }
    
   /**
    * Same width rule as the body holder: the view's available width, or the item's PageMetrics
    * draw width when fitting in width.
    */
   public void zoom(float zoomvalue, boolean fitInWidth, IDrawItemsManager manager){
    	for (int i=0; i<this.size(); i++){
    		ArrayList<MVDrawItemSb> p = elementAt(i);
            if (p!=null)
               for (MVDrawItemSb sb : p){
           		   int cxToFit;
           		
    	    		if (!fitInWidth){
    	    			cxToFit = uiViewInterface.getAvailableWidth();
    	    		}else{
    	    			PageMetrics pm = new PageMetrics(sb, zoomvalue);
    	    			cxToFit = pm.getDrawWidth();
    	    		}
    	    		sb.zoom(zoomvalue, cxToFit, fitInWidth, manager);
            }
    	}
    }

}
