/*
 * Shows or toggles the on-screen keyboard and, when a keyboard is then visible, scrolls the page
 * so the cursor's line sits near the top of the view and re-places the text editor there. The
 * first call shows the keyboard and every later call toggles it, tracked by a per-instance flag.
 */
package com.qo.android.quickword.listeners;

import com.qo.android.quickword.PageControl;
import com.qo.android.text.QOStaticLayout;
import com.qo.android.text.TextEditorReplaceParams;
import com.qo.android.utils.FeatureHelper;

public class KeyboardListener {

    private boolean keyboardFirstTime = true;

    public void update(PageControl pageControl) {
        if (keyboardFirstTime) {
            pageControl.showKeyboard();
            keyboardFirstTime = false;
        } else {
            pageControl.toggleKeyboard();
        }
        
        if (pageControl.isSoftKeyboardShown() || pageControl.isHardwareKeyboardShow()) {
            int drawItemIndex = pageControl.getEditorManager().getEditorSpanIndex();
            TextEditorReplaceParams params = pageControl.getEditorManager().getParams();

            int sel = pageControl.getEditorManager().getEditor().getSelectionStart();
            
            int scrollPos = 0;
            
            // The scroll target is the bottom of the cursor's line minus 40: a line bottom of 300
            // gives 260, while 30 stays 30 because 40 is only subtracted from larger values; with
            // no static layout it stays 0.
            QOStaticLayout staticLayout = pageControl.getDrawArray().elementAt(drawItemIndex).getStaticLayout();
            if (staticLayout != null) {
                int cursorLine = staticLayout.getLineForOffset(sel);
                scrollPos = staticLayout.getLineBottom(cursorLine);
                if (scrollPos > 40) {
                    scrollPos -= 40;
                }
            }

            // Scrolling, the draw reset and editor placement happen without a redraw; the single
            // invalidate at the end repaints after all of them.
            pageControl.setScrollPosNoInvalidate(scrollPos);
            pageControl.resetDrawFrom(drawItemIndex);
            
            if (params != null) {
                // The editor's Y is the negated scroll position, so it moves up by exactly the
                // amount the page scrolled; the editor is only re-set and shown outside page
                // layout and when editing is available.
                params.editorY = -scrollPos;
             
                if(!pageControl.isPageLayout() && FeatureHelper.hasWordEditingFunctionality()) {
                    pageControl.getEditorManager().setEditor(params);
                    pageControl.getEditorManager().showEditor();
                }
                    
            }
            pageControl.invalidate();
        }
    }
}
