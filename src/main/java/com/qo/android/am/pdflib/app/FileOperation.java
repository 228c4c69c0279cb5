package com.qo.android.am.pdflib.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.qo.android.base.ResourceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Static file helpers. Failures are reported in an alert dialog instead of being thrown, and
 * listeners are called only after the operation is carried out.
 */
public class FileOperation {
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    private static final int REQUIRED_TEMP_SPACE = 20 * 1024 * 1024; //20 MB
    private static final String HIDDEN_QUICKOFFICE_DIR = "/.quickoffice";

    /**
     * Copies src to dst in 1 KB chunks. On any exception the partial dst is deleted, an alert is
     * shown and the listener is not called.
     */
    public static void copy(Context context, FileOperationListener fl, File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

            if (fl != null) {
                fl.onFileCopied(src, dst);
            }

        } catch (Exception e) {
            if (dst.exists()) {
                try {
                    dst.delete();
                } catch (SecurityException ex) {
                    // do nothing here
                }
            }

            Utils.showAlertDlg(context, ResourceHelper.getStringId("cer_err_operation_failed"),
                    false);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Claims a free name in the temp directory: first the original name, then "doc (1).pdf", "doc
     * (2).pdf" and so on. A name without an extension becomes "(1) doc".
     */
    public static File createTempFile(Context context, String orig) {
        File tmp = null;
        try {
            int extIndex = orig.lastIndexOf('.');
            int i = 0;
            boolean created;
            do {
                String fileName;
                if (i == 0) {
                    fileName = orig; // just to keep filename the same
                } else {
                    if (extIndex != -1) {
                        fileName = orig.substring(0, extIndex) + " (" + Integer.toString(i) + ")" + orig.substring(extIndex);
                    } else {
                        fileName = "(" + Integer.toString(i) + ") " + orig;
                    }
                }

                tmp = new File(getTempDir(context) + File.separator + fileName);
                ++i;
                // createNewFile returns false when the name is taken, which moves the loop on to
                // the next suffix.
                created = tmp.createNewFile();
            } while (!created); // file might exist already in the tmp storage
        } catch (IOException e) {
            // the last candidate file is returned
        }
        return tmp;
    }

    /**
     * Nothing is deleted until the user confirms with the positive button.
     */
    public static void delete(final Context ctx, final FileOperationListener fl, final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ResourceHelper.getStringId("cer_app_name"));
        builder.setMessage(Utils.replace(ctx, "cer_confirm_delete", "%1", file.getName()));
        builder.setPositiveButton(ResourceHelper.getStringId("cer_misc_yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean deleted = false;
                try {
                    if (file.isFile()) {
                        deleted = file.delete();
                    } else if (file.isDirectory()) {
                        deleted = deleteDirectory(file);
                    }

                    if (deleted && fl != null) {
                        fl.onFileDeleted(file);
                    }
                } catch (Exception e) {
                    // do nothing here
                }

                // Also reached when the path is neither a file nor a directory.
                if (!deleted) {
                    Utils.showAlertDlg(ctx, ResourceHelper.getStringId("cer_err_operation_failed"), false);
                }
            }
        });
        builder.setNegativeButton(ResourceHelper.getStringId("cer_misc_no"), null);
        builder.show();
    }

    /**
     * Deletes depth-first. Individual child results are ignored, but the final delete of a
     * non-empty directory fails, so the return value reflects the whole tree.
     */
    private static boolean deleteDirectory(File dirFile) {
        if (dirFile.exists()) {
            File[] files = dirFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }

        return (dirFile.delete());
    }

    /**
     * Prefers app storage when the data partition has more than 20 MB free. Next it tries mounted
     * external storage with more than 20 MB free, under a hidden subdirectory. Otherwise it falls
     * back to app storage.
     */
    private static String getTempDir(Context ctx) {
        String appDataDir = ctx.getFilesDir().getAbsolutePath();
        String sdCardDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        StatFs appDataStat = new StatFs(android.os.Environment.getDataDirectory().getAbsolutePath());
        // The cast to long comes before the multiplication: 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000, beyond int range.
        long appDataSpace = (long) appDataStat.getAvailableBlocks() * appDataStat.getBlockSize();
        long sdCardSpace = 0;

        boolean sdCardExists = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExists) {
            StatFs sdCardStat = new StatFs(sdCardDir);
            sdCardSpace = (long) sdCardStat.getAvailableBlocks() * sdCardStat.getBlockSize();
        }

        String tmpDir;
        if (appDataSpace > REQUIRED_TEMP_SPACE) {
            tmpDir = appDataDir + "/temp";
        } else if (sdCardExists && sdCardSpace > REQUIRED_TEMP_SPACE) {
            tmpDir = sdCardDir + HIDDEN_QUICKOFFICE_DIR + "/temp";
        } else {
            // if both are lower than the minimum required, use the app data
            tmpDir = appDataDir + "/temp";
        }

        File dir = new File(tmpDir);
        dir.mkdirs();
        dir.mkdir();

        return tmpDir;
    }

    /**
     * Renames within the same parent directory. An unchanged name does nothing, and an existing
     * target is refused with a message.
     */
    public static void rename(final Context ctx, final FileOperationListener fl, final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        LayoutInflater factory = LayoutInflater.from(ctx);
        final View renameForm = factory.inflate(ResourceHelper.getLayoutId("cer_rename"), null);
        final EditText et = (EditText) renameForm.findViewById(ResourceHelper.getViewId("cer_rename_edit"));
        et.setText(file.getName());

        builder.setView(renameForm);
        builder.setPositiveButton(ResourceHelper.getStringId("cer_misc_ok"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                File newFile = new File(file.getParentFile(), et.getText().toString());
                if (!file.equals(newFile)) {
                    if (newFile.exists()) {
                        String errMsg = Utils.replace(ctx, "cer_rename_already_exists", "%1", newFile.getName());
                        Utils.showAlertDlg(ctx, errMsg, false);
                    } else {
                        boolean renamed = false;
                        try {
                            renamed = file.renameTo(newFile);
                        } catch (Exception e) {
                            // do nothing here
                        }

                        if (renamed) {
                            if (fl != null) {
                                fl.onFileRenamed(file, newFile);
                            }
                        } else {
                            Utils.showAlertDlg(ctx, ResourceHelper.getStringId("cer_err_operation_failed"), false);
                        }
                    }
                }
            }
        });
        builder.setNegativeButton(ResourceHelper.getStringId("cer_misc_cancel"), null);
        builder.show();
    }

    public static void send(Context context, String filePath, Uri fileUri) {
        String subj = Utils.replace(context, "cer_misc_emailing", "%1", filePath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subj);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The share chooser only offers targets that accept PDF, and the subject shows the file
        // path.
        intent.setType("application/pdf");
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static interface FileOperationListener {

        void onFileCopied(File src, File dst);

        void onFileDeleted(File src);

        void onFileRenamed(File src, File dst);

    }
}
