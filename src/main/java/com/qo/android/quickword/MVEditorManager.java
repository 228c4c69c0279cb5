/*
 * Places one on-screen text editor over a single text block of the page's draw array and carries
 * its edits into both the draw items and the Word document model. The editor follows one block,
 * whose position in the draw array is also used as the paragraph's index in the model. Text
 * changes are written to the draw item on the calling thread. Model saves and inserts run on
 * background threads chained through saveParagraphThread: each new thread records the one started
 * before it and joins it first, so they apply in the order they were started. Enter splits or
 * inserts blocks, and Backspace at the start of a block merges it into the one before.
 */
package com.qo.android.quickword;

import android.graphics.Paint;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickwordx.MVDocxDrawHolder;
import com.qo.android.text.QOEditTextWidget;
import com.qo.android.text.TextEditorReplaceParams;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.QOSerializableStringBuilder;
import com.qo.android.utils.QOSpannableStringBuilder;
import com.qo.logger.Log;

import java.io.IOException;

import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IParagraphProperties;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XParagraphProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class MVEditorManager implements UIEditorInterface, UICreateBmpInterface {
	
	private float m_zoomScale = 1.0f;
    private QOEditTextWidget 	m_Editor;
    private Quickword    		uiViewInterface;
    private PageControl 		m_pageControl;

    private TextEditorReplaceParams	m_params;
    /**
     * Index of the draw item under the editor; -1 until a block is first chosen.
     */
    private int 					m_editorSpanIndex = -1;
    /**
     * Most recently started model-writing thread; each new thread reads this during construction
     * to find the one it must wait for.
     */
    private Thread 					saveParagraphThread;
    /**
     * Set by edits and by Enter and Backspace, cleared only through setDocumentChanged.
     */
    private boolean 				documentChanged;

    public MVEditorManager(Quickword context, PageControl pageControl) {
        uiViewInterface = context;
        m_pageControl	= pageControl;

		if ( (m_Editor=(QOEditTextWidget)context.findViewById(ResourceHelper.getViewId("editor"))) != null ) {
			m_Editor.setUIInterface(this);
			m_Editor.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			m_Editor.setLineSpacing(1.0f, 1.0f);
			m_Editor.setLineSpacing(1.0f, 1.0f);
		}
		
        if (!FeatureHelper.hasWordEditingFunctionality()) {
            hideEditor();
        }

    }

    public void hideEditor() {
        if (m_Editor != null) {
            m_Editor.setVisibility(View.INVISIBLE);
        }
    }

    public void showEditor() {
        if (m_Editor != null) {
            m_Editor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repositions the editor when its block's width no longer matches the width stored in the
     * params, for example 600 stored and 640 now. A width of -1 is skipped. If no params are set
     * yet, the resulting exception is only logged.
     */
    public void updateEditor() {
        try {
        	int itmW = m_pageControl.getDrawArray().elementAt(m_editorSpanIndex).getWidth();
        	if ( itmW != -1 && itmW != m_params.editorW ) {
        		setEditorByItem(m_editorSpanIndex, m_params.editorY, m_params.touchX, m_params.touchY, uiViewInterface.getAvailableHeight());
        	}
		} catch (Exception e) {
			Log.debug("failed to updated editor: " + e);
		}
    }

    public void setEditor(TextEditorReplaceParams params) {
    	// The params are stored before the null checks, so getParams and the later Y updates see
    	// them even when nothing is shown.
    	m_params = params;
    	
        if (m_Editor == null || params.editorSb == null) return;
        m_Editor.setPosition(params.editorX, params.editorY, params.editorW, params.editorH);
        m_Editor.setText(params.editorSb, params.touchX, params.touchY);
    }
    
    public TextEditorReplaceParams getParams() {
        return m_params;
    }
    
	public IBinder getWindowToken() {
		return m_Editor.getWindowToken();
	}

	
    /**
     * Moves the editor to the next block that holds text, skipping table row spans and items
     * without a builder. Pending changes are saved and the handler message is sent before the
     * search, even when the search finds nothing.
     */
    public boolean onEditorMoveCursorDown() {
    	if ( m_pageControl.getDrawArray() == null ) return false;
        int sbCnt = m_pageControl.getDrawArray().size();
        if ( sbCnt == 0 ) return false;
        
       	if ( m_editorSpanIndex < sbCnt - 1 ) {
	        saveChanged();
    		Message m = new Message();
			m.what = 12;
			uiViewInterface.getHandler().sendMessage(m);

       		int prevIdx = m_editorSpanIndex;
       		for (++m_editorSpanIndex; m_editorSpanIndex < sbCnt; ++m_editorSpanIndex) {
       			AbstractDrawItem  di = m_pageControl.getDrawArray().elementAt(m_editorSpanIndex);
       			int itemYPosFrom = m_pageControl.getBlockY(m_editorSpanIndex, false);
       			int itemYPosTo = m_pageControl.getBlockY(m_editorSpanIndex, true);
       			if ( !di.isTableRowSpan() && di.getSb() != null ) {
       				// 45 pixels are kept clear at the bottom. With an available height of 800 and
       				// a block ending at 790, the limit is 755, so the view scrolls to m_params.Y +
       				// 35.
       				if ( itemYPosTo > uiViewInterface.getAvailableHeight() - 45 ) {
       					m_pageControl.doScrollAbsolute(m_params.Y + itemYPosTo - (uiViewInterface.getAvailableHeight() - 45), true);
       				}
       				m_params.Y = itemYPosFrom;
       				setEditorByItem(m_editorSpanIndex, m_params.Y, -1, -1, uiViewInterface.getAvailableHeight());
       				break;
       			}
       		}
       		// No text block was found after the old one, so the index goes back and the editor
       		// stays put.
       		if ( m_editorSpanIndex >= sbCnt ) {
       			m_editorSpanIndex = prevIdx;
       			return false;
       		}
       		return true;
       	}
       	return false;
    }

    /**
     * Mirror of onEditorMoveCursorDown going backwards. A block whose top is above the screen
     * (negative Y) makes the view scroll up by that amount.
     */
    public boolean onEditorMoveCursorUp() {
    	if ( m_pageControl.getDrawArray() == null ) return false;
		if ( m_editorSpanIndex > 0 ) {
	        saveChanged();
    		Message m = new Message();
			m.what = 12;
			uiViewInterface.getHandler().sendMessage(m);

			int prevIdx = m_editorSpanIndex;
			for ( --m_editorSpanIndex; m_editorSpanIndex >= 0; --m_editorSpanIndex) {
       			AbstractDrawItem  di = m_pageControl.getDrawArray().elementAt(m_editorSpanIndex);
       			int itemYPosFrom = m_pageControl.getBlockY(m_editorSpanIndex, false);
       			if ( !di.isTableRowSpan() && di.getSb() != null ) {
       				if ( itemYPosFrom < 0 ) {
       					m_pageControl.doScrollAbsolute(m_params.Y + itemYPosFrom, true);
       				}
       				m_params.Y = itemYPosFrom;
       				setEditorByItem(m_editorSpanIndex, m_params.Y, -1, -1, uiViewInterface.getAvailableHeight());
       				break;
       			}
       		}
       		if ( m_editorSpanIndex < 0 ) {
       			m_editorSpanIndex = prevIdx;
       			return false;
       		}
       		return true;
		}
       	return false;
    }

    /**
     * Copies the editor's text and spans into the current draw item and redraws. It does not touch
     * the model; updateParagraphState pairs it with the model save. Failures such as a bad index
     * are only logged.
     */
    public void onEditorDataChanged() {
    	documentChanged = true;
        SpannableStringBuilder sc = (SpannableStringBuilder)m_Editor.getText();
        // Restore spans on the QOSpannableStringBuilder 
        QOSpannableStringBuilder sb = new QOSpannableStringBuilder(sc.toString());
        sb.copyFromSsb(sc);
        QWUtils.extendParagraphSpans(sb);
        
        try {
	        AbstractDrawItem itm= m_pageControl.getDrawArray().elementAt(m_editorSpanIndex);
	        if (itm != null) {
	            itm.setSb(new QOSerializableStringBuilder(sb));
	            itm.flushItem();
	            m_pageControl.getDrawArray().updateElementAt(itm, m_editorSpanIndex);
	            m_pageControl.invalidate();
	        }
		} catch (Throwable t) {
			Log.error("Exception in onEditorDataChanged", t);
		}
    }

    /**
     * Builds new params from the block's X, its page Y, its bitmap width and its height, then
     * shows the editor only if the block overlaps the screen's visible range. A block with no
     * bitmap yet is skipped; notifyBmpCreated calls this again for the current index once a bitmap
     * exists. Hiding goes through setVisibility, which saves pending changes first.
     */
    public void setEditorByItem(int blockIdx, int mscrollY, int lastTouchPosX, int lastTouchPosY, int availableScreenHeight) {
        AbstractDrawItem itm = m_pageControl.getDrawArray().elementAt(blockIdx);
        if (itm == null || itm.getBitmap() == null) return;
        
        int xFrom = itm.getXFrom();
        int yFrom = m_pageControl.getBlockY(blockIdx,false);
        int blockHeight = m_pageControl.getBlockHeight(blockIdx);
        
        Log.error("xFrom="+xFrom+",yFrom="+yFrom+",blockHeight="+blockHeight);
        
        setEditor(new TextEditorReplaceParams(mscrollY, xFrom, yFrom, itm.getBitmap().getWidth(), blockHeight, lastTouchPosX, lastTouchPosY, itm.getSb()));
        m_editorSpanIndex = blockIdx;
        setVisibility( itm.getYTo()>=0 && itm.getYFrom()<availableScreenHeight ? View.VISIBLE : View.INVISIBLE);
    }
	
	public void notifyBmpCreated() {
		setEditorByItem(m_editorSpanIndex, m_params.Y, -1, -1, uiViewInterface.getAvailableHeight());
	}	

	/**
	 * Only a Backspace at cursor position 0 is handled here: the block is joined to the previous
	 * one, unless it is the first block or the previous one is a table row span. Every other case
	 * returns false.
	 */
	public boolean onEditorKeyBackspace() {
		documentChanged = true;
		MVDocxDrawHolder drawArray = m_pageControl.getDrawArray();
		
		if ( m_Editor.getCursorPos() == 0 ) {
			if ( m_editorSpanIndex == 0 ) return false;

			try {
				MVDrawItemBase prevDrawItem = (MVDrawItemBase)drawArray.elementAt(m_editorSpanIndex - 1);
				if ( prevDrawItem.isTableRowSpan() ) return false;

		        int prevItemLen = prevDrawItem.getSb().length();
        	
		        // sbNew is the previous item's own builder, so the append changes it in place.
		        // With "Hello" before and "World" here, the result is "HelloWorld" and the cursor
		        // lands at 5, the join point.
		        QOSerializableStringBuilder sbWas = prevDrawItem.getSb(); 
		        QOSerializableStringBuilder sbToAppend = drawArray.elementAt(m_editorSpanIndex).getSb();

		        QWUtils.RemoveParagraphSpans(sbToAppend);
		        QOSerializableStringBuilder sbNew = sbWas;
		        sbNew.append(sbToAppend);
		        
                QWUtils.extendParagraphSpans(sbNew);
        		prevDrawItem.setSb(sbNew);
                prevDrawItem.flushItem();
                // The draw item is removed before the index goes down, so the merged text is saved
                // at the previous index and the current paragraph is deleted from the model at the
                // old index.
                drawArray.removeElementAt(m_editorSpanIndex);
        		saveParagraph2Model(m_editorSpanIndex -1, new SpannableStringBuilder(sbNew));
        		removeParagraphFromModel(m_editorSpanIndex);
                --m_editorSpanIndex;
                m_Editor.setNextPositionInLine(prevItemLen);
                prevDrawItem.setUICreateBmpInterface(this);
                m_pageControl.invalidate();
                return true;
			} catch (Throwable t) {
				Log.error("Exception in onEditorKeyBackspace", t);
			}
		}
        return false;
	}

    /**
     * Handles Enter in three ways, and always returns true. The new paragraph reuses a clone of
     * the current paragraph's properties, along with its section shared id and indents.
     */
    public boolean onEditorKeyEnter() {
        documentChanged = true;
        m_Editor.setChanged(true);
        
    	AbstractDrawItem  currentDrawItem = m_pageControl.getDrawArray().elementAt(m_editorSpanIndex);
    	IParagraphProperties props = getParagraphProperties(m_editorSpanIndex);
    	
    	// At the first position, the empty block is inserted at the current index, so it comes
    	// before the current block. The editor index then points to the new empty block.
    	if (m_Editor.cursorOnFirstPosition()) {
    		// The empty paragraph holds a single space, which receives the spans taken from the
    		// start of the current text.
    		QOSerializableStringBuilder ssb = new QOSerializableStringBuilder(" "); //$NON-NLS-1$
    		QWUtils.applySpansToEmptySbFromStart(ssb, currentDrawItem.getSb());
    		
            final int sdSharedId = currentDrawItem.getSectionDescription().getSharedId();
        	addParagraph2DrawArray(createEmptyDrawItem(ssb, props, sdSharedId, currentDrawItem.getLeftIndent(), 
                    currentDrawItem.getRightIndent()));
    		addParagraph2ModelAt(m_editorSpanIndex, props, new SpannableStringBuilder(ssb));
    	} else 
        	if (m_Editor.cursorOnLastPosition()) {
        		QOSerializableStringBuilder ssb = new QOSerializableStringBuilder(" "); //$NON-NLS-1$
        		QWUtils.applySpansToEmptySbFromEnd(ssb, currentDrawItem.getSb());
                // At the last position, the index moves on first, so the empty block goes in after
                // the current one.
                ++m_editorSpanIndex;

                final int sdSharedId = currentDrawItem.getSectionDescription().getSharedId();
        		addParagraph2DrawArray(createEmptyDrawItem(ssb, props, sdSharedId,
                        currentDrawItem.getLeftIndent(), currentDrawItem.getRightIndent()));
        		addParagraph2ModelAt(m_editorSpanIndex, props, new SpannableStringBuilder(ssb));
        	} else 
            	{

        			// In the middle, the text is split at the cursor. For "abcdef" with the cursor
        			// at 2, "ab" stays in the current block and is saved to the model, and "cdef"
        			// becomes a new block at the next index.
        			int cursorPos = m_Editor.getCursorPos();
        			QOSerializableStringBuilder currentSb = currentDrawItem.getSb();
        			CharSequence firstPart  = currentSb.subSequence(0, cursorPos);
        			CharSequence restPart = currentSb.subSequence(cursorPos, currentSb.length());
        			
        			QOSerializableStringBuilder firstPartSb = new QOSerializableStringBuilder(firstPart);
        			firstPartSb.adjustSpanEnds();
        			currentDrawItem.setSb(firstPartSb);
         			currentDrawItem.flushItem();
        			saveParagraph2Model(m_editorSpanIndex,  new SpannableStringBuilder(firstPart));
        			
                    ++m_editorSpanIndex;
                    final int sdSharedId = currentDrawItem.getSectionDescription().getSharedId();
        			MVDrawItemBase newItem = createDrawItem(restPart, props, sdSharedId, 
                            currentDrawItem.getLeftIndent(), currentDrawItem.getRightIndent());
                    newItem.xFrom = currentDrawItem.getXFrom();
        			newItem.setUICreateBmpInterface(this);
                    m_pageControl.invalidate();
                    addParagraph2DrawArray(newItem);
                    addParagraph2ModelAt(m_editorSpanIndex, props, new SpannableStringBuilder(restPart));
                }
        return true;
    }

	/**
	 * Makes a draw item for an inserted empty paragraph and flags it as empty. Its background
	 * color comes from the given properties.
	 */
	private MVDrawItemBase	createEmptyDrawItem(QOSerializableStringBuilder ssb, IParagraphProperties props, 
            final int sdSharedId, int leftIndent, int rightIndent) {
		MVDrawItemBase restDrawItem = new MVDrawItemSb(ssb, sdSharedId, uiViewInterface, 
                leftIndent, rightIndent, -1, props.getBackColor());
		restDrawItem.setEmpty(true);
		return restDrawItem;
	}

	
	/**
	 * Copies the text after the cursor into a new builder and adjusts its span ends and flags
	 * before wrapping it in a draw item.
	 */
	private MVDrawItemBase createDrawItem(CharSequence restPart, IParagraphProperties props, 
                                          final int sdSharedId, int leftIndent, int rightIndent) {
		QOSerializableStringBuilder restPartSb = new QOSerializableStringBuilder(restPart);
		restPartSb.adjustSpanEnds();
		QWUtils.replaceParagraphSpanClearBefore(restPartSb);
		QWUtils.replaceAllSpanFlags(restPartSb);
		return new MVDrawItemSb(restPartSb, sdSharedId, uiViewInterface, leftIndent, rightIndent, -1, props.getBackColor());
	}
		
	/**
	 * Inserts at m_editorSpanIndex, so callers must set the index to the target position first. It
	 * also puts the editor's cursor at offset 0 of the line.
	 */
	private void addParagraph2DrawArray(MVDrawItemBase itm) {
		m_pageControl.getDrawArray().insertElementAt(itm, 
				m_editorSpanIndex, m_pageControl.getItemWidth(itm),
				m_pageControl.getDrawItemManager());
		m_Editor.setNextPositionInLine(0);
		m_pageControl.invalidate();
	}
	
	public float getCurrentZoom() {
		return m_zoomScale;
	}
	
	/**
	 * Pending changes are saved before the index changes, because saveChanged writes to whichever
	 * block m_editorSpanIndex names.
	 */
	public void	 setEditorSpanIndex(int ptr) {
		saveChanged();
		m_editorSpanIndex = ptr;
	}

	public int  getEditorSpanIndex() {
		return m_editorSpanIndex;
	}

	public QOEditTextWidget getEditor()	{
		return m_Editor;
	}
	
    public void zoom(float zoomScale) {
        m_zoomScale = zoomScale;
        m_Editor.zoom(zoomScale);
    }

	public void tryDraw() {}

    /**
     * Hiding the editor always saves pending edits first. Showing it saves nothing.
     */
    public void setVisibility(int visibility) {
        if (visibility == View.INVISIBLE) saveChanged();
        m_Editor.setVisibility(visibility);
    }
    
	public boolean isVisibile() {
		return m_Editor.getVisibility() == View.VISIBLE;
	}

	public void saveChanged() {
		if ( m_Editor.wasChanged() ) {			
			updateParagraphState();
		}
	}

	public void updateParagraphState() {
		// The draw item is updated first. The model save then writes the editor text, taken now,
		// on a separate thread.
		onEditorDataChanged();
		saveParagraph2Model(m_editorSpanIndex);
	}

	/**
	 * Returns a clone of the paragraph's properties rather than the object itself. If the lookup
	 * or the clone throws, it returns a new XParagraphProperties built with null.
	 */
	private IParagraphProperties getParagraphProperties(int paraIdx) {
		IParagraphProperties properties = null;
		try {
			properties = (IParagraphProperties) getParagraph(paraIdx).getProps().clone();
		}
		catch (Exception e) {
			// Create void paragraph properties
			properties = new XParagraphProperties(null);
		}
		return properties;
	}

	private IParagraph getParagraph(int paraIdx) throws IOException, ClassNotFoundException {
		return ((XWPFDocument)uiViewInterface.getAdapter().getDocument()).getObject(paraIdx).getAsParagraph();
	}

	/**
	 * Waits for the given thread to finish; null means there is nothing to wait for. If the wait
	 * is interrupted, the interrupt flag is set again and the method returns without waiting
	 * further.
	 */
	private static void awaitThread(Thread t) {
		if (t == null) return;
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	class SaveParagraphThread extends Thread {
		/**
		 * Field initializers run during construction, before the caller stores the new thread in
		 * saveParagraphThread, so this captures the thread started before it.
		 */
		private Thread prev = saveParagraphThread;
		
		private int paraIDX;
		private SpannableStringBuilder sb;
		
		public SaveParagraphThread(int paraIDX) {
			super();
			this.paraIDX = paraIDX;
			this.sb = null;
		}
		
		public SaveParagraphThread(int paraIDX, SpannableStringBuilder sb) {
			super();
			this.paraIDX = paraIDX;
			this.sb = sb;
		}
		
		@Override
		public void run() {
			awaitThread(prev);
			prev = null;
			// With no builder given, the editor text is read when the thread runs rather than when
			// it was created.
			if(sb == null)
				saveParagraph2ModelFromThread(paraIDX, new SpannableStringBuilder(m_Editor.getText()));
			else
				saveParagraph2ModelFromThread(paraIDX, this.sb);
		}
		
	}
	
	/**
	 * The editor text is copied on the caller's thread and the changed flag is cleared before the
	 * thread starts. A failed save sets the flag again.
	 */
	public void saveParagraph2Model(int paraIDX)
	{
		saveParagraphThread = new SaveParagraphThread(paraIDX, new SpannableStringBuilder(m_Editor.getText()));
		m_Editor.setChanged(false);
		saveParagraphThread.start();
	}
	
	/**
	 * Saves the given text rather than the editor's, and leaves the editor's changed flag alone.
	 */
	public void saveParagraph2Model(int paraIDX, SpannableStringBuilder sb)
	{
		saveParagraphThread = new SaveParagraphThread(paraIDX, sb);
		saveParagraphThread.start();
	}
	
	/**
	 * Synchronized, so model saves run one at a time. A failed save marks the editor as changed
	 * again.
	 */
	public synchronized void saveParagraph2ModelFromThread(int paraIDX, SpannableStringBuilder sb) {
		try {
			XParagraph p = createParagraphByIdx(paraIDX, sb);
			p.toCache(p.getSharedID());
		} catch (Throwable t) {
			m_Editor.setChanged(true);
			Log.error("Exception in saveParagraph", t);
		}
	}
	
	/**
	 * Writes the paragraph on the calling thread, with no chaining. The changed flag is cleared
	 * only when the write succeeds.
	 */
	public void saveParagraph2Model(XParagraph p) {
		try {
			p.toCache(p.getSharedID());
			m_Editor.setChanged(false);
		} catch (Throwable t) {
			Log.error("Exception in saveParagraph", t);
		}
	}
	
	/**
	 * Rebuilds the paragraph at the index from the given text. It keeps that paragraph's
	 * properties and shared ID, so toCache replaces the entry for the same paragraph.
	 */
	private XParagraph createParagraphByIdx(int paraIDX, SpannableStringBuilder sb) throws IOException, ClassNotFoundException {
		XWPFDocument doc = (XWPFDocument)uiViewInterface.getAdapter().getDocument();
		IParagraph tp = doc.getObject(paraIDX).getAsParagraph();
		final XParagraph p = new XParagraph(doc.getBlockHelper(), doc);
		p.setProps(tp.getProps());
		QWUtils.fillPararaphByCharSequence(p, sb);
		p.setSharedID(((XParagraph)tp).getSharedID());
		return p;
	}

	/**
	 * Moves every run of p2 onto the end of p1's run list and returns p1 itself.
	 */
	private XParagraph mergeParagraphs(XParagraph p1, XParagraph p2) {
		p1.getRuns().addAll(p2.getRuns());
		return p1;
	}
	
	/**
	 * Queued behind earlier model threads, so the insert happens after any save started before it.
	 */
	public void addParagraph2ModelAt(int paraIDX, IParagraphProperties props, SpannableStringBuilder sb) {
		try {
			saveParagraphThread = new AddParagraph2ModelThread(paraIDX, props, sb);
			saveParagraphThread.start();
		} catch (Throwable t) {
			Log.error("Exception in addParagraph", t);
		}
	}

	class AddParagraph2ModelThread extends Thread {		
		private int paraIDX;
		private IParagraphProperties props;
		private Thread prev = saveParagraphThread;
		private SpannableStringBuilder sb;

		public AddParagraph2ModelThread(int paraIDX, IParagraphProperties props, SpannableStringBuilder sb) {
			super();
			this.paraIDX = paraIDX;
			this.props = props;
			this.sb = sb;
		}
		
		@Override
		public void run()
		{
			awaitThread(prev);
			prev = null;
			// Holds the same monitor as saveParagraph2ModelFromThread, so an insert never overlaps
			// a save.
			synchronized (MVEditorManager.this) {
				final XWPFDocument doc = (XWPFDocument)uiViewInterface.getAdapter().getDocument();
				final XParagraph p = new XParagraph(doc.getBlockHelper(), doc);
				p.setProps(this.props);
				QWUtils.fillPararaphByCharSequence(p, this.sb);
				doc.insertIn(this.paraIDX, p);
			}
		}
	}

	/**
	 * Runs right away on the calling thread, not through the thread chain. Failures are only
	 * logged.
	 */
	public void removeParagraphFromModel(int paraIDX) {
		try {
			((XWPFDocument)uiViewInterface.getAdapter().getDocument()).delete(paraIDX);
		} catch (Throwable t) {
			Log.error("Exception in removeParagraph", t);
		}
	}


	/**
	 * @return the saveParagraphThread
	 */
	public Thread getSaveParagraphThread() {
		// Joining this thread normally waits for every earlier one too, since each thread joins
		// its predecessor before running.
		return saveParagraphThread;
	}

    /**
     * 
     * @return the documentChanged
     */
    public boolean isDocumentChanged()
    {
        return this.documentChanged;
    }

    /**
     * 
     * @param documentChanged the documentChanged to set
     */
    public void setDocumentChanged(boolean documentChanged)
    {
        this.documentChanged = documentChanged;
    }

}
