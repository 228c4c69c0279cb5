package com.qo.android.dialogs.menu;

import android.content.Context;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileObjectAdapter;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.sih.SummaryInformationHelper;
import com.qo.android.utils.sih.SummaryInformationHelperFactory;

import java.util.ArrayList;

/**
 * This class represents menu items for specific QO version and corresponding actions.
 * 
 */
public abstract class LongClickMenuType {

  /**
   * Performs the actions chosen from the menu.
   */
  private MenuItemAction menuItemAction;

  /**
   * Action text to experience rename
   */
  public String MENU_RENAME_ACTION;
  /**
   * Action text to view properties
   */
  public String MENU_PROPERTIES_ACTION;
  /**
   * Action text for deleting
   */
  public String MENU_DELETE_ACTION;
  /**
   * Action text for cutting
   */
  public String MENU_CUT_ACTION;
  /**
   * Action text for copying
   */
  public String MENU_COPY_ACTION;
  /**
   * Action text for paste
   */
  public String MENU_PASTE_ACTION;
  
  
  /**
   * Construct instance of {@link LongClickMenuType} depended on <b>context</b>,
   * <b>selectedFile</b> and <b>currentPath</b>.
   * 
   * @param context
   *          Context of {@link LongClickMenuDlg}.
   * @param selectedFile
   *          The file selected from {@link FileObjectAdapter}.
   * @param currentPath
   *          Current directory of {@link FileObjectAdapter}.
   */
  protected LongClickMenuType(final Context context, final FileObject selectedFile,final String currentPath) {

    // Labels whose feature is off stay null. equals(null) is false, so processMenuClick never
    // matches them.
    if (FeatureHelper.hasRenameAndDeleteLongClickMenu()) {
      MENU_RENAME_ACTION = context.getString(ResourceHelper.getStringId("menu_dlg_rename"));
      MENU_PROPERTIES_ACTION = context.getString(ResourceHelper.getStringId("menu_dlg_properties"));
      MENU_DELETE_ACTION = context.getString(ResourceHelper.getStringId("menu_dlg_delete"));
    }
    if (FeatureHelper.hasCutCopyPaste()) {
      MENU_CUT_ACTION = context.getString(ResourceHelper.getStringId("menu_dlg_cut"));
      MENU_COPY_ACTION = context.getString(ResourceHelper.getStringId("menu_dlg_copy"));
      MENU_PASTE_ACTION = context.getString(ResourceHelper.getStringId("menu_dlg_paste"));
    }
    
    
    // Inside an archive (the path contains ".zip" but does not end with it), Cut, Rename and
    // Delete are cleared and Copy is kept. For example, "/sdcard/a.zip/b.doc".
    if(selectedFile.getPath().endsWith(".zip") || !selectedFile.getPath().contains(".zip")){
      
    } else {
      MENU_CUT_ACTION = null;
      MENU_RENAME_ACTION = null;
      MENU_DELETE_ACTION = null;
    }
    
    // In recents only the Properties label survives.
    if(FileSystemUtil.isInRecents(currentPath)){
      MENU_CUT_ACTION = null;
      MENU_COPY_ACTION = null;
      MENU_PASTE_ACTION = null;
      MENU_RENAME_ACTION = null;
      MENU_DELETE_ACTION = null;
    }
    
    // Each menu type gets its own action object bound to the dialog's context.
    menuItemAction = new MenuItemAction(context);
  }

  /**
   * Returns array of menu item names that will show in long click menu dlg. Depended on
   * <b>selectedFile</b>.
   * 
   * @param selectedFile
   *          {@link FileObject} that was selected
   * @return Array of menu items
   */
  public abstract String[] getMenuItems(FileObject selectedFile);

  /**
   * Returns array of menu item names that will show in long click menu dlg. Depended on
   * <b>selectedFile</b>.
   * 
   * @param selectedFile
   *          {@link FileObject} that was selected
   * @param inRecents
   *          in case directory is in recents
   * @return Array of menu items
   */
  public abstract String[] getMenuItems(FileObject selectedFile, final boolean inRecents);

  /**
   * Processes menu item click. Moves function to {@link MenuItemAction}
   * 
   * @param clickedAction
   *          String. Clicked menu item name.
   * @param selectedFile
   *          {@link FileObject} that was selected
   * @param fileObjectAdapter
   *          An adapter was used to create selected file
   */
  public void processMenuClick(final String clickedAction, final FileObject selectedFile, final FileObjectAdapter fileObjectAdapter,
      final Clipboard clipboard, final Context context) {

    // Dispatch compares label text, so branch order decides the result if two labels share a text.
    // Paste has no branch and reaches the exception.
    if (clickedAction.equals(MENU_RENAME_ACTION)) {
      menuItemAction.processRename(selectedFile, fileObjectAdapter, clipboard);
    } else if (clickedAction.equals(MENU_DELETE_ACTION)) {
      ArrayList<FileObject> files = new ArrayList<FileObject>();
      files.add(selectedFile);
      menuItemAction.processDelete(files, fileObjectAdapter, clipboard);
    } else if (clickedAction.equals(MENU_PROPERTIES_ACTION)) {
      SummaryInformationHelper summaryInformationHelper = SummaryInformationHelperFactory.createSummaryInformationHelper(selectedFile);
      menuItemAction.processProperties(selectedFile, summaryInformationHelper, selectedFile.size(), selectedFile.getName());
    } else if (clickedAction.equals(MENU_CUT_ACTION)) {
      // The clipboard is cleared first, so it holds only this file afterwards.
      clipboard.clearClipboard();
      // 2 = cut
      menuItemAction.processCopyCut(2, selectedFile, clipboard);
    } else if (clickedAction.equals(MENU_COPY_ACTION)) {
      clipboard.clearClipboard();
      // 1 = copy
      menuItemAction.processCopyCut(1, selectedFile, clipboard);
    } else {
      // Thrown out of the dialog's click listener for any label without a branch, including a null
      // one.
      throw new IllegalArgumentException("Unsupported clickedAction " + clickedAction + " for " + getClass().getName());
    }
  }
}
