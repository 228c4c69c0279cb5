package com.qo.android.quickword.dialogs.menu;

import android.content.Context;
import android.net.Uri;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.SearchBar;
import com.qo.android.dialogs.menu.MenuItemAction;
import com.qo.android.filesystem.FileObject;
import com.qo.android.quickword.PageControl;
import com.qo.android.quickword.QOAdapter;
import com.qo.android.quickword.Quickword;
import com.qo.android.quickword.dialogs.QWFormatFontDlg;
import com.qo.android.quickword.dialogs.QWSaveAsDlg;
import com.qo.android.quickword.listeners.KeyboardListener;

import java.io.File;
import java.util.ArrayList;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class QWMenuItemAction extends MenuItemAction {

    private static final byte FORMAT_FONT_ITEM  = 0;
    private static final byte FORMAT_PARAGRAPH_ITEM = 1;
    
    /**
     * One listener per menu-action object, so its first-use flag (show once, then toggle) lasts as
     * long as this object does.
     */
    private KeyboardListener keyboardListener = new KeyboardListener();
    
    
    public QWMenuItemAction(Context context) {
        super(context);
    }
    
    public void processKeyboardMenu() {
    
    }
    
    public void processFormatMenu() {
        processFormatFontDialog();
    }
    
    private void processFormatFontDialog() {
        Quickword qw = (Quickword)context;
        // Nothing happens when the page control has no editor.
        if (qw.getPageControl().getEditor() != null) {
            ArrayList<String> fontNames = null;
            // Font list is only available for XML (docx) documents
            if (qw.getAdapter().getDocumentType() == 0) {
                // Document type 0 is the only case whose document is cast to XWPFDocument; for any
                // other type fontNames stays null and the dialog receives null.
                XWPFDocument doc = (XWPFDocument) qw.getAdapter().getDocument();
                fontNames = doc.getFontNames();
            }
            QWFormatFontDlg qwfd = new QWFormatFontDlg(qw, qw.getPageControl().getEditor(), qw.getPageControl().getEditor().getFontFormatSettings(), fontNames);
            qwfd.show();
        }
    }
    
    private void processParagraphFormatDialog(){
    }
    
    public void processSaveAsMenu(Uri uri) {
        if (uri.toString().startsWith("content://")) {
            processSaveAttach(uri);
        } else {
            QWSaveAsDlg sd = new QWSaveAsDlg(context, ((Quickword)context).getAdapter(), uri, ((Quickword)context).getAdapter().getDocumentType(), false);
            sd.show();
        }
    }
    
    public void processSave(FileObject so, Uri uri) {
        if (uri.toString().startsWith("content://")) {
            processSaveAttach(uri);
        } else {
            // Only an existing file that can't be written falls back to save-as; a file that does
            // not exist yet is saved directly to the URI path.
            if(!so.canWrite() && so.exists()){
                processSaveAsMenu(uri);
            } else {
                String path = uri.getPath();

                ((Quickword)context).getAdapter().onSave(context, path, ((Quickword)context).getAdapter().getDocumentType());
            }
        }
    }
    
    public void processSaveAttach(Uri uri) {
        // The content URI itself is not used as the target: the copy goes to the directory named
        // by this string resource, with the document title appended directly to that string, and
        // the dialog is opened with its last argument true, unlike the false used by
        // processSaveAsMenu.
        String path = context.getString(ResourceHelper.getStringId("sdcard_path_to_store"));
        
        File commonSaveDir = new File(path);
        commonSaveDir.mkdirs();
        
        QWSaveAsDlg sd = new QWSaveAsDlg(context, ((Quickword)context).getAdapter(), Uri.parse(path + ((Quickword)context).getStringTitle()), ((Quickword)context).getAdapter().getDocumentType(), true);
        sd.show();
        
    }
    
    public void processKeyboard(PageControl pageControl) {
        keyboardListener.update(pageControl);
    }

    public void processFitInWidth(PageControl pageControl) {
        pageControl.fitInWidth();
    }
    
    public boolean processNewSearchRequested(PageControl pageControl, String string, Quickword activity) {
        // Dropping the stored bar makes processSearchRequested see no bar, so a new bar is created
        // instead of the current one being dismissed; the stored bar is cleared even when no
        // document is loaded.
        activity.setSearchControl(null);
        return processSearchRequested(pageControl, string, activity);
    }

    public boolean processSearchRequested(PageControl pageControl, String string, Quickword activity) {
        SearchBar searchControl = activity.getSearchControl();

        // Toggles: with no bar or a hidden one, a new bar is built with the query and shown; a
        // showing bar is dismissed and the activity's reference set to null. Nothing changes until
        // the document is loaded, and the result is true either way.
        if (pageControl.isDocumentLoaded()) {
            if (searchControl == null || (searchControl != null && !searchControl.isShowing())) {
                searchControl = new SearchBar(activity, pageControl, string);
                searchControl.show();
            }else{
                searchControl.dismiss();
                searchControl = null;
            }
            activity.setSearchControl(searchControl);
        }
        
        return true;
    }
    
    public void processChangeLayout(PageControl pControl, QOAdapter docAdapter) {
        if (pControl.isDocumentLoaded()) {
            pControl.doChangeLayout();
        }
    }
}
