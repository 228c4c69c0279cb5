package com.qo.android.dialogs.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qo.android.clipboard.Clipboard;
import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileObjectAdapter;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.utils.FeatureHelper;

/**
 * This class creates menu dialog for long click event. <br>
 * Depended on app version, item and current directry this class creates
 * corresponding menu dlg.
 * 
 */
public class LongClickMenuDlg {

  /**
   * Stays null when the menu type is invalid; show() checks for that.
   */
  private Dialog dialog;

  private LongClickMenuType longClickMenuType;

  /**
   * Creates an instance of {@link com.qo.android.dialogs.menu.LongClickMenuDlg}
   * 
   * @throws IllegalStateException
   *           if unknown version of QO was found
   */
  public LongClickMenuDlg(final FileObject selectedFile, final FileObjectAdapter fileObjectAdapter,
      final String currentPath, final Context context, final Clipboard clipboard) {
    // Create receptor for handling requests depended on version of QO
    longClickMenuType = createLongClickMenuType(selectedFile, context, currentPath);
    // No dialog is built for an HTC directory, whose menu is empty, or for an entry that is
    // neither a file nor a directory.
    if (isValidLongClickMenuType(longClickMenuType)) {
      createDialog(selectedFile, fileObjectAdapter, currentPath, context, clipboard);
    }
  }

  /**
   * Creates class implemented {@link com.qo.android.dialogs.menu.LongClickMenuType} depended on
   * QO version and target file.
   */
  private LongClickMenuType createLongClickMenuType(final FileObject selectedFile, final Context context, final String currentPath) {
    // Stays null when the selected entry is neither a file nor a directory.
    LongClickMenuType longClickMenuType = null;
    // The HTC check runs first, so when both features are present the HTC menu types are used.
    if (FeatureHelper.hasLongClickMenuByHTC()) {
      if (selectedFile.isFile()) {
        longClickMenuType = new HTCFileLongClickMenuType(context, selectedFile, currentPath);
      } else if (selectedFile.isDirectory()) {
        longClickMenuType = new HTCDirLongClickMenuType(context, selectedFile, currentPath);
      }
    } else if (FeatureHelper.hasLongClickMenu()) {
      if (selectedFile.isFile()) {
        longClickMenuType = new AMFileLongClickMenuType(context, selectedFile, currentPath);
      } else if (selectedFile.isDirectory()) {
        longClickMenuType = new AMDirLongClickMenuType(context, selectedFile, currentPath);
      }
    } else {
      // Thrown from the constructor, so callers get no instance on a build with neither long-click
      // feature.
      throw new IllegalStateException("Unsupported version of QO");
    }
    return longClickMenuType;
  }

