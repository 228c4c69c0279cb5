package com.qo.android.dialogs.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.dialogs.AboutDlg;
import com.qo.android.dialogs.AttachmentSaveDlg;
import com.qo.android.dialogs.DeleteDlg;
import com.qo.android.dialogs.GoToDialog;
import com.qo.android.dialogs.PropertiesDlg;
import com.qo.android.dialogs.RenameDlg;
import com.qo.android.dialogs.SortFilesDlg;
import com.qo.android.filesystem.FileExtensions;
import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileObjectAdapter;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickoffice.FilePickerHelper;
import com.qo.android.utils.VersionHelper;
import com.qo.android.utils.sih.PDFDocumentSummaryInformationHelper;
import com.qo.android.utils.sih.SummaryInformationHelper;
import com.qo.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Runs the dialogs and browser intents behind menu items. Most methods log failures instead of
 * throwing them.
 */
public class MenuItemAction {

  protected Context context;

  public MenuItemAction(Context context) {
    this.context = context;
  }

  /**
   * Process 'Properties' menu item. Shows 'Properties' dialog.
   * @param fileObject 
   * @param summaryInformationHelper 
   * @param fileSize 
   * @param documentFilename 
   */
  public void processProperties(FileObject fileObject, SummaryInformationHelper summaryInformationHelper, long fileSize, String documentFilename) {
    // Failures while building or showing the dialog are logged and not passed on.
    try {
      PropertiesDlg propertiesDlg = new PropertiesDlg(context, fileObject, summaryInformationHelper, fileSize, documentFilename);
      propertiesDlg.show();
    } catch (Exception ex) {
      Log.error(ex);
    }
  }

  /**
   * Process 'Delete' menu item. Shows 'Delete' dialog.
   * 
   * @param cb
   * @param fileObjectAdapter
   */
  public void processDelete(ArrayList<FileObject> selectedFiles, final FileObjectAdapter fileObjectAdapter, Clipboard cb) {
    // A null list does nothing. Other dialog failures are only logged.
    if (selectedFiles != null) {
      try {
        DeleteDlg deleteDlg = new DeleteDlg(context, selectedFiles, fileObjectAdapter, cb);
        deleteDlg.show();
      } catch (Exception ex) {
        Log.error(ex);
      }
    }
  }

  /**
   * Process 'Rename...' menu item. Shows 'Rename...' dialog.
   * 
   * @param clipboard
   * @param fileObjectAdapter
   */
  public void processRename(final FileObject selectedFile, final FileObjectAdapter fileObjectAdapter, final Clipboard clipboard) {
    if (selectedFile != null) {
      try {
        RenameDlg renameDlg = new RenameDlg(context, selectedFile, fileObjectAdapter, clipboard);
        renameDlg.show();
      } catch (Exception ex) {
        Log.error(ex);
      }
    }
  }

  /**
   * Process 'Sort by' menu item. Shows 'Sort by' dialog.
   * 
   * @param fileObjectAdapter
   */
  public void processSortFiles(FileObjectAdapter fileObjectAdapter) {
    SortFilesDlg dlg = new SortFilesDlg(context, fileObjectAdapter);
    dlg.show();
  }

  /**
   * Process 'About' menu item. Shows 'About' dialog.
   */
  public void processAbout() {
    AboutDlg aboutDlg = new AboutDlg(context, false);
    aboutDlg.show();
  }
  
  /**
   * Process 'Register' menu item. Opens the registration URL in a browser.
   */
  public void processRegister() {
    try {
      // The version parameters are appended to the resource URL as they are. A URI that will not
      // parse is logged, and no browser starts.
      String url = context.getResources().getString(ResourceHelper.getStringId("QO_REGISTER_URL"));
      Intent openBrowser = Intent.getIntent(url + VersionHelper.getAdditionalParametres(context));
      context.startActivity(openBrowser);
    } catch (URISyntaxException e) {
      Log.error(e);
    }
  }
  
  /**
   * Shows 'Attachment Save' dialog
   * 
   * @param documentUri
   *          document uri to save
   * @param documentFilename
   *          document original name
   * @param handler
   *          handler to call the runnable making GUI changes in the activity's thread.           
   */
  public void processAttachmentSave(Uri documentUri, String documentFilename, Handler handler) {
    try {
      String fileNameWithoutExt = FileSystemUtil.getFilenameWithoutExtension(documentFilename);
      String fileExt = FileSystemUtil.getExtension(documentFilename);
      AttachmentSaveDlg attachmentSaveDlg = new AttachmentSaveDlg(context, fileNameWithoutExt, fileExt, documentUri, handler);
      attachmentSaveDlg.show();
    } catch (Exception e) {
      Log.error(e);
    }
  }

