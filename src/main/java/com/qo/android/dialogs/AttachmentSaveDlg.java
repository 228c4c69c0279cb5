/*
 * Lets the user pick a file name for an attachment and copies the document at documentUri into the
 * storage folder named by a string resource. The OK handler fills in the extension, asks for
 * confirmation when the extension changes, checks the name and calls processSave. processSave
 * either starts the save at once or first asks whether to replace an existing file.
 * saveFileAndShowMessage wraps the copy in a Thread and hands it to a ProgressDlg; when the copy
 * ends, that thread hides the progress dialog, reports the result to the caller's handler and
 * dismisses this dialog.
 */
package com.qo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.utils.DlgHelper;
import com.qo.android.utils.FeatureHelper;
import com.qo.logger.Log;

import java.io.File;

public class AttachmentSaveDlg {
    private Dialog         dialog;
    /**
     * Set only by dismiss(); closing the dialog any other way, such as with Back, leaves it false.
     */
    private boolean        isDismissed          = false;
    /**
     * Receives the save result; messages are sent to it from the save thread.
     */
    private Handler        handler;
    private ProgressDlg    progressDlg;
    private Thread         saveThread;

    public AttachmentSaveDlg(final Context context, final String suggestedName,
            final String ext, final Uri documentUri, Handler handler) throws Exception {
        this.handler = handler;
        dialog = new Dialog(context);
        String title = context.getString(ResourceHelper.getStringId("save_dlg_title"));
        dialog.setTitle(title);
        dialog.setContentView(DlgHelper.getCorrectedDlgView(context, "dlg_save"));

        // edittext
        final EditText name = (EditText)dialog.findViewById(ResourceHelper.getViewId("new_name"));
        // With restricted rename the field shows the bare name, because
        // getCorrectNameByRestriction sets the extension afterwards. Otherwise the user sees the
        // extension and may edit it.
        if (FeatureHelper.hasRestrictionsOnRename()) {
            name.setText(suggestedName);
        } else {
            name.setText(suggestedName + ext);
        }

        // confirm button
        Button okButton = (Button)dialog.findViewById(ResourceHelper.getViewId("ok_rename"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = name.getText().toString();
                // A name with no dot gets the original extension: "report" with ext ".pdf" becomes
                // "report.pdf". A name that already has any dot, such as "v1.2", is kept as typed.
                if (newName.indexOf('.') == -1) {
                    newName += ext;
                }
                newName = newName.trim();
                String newNameWithExtension = newName;
                // The reference extension is taken from the suggested name plus ext, not from the
                // field, so the user's edits cannot change it.
                String oldNameExtension = FileSystemUtil.getExtension(suggestedName + ext);
                String newNameExtension  = FileSystemUtil.getExtension(newNameWithExtension);

                // For example, "report.txt" for a .pdf attachment has a different extension, so
                // the save waits on the confirmation dialog instead of running here.
                if (!FeatureHelper.hasRestrictionsOnRename() && !newNameExtension.equals(oldNameExtension)) {
                    // notify user on extension change
                    showDialogAboutChangingExtension(newNameWithExtension, newName, context, documentUri);
                } else {
                    // if rename is restricted, then always set extension manually
                    if (FeatureHelper.hasRestrictionsOnRename()) {
                        newNameWithExtension = FileSystemUtil.getCorrectNameByRestriction(context,
                                oldNameExtension, newNameWithExtension);
                    }
                    // A null from the restriction check or an invalid name leaves the dialog open;
                    // it closes only when processSave says it may.
                    if (newNameWithExtension != null
                            && FileSystemUtil.isValidFileName(context, newNameWithExtension)
                            && processSave(newNameWithExtension, context, documentUri)) {
                        dismiss();
                    }
                }
            }
        });
        // Tab and Enter typed in the field are stripped, and Enter hides the soft keyboard instead
        // of submitting.
        DialogFactory.setReturnKeyAsHidingKeyboard(name, dialog.getWindow());