  /**
   * Creates dialog for long click menu.
   */
  private void createDialog(final FileObject selectedFile, final FileObjectAdapter fileObjectAdapter, final String currentPath, final Context context,
      final Clipboard clipboard) {
    final String title = selectedFile.getName();
    // Computed once and captured by the listener, so the labels shown and the labels clicked use
    // the same flag.
    final boolean inRecents = FileSystemUtil.isInRecents(currentPath);
    dialog = new AlertDialog.Builder(context)
        .setTitle(title)
        .setItems(longClickMenuType.getMenuItems(selectedFile, inRecents), new DialogInterface.OnClickListener() {

          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            // Labels are fetched again and indexed by the clicked position, so getMenuItems must
            // return the same order for the same inputs as when the list was built.
            longClickMenuType.processMenuClick(longClickMenuType.getMenuItems(selectedFile, inRecents)[which], selectedFile, fileObjectAdapter, clipboard,
                context);
            // The outer field is named because the listener parameter 'dialog' shadows it.
            LongClickMenuDlg.this.dialog.dismiss();
          }
        }).create();

  }

  /**
   * Shows dialog for long click menu.
   */
  public void show() {
    // Both checks are needed: the dialog is null whenever the type was invalid at construction.
    if (isValidLongClickMenuType(longClickMenuType) && dialog != null) {
      dialog.show();
    }
  }

  /**
   * The HTC directory type counts as invalid because its menu is always empty.
   */
  private boolean isValidLongClickMenuType(final LongClickMenuType longClickMenuType) {
    return longClickMenuType != null && !(longClickMenuType instanceof HTCDirLongClickMenuType);
  }

  /**
   * Private inner class, width menu items for HTC device's firmware dir dialog <br>
   * Inner class implements {@link com.qo.android.dialogs.menu.LongClickMenuType}
   * for HTC device and directory items exactly.
   * 
   */
  private class HTCDirLongClickMenuType extends LongClickMenuType {

    /**
     * Construct instance of {@link HTCDirLongClickMenuType}.
     * 
     * @param context
     *          The context of {@link LongClickMenuDlg}.
     * @param selectedFile
     *          The selected file from {@link FileObjectAdapter}
     * @param currentPath
     *          The current directory of {@link FileObjectAdapter}
     */
    public HTCDirLongClickMenuType(final Context context, final FileObject selectedFile, final String currentPath) {
      super(context, selectedFile, currentPath);
    }

    @Override
    public String[] getMenuItems(final FileObject selectedFile) {
      // Empty, so isValidLongClickMenuType rejects this type and no dialog is shown.
      return new String[] {};
    }

    @Override
    public String[] getMenuItems(final FileObject selectedFile, final boolean inRecents) {
      return new String[] {};
    }
  }

  /**
   * Private inner class, width menu items for HTC device's firmware file dialog. <br>
   * Inner class implements {@link com.qo.android.dialogs.menu.LongClickMenuType}
   * for HTC device and file items exactly.
   * 
   */
  private class HTCFileLongClickMenuType extends LongClickMenuType {

    /**
     * Construct instance of {@link HTCFileLongClickMenuType}.
     * 
     * @param context
     *          The context of {@link LongClickMenuDlg}.
     * @param selectedFile
     *          The selected file from {@link FileObjectAdapter}
     * @param currentPath
     *          The current directory of {@link FileObjectAdapter}
     */
    public HTCFileLongClickMenuType(final Context context, final FileObject selectedFile, final String currentPath) {
      super(context, selectedFile, currentPath);
    }

    @Override
    public String[] getMenuItems(final FileObject selectedFile) {
      // Only Properties is offered, whether or not the directory is in recents.
      return new String[] { MENU_PROPERTIES_ACTION };
    }

    @Override
    public String[] getMenuItems(final FileObject selectedFile, final boolean inRecents) {
      return new String[] { MENU_PROPERTIES_ACTION };
    }
  }

  /**
   * A directory path ending in ".zip" or containing no ".zip" gets the full menu. For example,
   * "/sdcard/a.zip" and "/sdcard/docs" get the full menu, while "/sdcard/a.zip/inner" gets only
   * Properties and Copy.
   */
  private class AMDirLongClickMenuType extends LongClickMenuType {

    /**
     * Construct instance of {@link AMDirLongClickMenuType}.
     * 
     * @param context
     *          The context of {@link LongClickMenuDlg}.
     * @param selectedFile
     *          The selected file from {@link FileObjectAdapter}
     * @param currentPath
     *          The current directory of {@link FileObjectAdapter}
     */
    public AMDirLongClickMenuType(final Context context, final FileObject selectedFile, final String currentPath) {
      super(context, selectedFile, currentPath);
    }

    @Override
    public String[] getMenuItems(final FileObject selectedFile) {
      if (FeatureHelper.hasCutCopyPaste()) {
        if (selectedFile.getPath().endsWith(".zip") || !selectedFile.getPath().contains(".zip")) {
          return new String[] { MENU_RENAME_ACTION, MENU_DELETE_ACTION, MENU_PROPERTIES_ACTION, MENU_CUT_ACTION, MENU_COPY_ACTION };
        } else {
          return new String[] { MENU_PROPERTIES_ACTION, MENU_COPY_ACTION };
        }
      } else {
        // Without cut/copy/paste, directories get no Delete item.
        return new String[] { MENU_RENAME_ACTION, MENU_PROPERTIES_ACTION };
      }

    }

    @Override
    public String[] getMenuItems(final FileObject selectedFile, final boolean inRecents) {
      // In recents only Properties is offered, matching the labels the base constructor keeps
      // there.
      if (!inRecents) {
        if (FeatureHelper.hasCutCopyPaste()) {
          if (selectedFile.getPath().endsWith(".zip") || !selectedFile.getPath().contains(".zip")) {
            return new String[] { MENU_RENAME_ACTION, MENU_DELETE_ACTION, MENU_PROPERTIES_ACTION, MENU_CUT_ACTION, MENU_COPY_ACTION };
          } else {
            return new String[] { MENU_PROPERTIES_ACTION, MENU_COPY_ACTION };
          }
        } else {
          return new String[] { MENU_RENAME_ACTION, MENU_PROPERTIES_ACTION };
        }
      } else {
        return new String[] { MENU_PROPERTIES_ACTION };
      }

    }
  }

  /**
   * Files test for ".zip/", meaning an entry inside an archive. "/sdcard/a.zip" itself gets the
   * full menu, while "/sdcard/a.zip/b.doc" gets Properties and Copy.
   */
  private class AMFileLongClickMenuType extends LongClickMenuType {
    /**
     * Construct instance of {@link AMFileLongClickMenuType}.
     * 
     * @param context
     *          The context of {@link LongClickMenuDlg}.
     * @param selectedFile
     *          The selected file from {@link FileObjectAdapter}
     * @param currentPath
     *          The current directory of {@link FileObjectAdapter}
     */
    public AMFileLongClickMenuType(final Context context, final FileObject selectedFile, final String currentPath) {
      super(context, selectedFile, currentPath);
    }

    @Override
    public String[] getMenuItems(final FileObject selectedFile) {
      if (FeatureHelper.hasCutCopyPaste()) {
        if (!selectedFile.getPath().contains(".zip/")) {
          return new String[] { MENU_RENAME_ACTION, MENU_DELETE_ACTION, MENU_PROPERTIES_ACTION, MENU_CUT_ACTION, MENU_COPY_ACTION };
        } else {
          return new String[] { MENU_PROPERTIES_ACTION, MENU_COPY_ACTION };
        }
      } else {
        // Without cut/copy/paste, files still get Delete, placed last.
        return new String[] { MENU_RENAME_ACTION, MENU_PROPERTIES_ACTION, MENU_DELETE_ACTION };
      }
    }

    @Override
    public String[] getMenuItems(final FileObject selectedFile, final boolean inRecents) {
      if (!inRecents) {
        if (FeatureHelper.hasCutCopyPaste()) {
          if (!selectedFile.getPath().contains(".zip/")) {
            return new String[] { MENU_RENAME_ACTION, MENU_DELETE_ACTION, MENU_PROPERTIES_ACTION, MENU_CUT_ACTION, MENU_COPY_ACTION };
          } else {
            return new String[] { MENU_PROPERTIES_ACTION, MENU_COPY_ACTION };
          }
        } else {
          return new String[] { MENU_RENAME_ACTION, MENU_PROPERTIES_ACTION, MENU_DELETE_ACTION };
        }
      } else {
        return new String[] { MENU_PROPERTIES_ACTION };
      }
    }
  }
}
