/*
 * Runs a save-as dialog that proposes the current document's folder and base name, keeps its
 * extension, and hands the final path and format to a SaveListener. The constructor fills the
 * path, name and format label. show must be called to display the dialog, and only then are the
 * Save handler and name-field listeners attached, because the positive button is looked up after
 * showing. Save checks the name, asks before replacing an existing file, and refuses a file that
 * exists but cannot be written.
 */
package com.qo.android.quickword.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.DialogFactory;
import com.qo.android.dialogs.QOAlertDialogBuilder;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.quickword.SaveListener;

import java.io.File;

public class QWSaveAsDlg
{
    private SaveListener listener;
    private Dialog dialog;
    private String entryName;
    private String entryExtension;
    private int format;
    private Context context;
    /**
     * When true, an existing target file triggers the replace prompt even if the name is
     * unchanged.
     */
    boolean askReplace;

    public QWSaveAsDlg(final Context context, SaveListener saveListener, Uri documentUri, int docFormat, boolean askReplace)
    {
        this.listener = saveListener;
        this.format = docFormat;
        this.context = context;
        this.askReplace = askReplace;

        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(ResourceHelper.getLayoutId("dlg_qw_save"), null);

        EditText pathET = (EditText) view.findViewById(ResourceHelper.getViewId("file_path"));
        // Keeps everything up to and including the last separator: "/x/docs/a.docx" gives
        // "/x/docs/".
        String entryPath = documentUri.getPath().substring(0, documentUri.getPath().lastIndexOf(File.separator) + 1);

        // The shown path is mangled here and demangled in getResultFileName, so the two calls must
        // stay paired.
        entryPath = FileSystemUtil.manglePath(entryPath);
        pathET.setText(entryPath);

        final EditText nameET = (EditText) view.findViewById(ResourceHelper.getViewId("file_name"));
        // The extension is kept aside and appended on save, so the name field holds only the base
        // name.
        entryExtension = FileSystemUtil.getExtension(documentUri.getLastPathSegment());
        entryName = FileSystemUtil.getFilenameWithoutExtension(documentUri.getLastPathSegment());
        nameET.setText(entryName);

        initFileTypeSelection(context, view, docFormat);

        // The buttons get null listeners here because show later sets the positive button's own
        // click listener, which does not dismiss by itself, so a failed check leaves the dialog
        // open.
        dialog = new QOAlertDialogBuilder(context).setTitle(ResourceHelper.getStringId("save_as")).setView(view)
                .setPositiveButton(ResourceHelper.getStringId("save"), null).setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * Shows the name of the document format in the dialog.
     * 
     * @param format
     *            - entry document format
     */
    public void initFileTypeSelection(Context context, View v, int format)
    {
        String[] fileTypesArray = context.getResources().getStringArray(ResourceHelper.getArrayId("word_file_types"));
        TextView typeTV = (TextView) v.findViewById(ResourceHelper.getViewId("file_type"));
        // format is used directly as an index into word_file_types, so it must be within that
        // array's bounds.
        typeTV.setText(fileTypesArray[format]);
    }

    public void show()
    {
        if (dialog != null)
        {
            dialog.show();
            // button1 is the positive button, which is looked up only after the dialog has been
            // shown.
            final Button okButton = (Button) dialog.findViewById(android.R.id.button1);
            final EditText nameET = (EditText) dialog.findViewById(ResourceHelper.getViewId("file_name"));
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    TextView nameView = (TextView) dialog.findViewById(ResourceHelper.getViewId("file_name"));
                    String name = nameView.getText().toString().trim();
                    String fileName = getResultFileName();
                    File outFile = new File(fileName);
                    // An invalid name leaves the dialog open; which names pass is decided by
                    // FileSystemUtil.isValidFileName.
                    if (FileSystemUtil.isValidFileName(context, name))
                    {
                        // Prompts when the target exists and either the name differs from the
                        // proposed one or askReplace is set. Saving under the unchanged name with
                        // askReplace false goes straight to save.
                        if (outFile.exists() && (!name.equals(entryName) || askReplace))
                        {
                            showReplaceNotifyDlg();
                        }
                        else
                        {
                            save();
                        }
                    }
                }
            });

            nameET.addTextChangedListener(new TextWatcher()
            {
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                public void afterTextChanged(Editable s)
                {
                    // Save is disabled while the name field is empty.
                    okButton.setEnabled(s.length() != 0);
                }
            });
            nameET.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    boolean flagToConsumeTheEvent = false;
                    // Tab is consumed and stripped, so it never becomes part of the name.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_TAB && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        String oldText = nameET.getText().toString();
                        String replaceAll = oldText.replaceAll("\t", "");
                        nameET.setText(replaceAll);
                        flagToConsumeTheEvent = true;
                    }
                    else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        String oldText = nameET.getText().toString();
                        String replaceAll = oldText.replaceAll("\n", "");
                        nameET.setText(replaceAll);
                        if (replaceAll.length() > 0)
                            okButton.performClick();
                        flagToConsumeTheEvent = true;
                    }

                    return flagToConsumeTheEvent;
                }
            });
        }
    }

    private void save()
    {
        final String name = getResultFileName();
        final File f = new File(name);
        // An existing read-only file shows an error and keeps the dialog open for another name.
        if (f.exists() && !f.canWrite())
            showReadOnlyErrorDlg(name);
        else
        {
            // The dialog is dismissed before onSave, so the listener runs with it already closed.
            dialog.dismiss();
            // perform an actual SAVE_AS:
            listener.onSave(context, name, format);
        }
    }

    /**
     * 
     * Get the name of the new file entry
     * 
     * @return String The complete path of the file with its name
     */
    private String getResultFileName()
    {
        TextView nameView = (TextView) dialog.findViewById(ResourceHelper.getViewId("file_name"));
        String fileName = nameView.getText().toString().trim();

        TextView pathView = (TextView) dialog.findViewById(ResourceHelper.getViewId("file_path"));
        String filePath = pathView.getText().toString();
        filePath = FileSystemUtil.demanglePath(filePath);

        // Path, trimmed base name and stored extension are joined as they are; the proposed path
        // already ends with a separator.
        return filePath + fileName + entryExtension;
    }

    private void showReadOnlyErrorDlg(final String name)
    {
        // Shows the message with the full target path on a second line; its only button closes it.
        Dialog read_only_notify = DialogFactory.createAlertDialogBuilder(context).setText(
                context.getResources().getString(ResourceHelper.getStringId("file_is_read_only")) + "\n" + name).setNegButton(
                android.R.string.ok, null).createDlg();
        read_only_notify.show();
    }

    private void showReplaceNotifyDlg()
    {
        // OK reruns save, which still checks writability. No closes both this prompt and the
        // save-as dialog.
        Dialog dialog_notify = DialogFactory.createAlertDialogBuilder(context).setText(ResourceHelper.getStringId("Do_you_want_to_replace"))
                .setPosButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int whichButton)
                    {
                        dialogInterface.dismiss();
                        save();
                    }
                }).setNegButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int whichButton)
                    {
                        dialogInterface.dismiss();
                        dialog.dismiss();
                    }
                }).createDlg();

        dialog_notify.show();
    }
}
