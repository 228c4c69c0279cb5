/*
 * Extends the page control with the text editor by owning an MVEditorManager and passing editing
 * events to it. When a document loads, the editor is placed on the first block that is not a table
 * row span. Touches hide the editor, which saves pending edits. The keyboard methods track
 * softKeyboardShown while asking the input method service to show or hide the keyboard for the
 * editor's window.
 */
package com.qo.android.quickword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qo.android.text.QOEditTextWidget;
import com.qo.logger.Log;

public class PageControlExtended extends PageControl {
	
    /**
     * Null until setupControls runs; most methods here use it without a null check.
     */
    private MVEditorManager   m_EditorManager = null;

    public PageControlExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDocumentLoaded(boolean _on) {
    	super.setDocumentLoaded(_on);
        // Only the first block that is not a table row span gets the editor. If every block is
        // one, the editor is not placed.
        for (int i = 0; i < drawArray.size(); i++) {
            AbstractDrawItem itm = drawArray.elementAt(i);
            if ( !itm.isTableRowSpan() ) {
            	m_EditorManager.setEditorByItem(i, mScrollY, -1,-1, getAvailableScreenHeight());
            	break;
            }
        }
    }

    @Override
    public void setupControls(Quickword v) {
        // The manager is created before the base setup, so it is already set when the base setup
        // runs.
        m_EditorManager = new MVEditorManager(v, this);
    	super.setupControls(v);
    }
    
    @Override
    public QOEditTextWidget getEditor() {
    	return m_EditorManager.getEditor(); 
    }

    @Override
    public MVEditorManager getEditorManager() {
        return m_EditorManager;
    }
    
    //define selected editor entry
    protected void setEditorByItem(int blockIdx) {
        AbstractDrawItem itm = drawArray.elementAt(blockIdx);
        if (itm == null || itm.getBitmap() == null) return;
        
        int drawFromX = itm.getXFrom();

        m_EditorManager.setEditorByItem(blockIdx, mScrollY, 
        					(lastTouchPosX == -1? -1 : lastTouchPosX - drawFromX),
                            (lastTouchPosY == -1? -1 : lastTouchPosY - itm.getYFrom()),
                        	getAvailableScreenHeight()
                         );
        // The touch is cleared so that later repositioning does not reuse it.
        lastTouchPosX = -1;
        lastTouchPosY = -1;
        invalidate();
    }
    
    public void onActionMove(MotionEvent event) {
    	// Hiding the editor saves its edits before the base class handles the move.
    	m_EditorManager.setVisibility(View.INVISIBLE);
        super.onTouchMove(event);
    }
    
    public boolean onTouchEvent(MotionEvent event) {
    	m_EditorManager.setVisibility(View.INVISIBLE);
        return super.onTouchEvent(event);
    }

    public void saveEditorData() {
    	m_EditorManager.saveChanged();
    }

    protected void changeEditorMode() {
    	// The editor is hidden in page layout mode and shown otherwise.
    	m_EditorManager.setVisibility(pageLayoutMode ? View.INVISIBLE : View.VISIBLE);
    }
    

    /**
     * Refreshes the editor only when the given block is the one it is on.
     */
    protected void updateEditorContent(int i) {
        if (i == m_EditorManager.getEditorSpanIndex()) {
        	m_EditorManager.updateEditor();
        }
    }

    /**
     * 
     * @return the documentChanged
     */
    public boolean isDocumentChanged()
    {
        return m_EditorManager.isDocumentChanged();
    }

    /**
     * 
     * @param documentChanged the documentChanged to set
     */
    public void setDocumentChanged(boolean documentChanged)
    {
        m_EditorManager.setDocumentChanged(documentChanged);
    }

    /**
     * Does nothing in page layout mode. Otherwise it flips the tracked flag and toggles the
     * keyboard for the editor's window.
     */
    public void toggleKeyboard() {
        if (!pageLayoutMode) {
            softKeyboardShown = !softKeyboardShown;
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(m_EditorManager.getWindowToken(), 0, 0);
        }
    }

    public void showKeyboard() {
    	try {
            // The flag is set before the service call, so it stays true even if that call throws
            // and the error is only logged.
            softKeyboardShown = true;
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(m_EditorManager.getEditor(), InputMethodManager.SHOW_FORCED);
		} catch (Throwable t) {
			Log.error("Exception on hide keyboard", t);
		}
    }

    public void hideKeyboard() {
    	try {
            softKeyboardShown = false;
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_EditorManager.getWindowToken(), 0);
		} catch (Throwable t) {
			Log.error("Exception on hide keyboard", t);
		}
    }

}
