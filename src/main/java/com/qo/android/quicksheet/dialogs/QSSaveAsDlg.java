/*
 * Shows a Save As dialog prefilled with the current document's folder and base name. On
 * confirmation it points the hosting OfficeActivity at the new path and triggers its save menu
 * action. The OK handler, text watcher and key listener are attached in show(), on the shown
 * dialog's widgets. An existing target leads to a replace prompt, and an unwritable one to a
 * read-only error that leaves the dialog open.
 */
package com.qo.android.quicksheet.dialogs;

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
import com.qo.android.quickcommon.OfficeActivity;

import java.io.File;

/**
 * Save As dialog for QS
 */
public class QSSaveAsDlg {

    /**
     * save after extended dialog options
     */
    public static final byte SAVE_WITHOUT_CLOSE = 0x00;
    public static final byte SAVE_AND_CLOSE_QW = 0x01;
    public static final byte SAVE_AND_OPEN_NEW = 0x02;

    private Dialog dialog;

    private String entryName;
    /**
     * Package-private; when true, keeping the original name with an existing file still goes
     * through the replace prompt.
     */
    boolean askReplace;
    /**
     * Extension of the original file, appended unchanged to every result path, so the user edits
     * only the base name.
     */
    private String entryExtension;

    private Context context;

    /**
     * Create save as dialog
     * 
     * @param context
     * @param name
     *           uri of the current document
     */
    public QSSaveAsDlg(final Context context, Uri name) {

        this.context = context;
        LayoutInflater factory = LayoutInflater.from(context);
        final View view = factory.inflate(ResourceHelper.getLayoutId("dlg_qs_save"), null);
        final EditText pathET = (EditText) view.findViewById(ResourceHelper.getViewId("file_path"));
        // Keeps everything up to and including the last separator; for /sdcard/docs/book.xls this
        // gives /sdcard/docs/.
        final String entryPath = name.getPath().substring(0, name.getPath().lastIndexOf(File.separator) + 1);
        // Shown in mangled form; getResultFilePath demangles it before building the path.
        pathET.setText(FileSystemUtil.manglePath(entryPath));

        EditText nameET = (EditText) view.findViewById(ResourceHelper.getViewId("file_name"));
        entryExtension = FileSystemUtil.getExtension(name.getLastPathSegment());
        entryName = FileSystemUtil.getFilenameWithoutExtension(name.getLastPathSegment());
        nameET.setText(entryName);

        // The default body of initFileTypeSelection does nothing; it is public, so a subclass can
        // add file type controls.
        initFileTypeSelection(context, view, SAVE_WITHOUT_CLOSE);

        // The positive button gets a null listener here and its real handler in show(). A listener
        // set directly on the button keeps the dialog open when validation fails or a prompt is
        // needed.
        dialog = new QOAlertDialogBuilder(context).setTitle(ResourceHelper.getStringId("save_as")).setView(view)
                .setPositiveButton(ResourceHelper.getStringId("save"), null).setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * init file type selection dialog elements
     * 
     * @param context
     * @param view
     * @param elementsSize
     *           size of elements
     */
    public void initFileTypeSelection(final Context context, final View view, final int elementsSize) {

    }

    /**
     * Display Quicksheet save as dialog
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
            // button1 is the positive button, which AlertDialog creates only once the dialog is
            // shown, so it is looked up after show().
            final Button okButton = (Button) dialog.findViewById(android.R.id.button1);
            final EditText nameET = (EditText) dialog.findViewById(ResourceHelper.getViewId("file_name"));
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String name = ((TextView) dialog.findViewById(ResourceHelper.getViewId("file_name"))).getText().toString().trim();
                    String fileName = getResultFilePath();
                    File outFile = new File(fileName);

                    if (FileSystemUtil.isValidFileName(context, name)) {
                        // && binds tighter than ||, so the file is saved directly if the target is
                        // absent, or if the name is unchanged and askReplace is false. Renaming
                        // book to report when report already exists shows the replace prompt
                        // instead.
                        if (!outFile.exists() || name.equals(entryName) && !askReplace) {
                            save();
                        } else {
                            showReplaceNotifyDlg();
                        }
                    }
                }
            });

            nameET.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps OK disabled while the field is empty. The check counts raw length, so
                    // a name of only spaces still enables the button.
                    okButton.setEnabled(s.length() != 0);
                }
            });

            nameET.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down is handled: the text is rewritten without tab characters and
                    // the event is consumed.
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_TAB) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        String replaceAll = nameET.getText().toString().replaceAll("\t", "");
                        nameET.setText(replaceAll);
                        return true;
                    } else if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        String replaceAll = nameET.getText().toString().replaceAll("\n", "");
                        nameET.setText(replaceAll);
                        // as ENTER will be processed, check if text not empty with text from EditText
                        if (replaceAll.length() > 0) {
                            okButton.performClick();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Save file
     */
    private void save() {
        String name = getResultFilePath();
        File f = new File(name);
        // A read-only existing file shows an error and leaves the Save As dialog open for another
        // name.
        if (f.exists() && !f.canWrite()) {
            showReadOnlyErrorDlg(name);
        } else {
            dialog.dismiss();
            // The activity's URI and filename are replaced before the save menu action is
            // dispatched, so that action runs with the new target; the title is refreshed last.
            Uri uri = Uri.parse(name);

            ((OfficeActivity) context).documentUri = uri;
            ((OfficeActivity) context).documentFilename = uri.getLastPathSegment();
            ((OfficeActivity) context).handleOptionsItemSelected(ResourceHelper.getMenuItemId("menu_quicksheet_save"));
            ((OfficeActivity) context).updateTitle();
        }
    }

    /**
     * get result file path
     * 
     * @return full file path
     */
    private String getResultFilePath() {
        String fileName = ((TextView) dialog.findViewById(ResourceHelper.getViewId("file_name"))).getText().toString().trim();

        String filePath = ((TextView) dialog.findViewById(ResourceHelper.getViewId("file_path"))).getText().toString();
        filePath = FileSystemUtil.demanglePath(filePath);

        // Joins the demangled folder, the trimmed name and the original extension; the folder from
        // the constructor already ends with a separator.
        return filePath + fileName + entryExtension;
    }

    private void showReadOnlyErrorDlg(String name) {
        Dialog read_only_notify = DialogFactory.createAlertDialogBuilder(context)
                .setText(context.getResources().getString(ResourceHelper.getStringId("file_is_read_only")) + "\n" + name)
                .setNegButton(android.R.string.ok, null).createDlg();
        read_only_notify.show();
    }

    private void showReplaceNotifyDlg() {
        Dialog dialog_notify = DialogFactory.createAlertDialogBuilder(context).setText(ResourceHelper.getStringId("Do_you_want_to_replace"))
                .setPosButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Confirming dismisses the prompt and saves, which can still end in the
                        // read-only error.
                        save();
                    }
                }).setNegButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Declining closes both the prompt and the Save As dialog.
                        dialog.dismiss();
                    }
                }).createDlg();
        dialog_notify.show();

    }

}
