/*
 * Receives rendering updates through pdfUpdate and queues each as a message, with the update kind
 * in arg1 and a page number or extra value in arg2. handleMessage then dispatches on that kind,
 * changing the shared RenderState and driving the RenderView, its find manager and the hosting
 * activity. The view's context is cast to RenderScreen, so the view must belong to one. After
 * close, queued updates are dropped, new ones are not queued, and cancellation reads as false.
 */
package com.qo.android.am.pdflib.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.qo.android.am.pdflib.render.PDFObserver;
import com.qo.android.am.pdflib.render.RenderContext;
import com.qo.android.am.pdflib.render.XYPoint;
import com.qo.android.base.ResourceHelper;

import java.util.Vector;

public class PDFHandler extends Handler implements PDFObserver {

    /**
     * Both references are cleared by close, after which every entry point treats the handler as
     * detached.
     */
    private RenderView rv;

    private RenderState rs;

    private final static int MSG_WHAT = 1;

    public PDFHandler(RenderView rv, RenderState rs)
    {
        this.rv = rv;
        this.rs = rs;
    }

    /**
     * Queued updates are removed before the references are cleared. A message queued after this
     * is ignored by handleMessage.
     */
    public void close()
    {
    	removeMessages(MSG_WHAT);
    	   	
    	rs = null;    	
        rv = null;
    }

