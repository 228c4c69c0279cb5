/*
 * Wraps a dialog built through DialogFactory: the constructors build it with one OK button, and
 * show displays it.
 */
package com.qo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Reports a failed copy, cut, paste or delete: a title, a message and OK.
 */
public class CopyPasteAlertDlg {

    private Dialog dialog;

    public CopyPasteAlertDlg(Context context, int titleId, int messageId) {
        // Looks up the message string in the context's resources, then builds the dialog through
        // the String constructor.
        this(context, titleId, context.getString(messageId));
    }

    public CopyPasteAlertDlg(Context context, int titleId, String message) {
        dialog = DialogFactory.createAlertDialogBuilder(context).setText(message)
                .setPosButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // This dialog parameter shadows the field; it is the dialog whose button
                        // was pressed.
                        dialog.dismiss();
                    }
                }).createDlg();
        dialog.setTitle(titleId);
    }

    public void show() {
        dialog.show();
    }
}