        // cancel button
        Button cancelButton = (Button)dialog.findViewById(ResourceHelper.getViewId("cancel_rename"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    // notify user about changing extension of the attachment
    // continue saving only after user confirmation
    protected void showDialogAboutChangingExtension(final String newNameWithExtension, final String newName, final Context context, final Uri documentUri) {
        Dialog dialog = DialogFactory.createAlertDialogBuilder(context)
                .setText(ResourceHelper.getStringId("Do_you_want_to_change_extension"))
                .setPosButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                 // Saves under the name as typed, because the user accepted the
                                 // changed extension. No restriction check is made here, since
                                 // this question only appears when rename is unrestricted.
                                 if (FileSystemUtil.isValidFileName(context, newName) && processSave(newName, context, documentUri)) {
                                 dismiss();
                                 }
                            }
                        })
                .setNegButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // do nothing
                            }
                        }).createDlg();
        dialog.show();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
        isDismissed = true;
    }

    public boolean isDismissed() {
        return isDismissed;
    }

    /**
     * Processes saving to storage
     * 
     * @param filename
     * @return true if the save dialog may be closed
     */
    private boolean processSave(String filename, Context context, Uri documentUri) {
        boolean saved = false;
        File dir = new File(context.getString(ResourceHelper.getStringId("sdcard_path_to_store")));
        // The result of mkdirs is not checked directly; a folder that could not be created fails
        // the canWrite test below.
        dir.mkdirs();
        if (dir.canWrite()) {
            final File outFile = new File(dir, filename);
            // A new file starts the save at once and returns true, so the caller closes the name
            // dialog.
            if (!outFile.exists()) {
                saved = true;
                saveFileAndShowMessage(context, documentUri, outFile);
            } else {
                // An existing file asks first, and the method returns false so the name dialog
                // stays open behind the question. On OK the save runs and its completion dismisses
                // the name dialog; on Cancel the user can pick another name.
                Dialog dialog = DialogFactory.createAlertDialogBuilder(context)
                        .setText(ResourceHelper.getStringId("Do_you_want_to_replace"))
                        .setPosButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        saveFileAndShowMessage(context, documentUri, outFile);
                                    }
                                })
                        .setNegButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).createDlg();
                dialog.show();
            }
        } else {
            Dialog dialog = 
                    DialogFactory.createAlertDialogBuilder(context)
                    .setText(ResourceHelper.getStringId("folder_attachments_is_write_protected"))
                    .setPosButton(android.R.string.ok, 
                    			new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                }).createDlg();
            dialog.show();
            // Returning true closes the name dialog, because no other name can help while the
            // folder is write-protected.
            saved = true;
        }
        return saved;
    }

    /**
     * Runs on the save thread. arg1 carries the string resource id of the result text; the
     * handler's owner tells this message apart by its what value.
     */
    private void sendSaveStatusMessage(int message) {
        Message msg = new Message();
        msg.what = 49;
        msg.arg1 = message;
        handler.sendMessage(msg);
        // Closes the name dialog whatever the outcome, so after a failure the user starts again
        // from the caller.
        dismiss();
    }

    private void showProgressDlg(Context context, final Thread work) {
        String msg = context.getString(ResourceHelper.getStringId("saving"));
        progressDlg = new ProgressDlg(context, msg, work, true);
        progressDlg.setTitle(ResourceHelper.getStringId("app_name1"));
        progressDlg.setButton(context.getString(android.R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requests interruption of the save thread. Whether the copy stops depends
                        // on FileSystemUtil.saveFile; if the copy keeps running, its result is
                        // still reported when it ends.
                        work.interrupt();
                        progressDlg.dismiss();
                    }
                });
        progressDlg.show();
    }

    private void hideProgressDlg() {
        progressDlg.dismiss();
    }

    private void saveFileAndShowMessage(final Context context, final Uri documentUri, final File outFile) {
        final String fileName = outFile.getPath();
        // Checked before the copy starts, so a failed copy can tell a file it created apart from
        // one it was replacing.
        final boolean existedBefore = outFile.exists();
        saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The File is rebuilt from the path captured above and names the same file as
                    // outFile.
                    FileSystemUtil.saveFile(new File(fileName), documentUri, context);
                    int toastText = ResourceHelper.getStringId("File_saved");
                    // On both paths the progress dialog is hidden before the result message is
                    // sent.
                    hideProgressDlg();
                    sendSaveStatusMessage(toastText);
                } catch (Exception e) {
                    int toastText = ResourceHelper.getStringId("file_wasnt_saved");
                    hideProgressDlg();
                    sendSaveStatusMessage(toastText);
                    // On failure outFile is deleted only if it did not exist before the save.
                    if (!existedBefore) {
                        outFile.delete();
                    }
                    Log.error(e);
                }
            }
        });
        // This method does not start the thread; it hands the thread to ProgressDlg together with
        // the cancel action.
        showProgressDlg(context, saveThread);
    }
}
