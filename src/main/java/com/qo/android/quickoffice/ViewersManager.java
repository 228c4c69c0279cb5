package com.qo.android.quickoffice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.filesystem.StorageHelper;
import com.qo.android.utils.FeatureHelper;
import com.qo.logger.Log;
import com.qo.logger.PropertiesHelper;

import java.io.File;

/**
 * This class manages remote processes (separated activities) 
 */
public class ViewersManager {

    /**
     * Request Code to connect FilePicker
     */
    public static final int REQUEST_FILEPICKER = 1;

    /**
     * Request Code to connect Quicksheet, Quickword or Quickpoint
     */
    public static final int REQUEST_VIEWER = 2;

    /**
     * Request Code to connect a viewer
     * in the case of the application opens a document via the link
     */
    public static final int REQUEST_VIEWER_EXTERNAL = 3;

    /**
     * Request Code to start 3rd party application to open the external document (csv, txt, etc.)
     */
    public static final int REQUEST_3RDPARTY_APP = 4;

    /**
     * Result Code when the user wants to open a document from the viewer
     */
    public static final int RESULT_FILEPICKER_FROM_VIEWER = Activity.RESULT_FIRST_USER;

    /**
     * Result Code when the user wants to show import/export feedback message dialog
     */
    public static final int RESULT_EXIT_FEEDBACK_MESSAGE_FROM_VIEWER = RESULT_FILEPICKER_FROM_VIEWER + 1;

    private Activity context;

    public ViewersManager(Activity parentActivity) {
        this.context = parentActivity;
    }

    public void startActivityForViewExternal() {
        Intent intent = context.getIntent();

        String type = intent.getType();

        intent.fillIn(intent, 0);

        // setFlags replaces every flag the incoming intent had with these two.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // With no type given, the intent is expected to carry a data URI with a scheme. A file URI
        // is typed by the extension of its last segment; any other URI is typed by the content
        // resolver.
        if (type == null) {
            Uri data = intent.getData();
            if (data.getScheme().contains("file")) {
                // Get type by extension
                String fileName = data.getLastPathSegment();
                type = FileSystemUtil.getMIMEType(fileName);
            }
            else {
                // Get type by content uri
                try {
                    type = context.getContentResolver().getType(data);
                    if (type == null) {
                        // A missing or failed content type falls back to text/plain, which sends
                        // the document to Quickword.
                        type = "text/plain";
                    }
                }
                catch (Exception e) {
                    Log.error("Can't get content type, trying text/plain: ", e);
                    type = "text/plain";
                }
            }
        }

        String className = null;
        // Types are compared exactly. A type with parameters or any other value reaches the final
        // else and nothing is started.
        if (type.equals("application/vnd.xls")
                || type.equals("application/vnd.ms-excel")
                || type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            // Excel
            className = "com.qo.android.quicksheet.Quicksheet";
        }
        else if (type.equals("application/msword")
                || type.equals("application/vnd.ms-word")
                || type.equals("text/plain")
                || type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                || type.equals("application/vnd.ms-word.document.macroEnabled.12")) {
            // Word and Text
            className = "com.qo.android.quickword.Quickword";
        }
        else if (type.equals("application/vnd.ms-powerpoint")
                || type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            // PowerPoint
            className = "com.qo.android.quickpoint.Quickpoint";
        }
        else if (type.equals("application/pdf")) {
            // PDF
            if (FeatureHelper.hasRepliGoPDF()) {
                // When RepliGo PDF is present it takes the PDF instead of Quickpdf, and the
                // premier flag is passed only to Quickpdf.
                className = "com.qo.android.am.pdflib.app.RenderScreen";
            }
            else {
                className = "com.qo.android.quickpdf.Quickpdf";
                intent.putExtra("enablePremier", context.getIntent().getBooleanExtra("enablePremier", false));
            }
        }
        else {
            // abort if FileType isn't supported
            return;
        }

        intent.setClassName(context.getPackageName(), className);
        // setData would clear the type and setType would clear the data, so both are set together.
        intent.setDataAndType(intent.getData(), type);

        context.startActivityForResult(intent, REQUEST_VIEWER_EXTERNAL);
    }

