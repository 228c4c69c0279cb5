package com.qo.android.quicksheet.dialogs.menu;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.menu.MenuItemAction;
import com.qo.android.filesystem.FileObject;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quicksheet.UndoRedoContainer;
import com.qo.android.quicksheet.dialogs.ChooseSheetDlg;
import com.qo.android.quicksheet.dialogs.QSFormatFontDlg;
import com.qo.android.quicksheet.dialogs.QSSaveAsDlg;
import com.qo.logger.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.ssf.IWorkbook;

/**
 * Menu actions for the spreadsheet screen. The context must be an OfficeActivity, because
 * sendFeedback casts it to one to post save messages.
 */
public class QSMenuItemAction extends MenuItemAction {

    private String chooseSheetDialogTitle;

    public QSMenuItemAction(Context contextI) {
        super(contextI);
    }

    public void processChooseSheet(SheetProperties[] sheetProperties, int sheetIndex) {
        try {
            // The title is looked up once and reused for every later sheet chooser.
            if (chooseSheetDialogTitle == null) {
                chooseSheetDialogTitle = context.getString(ResourceHelper.getStringId("Worksheet"));
            }
            ChooseSheetDlg dlg = new ChooseSheetDlg(sheetProperties, sheetIndex, chooseSheetDialogTitle, context);
            dlg.show();
        } catch (Exception ex) {
            Log.error(ex);
        }
    }

    public void processSave(Uri documentUri, String documentFilename, IWorkbook workbook) {
        if (documentUri.toString().startsWith("content://")) {
            processAttachmentSave(documentUri, documentFilename, workbook);
        } else {
            processSDCardSave(documentUri, workbook);
        }
    }

    private void processSDCardSave(Uri documentUri, IWorkbook workbook) {
        saveFileAndShowFeedback(workbook, documentUri);
    }

    private void processAttachmentSave(Uri documentUri, String documentFilename, IWorkbook workbook) {
        File dir = new File(context.getString(ResourceHelper.getStringId("sdcard_path_to_store")));
        // This creates the directory and any missing parents. An existing directory is left as it
        // is.
        dir.mkdirs();
        saveFileAndShowFeedback(workbook, Uri.fromFile(new File(dir, documentFilename)));
    }

    private void saveFileAndShowFeedback(IWorkbook workbook, Uri documentUri) {
        try {
        
            // The workbook is first written to a sibling temp file and then renamed onto the
            // target, so a failed write does not touch the existing file. For example, "book.xls"
            // gets the temp name "book~.xls". Every ".xls" in the name is replaced, so "a.xlsx"
            // becomes "a~.xlsx". A name without ".xls" gets a trailing "~", as in "a.csv~".
            final String documentPath = new File(documentUri.getPath()).getParent();
            final String documentFileName = documentUri.getLastPathSegment();
            File tempFile = new File(documentPath, documentFileName.contains(".xls")
                    ? documentFileName.replace(".xls", "~.xls") : documentFileName + "~");

            try {
                FileOutputStream out = new FileOutputStream(tempFile);
                try {
                    workbook.write(out);
                } finally {
                    out.close();
                }
                // in case if Workbook write to the file we will rename it
                tempFile.renameTo(new File(documentPath, documentFileName));
            } catch (IOException e) {
                Log.error(e);
                // we are here because of exception means that file hasn't written successfully
                // we need to remove temp file
                if (tempFile != null) {
                    // The partial temp file is removed so it does not linger beside the document.
                    tempFile.delete();
                }
                // the write failed: the outer catch reports that the file wasn't saved
                throw e;
            }

            FileObject fileObject = new FileObject(documentUri.getPath());

            String filePath = fileObject.getPath();
            String toastText = context.getString(ResourceHelper.getStringId("file_saved_to"), filePath);
            UndoRedoContainer.getInstance().cleanDocumentChanges();
            sendFeedback(toastText);        
        } catch (Exception e) {
            String toastText = context.getString(ResourceHelper.getStringId("file_wasnt_saved"));
            Log.error(e);
            sendFeedback(toastText);
        }
    }

    public void processSaveAs(Uri documentUri, String documentFilename) {
        if (documentUri.toString().startsWith("content://")) {
            File dir = new File(context.getString(ResourceHelper.getStringId("sdcard_path_to_store")));
            dir.mkdirs();
            documentUri = Uri.fromFile(new File(dir, documentFilename));
        }

        QSSaveAsDlg dlg = new QSSaveAsDlg(context, documentUri);
        dlg.show();
    }

    public void processFormatStub() {
        QSFormatFontDlg dialog = new QSFormatFontDlg(context, null);
        dialog.show();
    }

    /**
     * The toast text goes to the activity's handler, with arg1 carrying the current feedback
     * state. Nothing is posted when the handler is null.
     */
    private void sendFeedback(String toastText) {
        OfficeActivity officeActivity = (OfficeActivity) context;
        Handler handler = officeActivity.getHandler();
        if (handler != null) {
            Message msg = new Message();
            msg.what = 38;
            msg.arg1 = officeActivity.getFeedbackState().getState();
            msg.obj = toastText;
            handler.sendMessage(msg);
        }
    }
}