  /**
   * Shows file picker to open the file.
   * @param activity
   */
  public void processOpen(Activity activity) {
    
    // File types are set up lazily before the extension lists are read.
    if (FileSystemUtil.isNotInited()) {
      FileSystemUtil.setOfficeFileTypes(new FileExtensions(context));
    }
    ArrayList<String> clone;
    if (activity instanceof OfficeActivity) {
      // A shallow copy, so retainAll below leaves the activity's list and the shared PDF list
      // unchanged.
      clone = (ArrayList<String>) ((OfficeActivity)activity).getActivityExtensions().clone();
    } else {
      clone = (ArrayList<String>) FileSystemUtil.pdfExtensions().clone();
    }
    // Keeps only extensions that are also openable, in the order of the first list.
    clone.retainAll(FileSystemUtil.openExtensions());
    FilePickerHelper.startPicker(activity, clone, null, true, false); 
  }

  /**
   * Process "Cut"/"Copy" menu item. Adds the file to the clipboard.
   * 
   * @param clipboardAction
   *          clipboard action: 1 for copy, 2 for cut
   * @param selectedFile
   * @param clipboard
   */
  public void processCopyCut(final int clipboardAction, final File selectedFile, final Clipboard clipboard) {
    // clipboardAction is 1 for copy and 2 for cut.
    clipboard.addFileToClipboard(selectedFile, clipboardAction);
  }

  /**
   * Process "Paste" menu item. Pastes the clipboard into the given directory.
   * 
   * @param currentDirectory
   * @param clipboard
   */
  public void processPaste(String currentDirectory, final Clipboard clipboard) {
    // The path is demangled before a File is made from it.
    currentDirectory = FileSystemUtil.demanglePath(currentDirectory);
    clipboard.paste(new File(currentDirectory));
  }
  
  /**
   * Process 'GoTo' menu item. Shows 'GoTo' dialog to specify the page to go.
   *          
   */
  public void processGoTo(Activity activity) {
      GoToDialog  dialog = new GoToDialog(activity);
      dialog.show();
  }

  /**
   * Process 'Properties' menu item. Shows 'Properties' dialog.
   */
  public void processProperties(Uri documentUri, String documentFilename, String subject, String author) {
    // File types are set up lazily, as in processOpen.
    if (FileSystemUtil.isNotInited()) {
      FileSystemUtil.setOfficeFileTypes(new FileExtensions(context));
    }

    PDFDocumentSummaryInformationHelper sih = new PDFDocumentSummaryInformationHelper(subject, author);

    // Size stays 0 and fobj null if opening fails, if the stream is not a FileInputStream, or if
    // the URI scheme is not "file". The cast keeps only sizes up to 2,147,483,647 bytes intact.
    int fileSize = 0;
    FileObject fobj = null;
    InputStream is = null;
    try {
      is = context.getContentResolver().openInputStream(documentUri);
      fileSize = (int) ((FileInputStream) is).getChannel().size();
      if ("file".equals(documentUri.getScheme())) {
        fobj = new FileObject(documentUri.getPath());
      }

    } catch (Exception e) {

    } finally {
      // Closed in finally, so the stream is released even when reading the size fails.
      if (is != null) {
        try {
          is.close();
        } catch (IOException ignored) {
        }
      }
    }

    try {
      // Shown even when fobj is null and the size is 0.
      PropertiesDlg propertiesDlg = new PropertiesDlg(context, fobj, sih, fileSize, documentFilename);
      propertiesDlg.show();
    } catch (Exception ex) {
      Log.error("processProperties: ", ex);
    }

  }

  /**
   * Process 'Help' menu item. Opens the help URL in a browser.
   */
  public void processHelp() {
    goToSite(context);
  }

  /**
   * Go to the help site.
   * 
   * @param context
   *          Context required by Intent
   */
  private void goToSite(final Context context) {
    // Catches Throwable, so any failure to resolve or start the browser is only logged.
    try {
      String url = context.getResources().getString(ResourceHelper.getStringId("QO_HELP_URL"));
      Intent openBrowser = Intent.getIntent(url + VersionHelper.getAdditionalParametres(context));
      context.startActivity(openBrowser);
    } catch (Throwable e) {
      Log.error(e);
    }
  }

}
