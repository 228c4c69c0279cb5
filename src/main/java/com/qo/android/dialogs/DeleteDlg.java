/*
 * Asks the user to confirm deleting one or more file objects and, on OK, deletes them on a
 * background thread. The title names the file when there is only one, and otherwise shows the
 * clipboard's checked-item count. For each item the worker removes its recent-files entry, deletes
 * it and drops it from the clipboard, then refreshes the adapter. On the first failure it stops,
 * reports an error through the clipboard and refreshes anyway.
 */
package com.qo.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileObjectAdapter;
import com.qo.android.filesystem.RecentFilesStorer;
import com.qo.logger.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class DeleteDlg {
    private AlertDialog dialog;

    public DeleteDlg(final Context context, final ArrayList<FileObject> files,
            final FileObjectAdapter adapter, final Clipboard cb) {
        String string_title;
        if (files.size() == 1) {
            String name = files.get(0).getName();
            String title = context.getString(ResourceHelper.getStringId("Do_you_want_to_delete"));
            string_title = String.format(title, name);
        } else {
            // The count comes from the clipboard's checked items rather than files.size(), so the
            // title matches what is deleted only when both describe the same selection.
            int numOfItemsToDelete = cb.getCheckedItems().size();
            string_title = context.getString(
                    ResourceHelper.getStringId("Do_you_want_to_delete_x_of_y"), ""
                            + numOfItemsToDelete);
        }

        dialog = new AlertDialog.Builder(context)
                .setIcon(ResourceHelper.getDrawableId("delete"))
                .setTitle(string_title)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel also drops the current selection, so the checked items do not
                        // stay marked after the user backs out.
                        cb.clearChecked();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        delete(adapter, files, context, cb);

                    }
                }).create();

    }

    private void delete(final FileObjectAdapter adapter, final ArrayList<FileObject> files,
            final Context context, final Clipboard cb) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    int size = files.size();
                    for (int i = 0; i < size; i++) {
                        final FileObject curFile = files.get(i);
                        String name = curFile.getPath();
                        // The recent-files entry is removed before the delete is tried, so it is
                        // gone even if this file then fails to delete.
                        RecentFilesStorer.getInstance().removeName(name, context);
                        // A false result from deleteQuietly becomes an exception, so the loop
                        // stops at this file; items earlier in the list stay deleted.
                        if (!curFile.isDirectory() && !FileUtils.deleteQuietly(curFile, context)) {
                            throw new IOException("failed to delete file");
                        }
                        // delete folder as well
                        if (curFile.isDirectory()) {
                            FileUtils.deleteDirectory(curFile, context);
                        }
                        cb.removeFromClipboard(curFile);
                    }
                    // Refreshes the list once every item is gone; the error path below uses the
                    // two-argument form instead.
                    adapter.startRefresh(null, false, true);
                } catch (Exception e) {
                    int title = ResourceHelper.getStringId("app_name1");
                    int message;
                    // The message depends on how many items were requested, not on which one
                    // failed.
                    if (files.size() == 1) {
                        message = ResourceHelper.getStringId("cannot_delete_single_read_only_file");
                    } else {
                        message = ResourceHelper.getStringId("cannot_delete_files_as_one_is_readonly");
                    }
                    cb.sendErrorOnCopyMoveMessage(message, title);
                    adapter.startRefresh(null, false);
                    Log.error(e);

                }
                // Reached after both the success path and the error path, and runs on the worker
                // thread.
                dialog.dismiss();
            }
        }).start();
    }

    public void show() {
        dialog.show();
    }
}