    @Override
    public void handleMessage(Message msg)
    {
    	// arg1 selects the update kind; arg2 is a page number for most kinds but carries other
    	// values for some, such as a message id or a progress amount.
    	int msgType = msg.arg1;            
        int pageNum = msg.arg2;  
        
        // An update posted while close was running is ignored.
        if (rv == null || rs == null)
            return;

        Activity activity = (Activity)rv.getContext();
        
        boolean usingIndeterminateProgress = ((RenderScreen)activity).isIndeterminateProgressEnabled();	
        
        // Page-specific updates are only handled for the current page
        if (((msgType != 10) &&
        	 (msgType != 15) &&
        	 (msgType != 7) &&
        	 (msgType != 9) &&
        	 (msgType != 12)) ||
        	(pageNum == rs.pageNum))
        {
			try
			{
				if (msgType == 1)
				{
					// Document error; arg2 carries the message id
					rs.docError = true;
				    
					activity.setProgressBarVisibility(false);
					if (usingIndeterminateProgress)
						activity.setProgressBarIndeterminateVisibility(false);
									   		                                   
					Utils.showAlertDlg(rv.getContext(), pageNum, true);
					rv.invalidate();
				}
				else if (msgType == 4)
				{						
					Utils.showPasswordDlg(rv.getContext(), rv);
				}
				else if (msgType == 5)
				{                					
					activity.setProgressBarVisibility(false);
					if (usingIndeterminateProgress)
						activity.setProgressBarIndeterminateVisibility(false);
								
					Utils.showAlertDlg(rv.getContext(), ResourceHelper.getStringId("cer_err_loading_page"), false);
					rv.invalidate();					
				}
				else if (msgType == 14)
				{                					
					activity.setProgressBarVisibility(false);
					if (usingIndeterminateProgress)
						activity.setProgressBarIndeterminateVisibility(false);
								
					Utils.showAlertDlg(rv.getContext(), ResourceHelper.getStringId("cer_err_out_of_memory"), false);
					rv.invalidate();					
				}
				else if (msgType == 2) 
				{
					// The indeterminate spinner is turned on only when arg2 is 0.
					if (pageNum == 0)
					{						
						if (usingIndeterminateProgress)
							activity.setProgressBarIndeterminateVisibility(true);
					}
				}
				else if (msgType == 6)
				{	
					// Set the PDF file progress bar level							
					activity.setProgress(pageNum * 100);

					// A redraw from the current scroll position happens only outside read mode,
					// outside find mode, and when no render is already running.
					if (!rs.readMode)
					{																	   					
						if (!rv.getFindManager().inFindMode())
						{
							if (!rs.rc.isRendering())
							{
					   			rs.rc.reset(false);
					   			rs.rc.drawPages(null, rs.scroll, null);		
							}
						}				
					} 
				}
				else if (msgType == 9)
				{									
					rs.pageOptimized = true;
				}
				else if (msgType == 3)
				{
					// Document loaded: restore the last view state if known
		   			RecentDocuments.RecentDocumentInfo info = null;
		   			
		   			if (RecentDocuments.isSupported(rv.getContext()))
		   			{
		   				info = RecentDocuments.find(rv.getContext(), rs.pathName);

			   			if (info != null)
			   			{
			   				// A saved page beyond the document's page count discards the saved
			   				// state entirely, rotation included.
			   				if (info.pageNum > rs.getNumPages())
			   					info = null;				   					
			   				else
			   					rs.rotation = info.rotation;
			   			}
		   			}
		   											
					// The render context is built after the saved rotation is applied and before
					// docLoaded is set, because the branches gated on docLoaded call rs.rc.
					rs.rc = new RenderContext(this, 
							rs.pdfRender, 
							rv.getWidth(), 
							rv.getHeight(), 
							rv.getScrollbarWH(), 
							rs.rotation, 
							rs.continuousMode);
					
					rs.docLoaded = true;
					
					XYPoint offset;
					boolean readingMode;
					int gotoPageNum;
					   					   					   				
					// In read mode the saved level and offset are stored on rs for the first
					// recalculation, and gotoPage gets no offset; otherwise the offset goes to
					// gotoPage directly. With no saved state the document opens on page 1 in
					// reading mode.
					if (info != null)
					{
						gotoPageNum = info.pageNum;
	
						if (info.readMode)
						{									
							readingMode = true;
							offset = null;
													
							rs.readMode = true;							
							rs.readingLevel = info.viewLevel;
							rs.readingOffsetPt = new XYPoint(info.xScroll, info.yScroll);
						}
						else
						{
							offset = new XYPoint(info.xScroll, info.yScroll);
							readingMode = false;						   
							rs.readMode = false;
							
							// A saved view level of 1 is replaced by the fit-width zoom computed
							// for the current view size.
							if (info.viewLevel == 1)
								rs.zoomLevel = rs.rc.calcFitWidthZoomLevel();
							else
								rs.zoomLevel = info.viewLevel;		 							
						}																										
					}
					else
					{
						offset = null;
						readingMode = true; 
						gotoPageNum = 1;
					}
					
					rv.gotoPage(gotoPageNum, offset, readingMode, false);										
				}
				else if (rs.docLoaded)
				{								
					if (msgType == 10)
					{
                        rs.pageBlocked = true;

                        // Outside read mode only link areas are recalculated; in read mode the
                        // view is recalculated with the saved level and offset, and the pages are
                        // redrawn after a full reset.
                        if (!rs.readMode) {
                            rv.calcLinks();
                        } else {
                            rv.calcView(
                                    true,
                                    rs.readingLevel,
                                    rs.readingOffsetPt,
                                    null
                            );
                            rs.readingOffsetPt = null;  // The offset is only applied on the initial re-calculation

                            rs.rc.reset(true);
                            rs.rc.drawPages(null, rs.scroll, rv.getPageMsg());
                        }
					}
					else if (msgType == 15)
					{                								
						activity.setProgress(10000);
						
						if (usingIndeterminateProgress)
							activity.setProgressBarIndeterminateVisibility(false);					

						boolean isBlank = true;

						Vector<?> objs = rs.pdfRender.getObjs(rs.pageNum);

						int objSize = (objs == null) ? 0 : objs.size();
						
						// The page counts as blank when the renderer reports it blank or a type-9
						// update marked it optimized; a redraw follows then, or when the page now
						// has more objects than the last draw used.
						if (rs.pdfRender.isPageBlank(rs.pageNum) || rs.pageOptimized)
							isBlank = true;
						else
							isBlank = false;

						if (isBlank || (objSize > rs.rc.getLastNumObjs()))
						{
	                        rs.rc.reset(isBlank);
	                        rs.rc.drawPages(null, rs.scroll, rv.getPageMsg());
						}
						
				    	FindManager findManager = rv.getFindManager();
				    					   
				    	// A search running on another page continues in its recorded direction:
				    	// direction 1 calls findNext, 2 calls findPrev, and other values do
				    	// nothing.
				    	if (findManager.inFindMode() && (findManager.getCurPageNum() != rs.pageNum))
				    	{
				    		String text = findManager.getCurText();
				    		
				    		if (text != null)
				    		{
				    			if (findManager.getFindDir() == 1)
				    				findManager.findNext(text);
				    			else if (findManager.getFindDir() == 2)
				    				findManager.findPrev(text);
				    		}
				    	}
					}
					else if (msgType == 12)
					{
						rv.invalidate();
					}
					else if (msgType == 16)
					{
						// Redraw the page if it is still visible
						
						if (rs.rc.isPageVisible(pageNum))
						{
                            rs.rc.reset(true);
							rv.postInvalidate();
						}
					}
				}
			}
			catch (OutOfMemoryError e)
			{
				rs.docError = true;
			    
				activity.setProgress(10000);
							   		                                   					
				Utils.showAlertDlg(rv.getContext(), ResourceHelper.getStringId("cer_err_out_of_memory"), false);
				rv.invalidate();
			}
        }
    }

    @Override
    public boolean pdfCancelled()
    {
		// Reports cancellation from the shared state; after close it reports false.
		return (rs != null) ? rs.docCancelled : false;
    }

    @Override
    public void pdfUpdate(int update, int pageNum)
    {
        // Updates go through this Handler's queue, so handleMessage runs them on its looper
        // thread; after close nothing is queued.
        if (rv != null)
        {
            Message msg = new Message();

            msg.what = MSG_WHAT;
            msg.arg1 = update;
            msg.arg2 = pageNum;

            sendMessage(msg);
        }
   }

}