    /**
     * Starts Quickword, Quicksheet, Quickpoint or a PDF viewer for the given document;
     * other documents are opened by a third-party application
     */
    public synchronized void startDefaultApplication(String documentName, int requestId) {
        Intent intent = new Intent();

        intent.putExtra("document", documentName);

        // pass the current properties to the viewer
        intent.putExtras(PropertiesHelper.getProperties());

        intent.setAction(Intent.ACTION_VIEW);

        File docFile = new FileObject(documentName);
        Uri data = Uri.fromFile(docFile);
        intent.setData(data);

        // Office formats open in Quickoffice viewers, others in third-party applications
        boolean officeFomat = FileSystemUtil.isQODocument(FileSystemUtil.getExtension(documentName));
        // The checks are separate ifs, so the last match wins. With both PDF features,
        // RenderScreen replaces Quickpdf. An office format that matches no check gets no class,
        // and the intent is resolved by action and type.
        if (officeFomat && !FeatureHelper.hasStandaloneFM()) {
            if (FileSystemUtil.isExcelDocument(FileSystemUtil.getExtension(documentName))) {
                intent.setClassName(context.getPackageName(), "com.qo.android.quicksheet.Quicksheet");
            }
            if (FileSystemUtil.isWordDocument(FileSystemUtil.getExtension(documentName))
                    || FileSystemUtil.isTxtDocument(FileSystemUtil.getExtension(documentName))) {
                intent.setClassName(context.getPackageName(), "com.qo.android.quickword.Quickword");
            }
            if (FileSystemUtil.isPowerPointDocument(FileSystemUtil.getExtension(documentName))) {
                intent.setClassName(context.getPackageName(), "com.qo.android.quickpoint.Quickpoint");
            }
            if (FeatureHelper.hasQPDF()
                    && FileSystemUtil.isPdfDocument(FileSystemUtil.getExtension(documentName))) {
                intent.setClassName(context.getPackageName(), "com.qo.android.quickpdf.Quickpdf");
            }
            if (FeatureHelper.hasRepliGoPDF()
                    && FileSystemUtil.isPdfDocument(FileSystemUtil.getExtension(documentName))) {
                intent.setClassName(context.getPackageName(), "com.qo.android.am.pdflib.app.RenderScreen");
            }
            intent.putExtra("enablePremier", context.getIntent().getBooleanExtra("enablePremier",
                false));
        }
        else {
            // The request code is overridden so that the result of a third-party app does not stop
            // the viewers in onActivityResult.
            requestId = REQUEST_3RDPARTY_APP;
            // The receiving app gets read and write access to the document URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // Then start actual process
        String type = FileSystemUtil.getMIMEType(data.getLastPathSegment());
        intent.setDataAndType(data, type);
        try {
            // A failed start, for example when no app handles the type, is only logged, and the
            // dispatcher gets no result for it.
            context.startActivityForResult(intent, requestId);
        }
        catch (Exception e) {
            Log.error(e);
        }

    }

    /**
     * Results from third-party apps leave the viewers running; every other request code stops
     * them.
     */
    void onActivityResult(int requestCode) {
        if (requestCode != REQUEST_3RDPARTY_APP) {
            killAllApps();
        }
    }

    /**
     * Tries to kill all Quickoffice processes which are storaged in the temporary folder <b>BUT
     * Quickoffice</b>
     */
    public void killAllApps() {
        int pid;
        // quicksheet
        try {
            pid = StorageHelper.loadPid("qs");
        }
        catch (Exception e) {
            pid = -1;
        }

        if (pid != -1) {
            android.os.Process.killProcess(pid);
        }

        // quickword
        try {
            pid = StorageHelper.loadPid("qw");
        }
        catch (Exception e) {
            pid = -1;
        }

        if (pid != -1) {
            android.os.Process.killProcess(pid);
        }

        // quickpoint
        try {
            pid = StorageHelper.loadPid("qp");
        }
        catch (Exception e) {
            pid = -1;
        }

        if (pid != -1) {
            android.os.Process.killProcess(pid);
        }

        // quickpdf
        try {
            pid = StorageHelper.loadPid("qpdf");
        }
        catch (Exception e) {
            pid = -1;
        }

        if (pid != -1) {
            android.os.Process.killProcess(pid);
        }

        StorageHelper.cleanup();
    }

}
