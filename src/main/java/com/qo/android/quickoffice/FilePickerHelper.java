/*
 * Builds the extras for a file picker activity, starts it for a result, and reads the chosen path
 * back from what it returns. startPicker picks the picker class by feature flag and fills the
 * intent from getFilePickerInfo. It then adds the caller's properties on top, so any key they
 * share replaces the default. addSortingParams writes into a bundle the caller holds, and
 * getDocumentName parses the returned intent.
 */
package com.qo.android.quickoffice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.qo.android.base.ResourceHelper;
import com.qo.android.utils.FeatureHelper;

import java.util.ArrayList;

/**
 * Contains constants and methods used for calling/processing results of CustomFileManager Provides methods oriented on the backward
 * consistency with standalone fileManager(embedded in the launcher) for CD2.0
 *
 */
public class FilePickerHelper {
    // intent key, media type of the file - can be file extension, or string
    // like: file/*,  file/doc
    public final static String KEY_FILTER = "filter";

    // intent output key, selected files
    public final static String KEY_OUTPUT = "output";

    /**
     * Bundle keys that are set only inside this class; callers add these values through
     * getFilePickerInfo and addSortingParams.
     */
    private final static String KEY_APP_NAME = "application_name";
    private final static String KEY_VIEW_TYPE = "viewType";
    private final static String KEY_SELECTION_TYPE = "selectionType";
    private final static String KEY_TITLE = "title";              // title of file picker
    private final static String KEY_GROUP_BY_PATH = "showPath";
    private final static String KEY_SORT_TYPE = "sort_type";
    private final static String KEY_SORT_ORDER = "sort_order";
    private final static String KEY_ROOT_PATH = "root_path";
    private final static String KEY_NO_FILE_FOUND_TEXT = "no_file_found_text";

    /**
     * Only LIST_VIEW_TYPE and SINGLE_SELECTION are written by this class.
     */
    private final static int LIST_VIEW_TYPE = 0;
    private final static int GRID_VIEW_TYPE = 1;

    private final static int SINGLE_SELECTION = 0;
    private final static int MULTIPLE_SELECTION = 1;

    public static void startPicker(Activity context,
        ArrayList<String> fileFilter,
        Bundle properties,
        boolean pickerFromViewer,
        boolean needSplash) {
        Intent intent = new Intent();
        
        if (needSplash) {
            intent.putExtra("splash", true);
        }
        
        // Both picker classes are addressed inside the calling application's own package.
        if (FeatureHelper.hasHTCFilePicker()) {
            intent.setClassName(context.getPackageName(), "com.qo.android.htc.HTCFileManager");
        }
        else {
            intent.setClassName(context.getPackageName(), "com.qo.android.filemanager.QuickofficeFileManager");
        }
        
        // With the HTC picker, fileFilter.size() is called, so a null list throws
        // NullPointerException there.
        Bundle bundle = FilePickerHelper.getFilePickerInfo(context, fileFilter);

        intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Applied after the defaults, so a key such as "filter" in properties overrides the
        // computed value.
        if (properties != null) {
            // pass properties like restore state flag, etc
            intent.putExtras(properties);
        }

        // The pick action is set only when pickerFromViewer is true; otherwise the intent carries
        // no action.
        if (pickerFromViewer) {
            intent.setAction(Intent.ACTION_PICK);
        }

        // The result comes back to the caller's onActivityResult under REQUEST_FILEPICKER.
        context.startActivityForResult(intent, ViewersManager.REQUEST_FILEPICKER);

    }

    public static Bundle getFilePickerInfo(Activity context, ArrayList<String> fileFilter) {

        Bundle bundle = new Bundle();

        bundle.putString(KEY_APP_NAME, "OfficePicker");
        bundle.putInt(KEY_VIEW_TYPE, LIST_VIEW_TYPE);
        bundle.putInt(KEY_SELECTION_TYPE, SINGLE_SELECTION);
        bundle.putBoolean(KEY_GROUP_BY_PATH, true);

        bundle.putString(KEY_TITLE,
            context.getString(ResourceHelper.getStringId("PICKER_TITLE")));

        // The HTC picker gets the filter as a String[], and the others get the ArrayList itself;
        // for example, ["doc", "xls"] becomes a two-element array.
        if (FeatureHelper.hasHTCFilePicker()) {
            bundle.putStringArray(KEY_FILTER,
                fileFilter.toArray(new String[fileFilter.size()]));
        }
        else {
            bundle.putStringArrayList(KEY_FILTER, fileFilter);
        }

        bundle.putString(
            KEY_NO_FILE_FOUND_TEXT,
            context.getString(
                ResourceHelper.getStringId("NO_FILES_WERE_FOUND_ON_DEVICE")));

        // get mount point for sdcard. This is used to make sure path has to sdcard mount point
        bundle.putString(KEY_ROOT_PATH, Environment.getExternalStorageDirectory().getPath());
        return bundle;
    }

    /**
     * Writes both values unchecked into the given bundle.
     */
    public static void addSortingParams(Bundle bundle, int sortType, int sortOrder) {
        bundle.putInt(KEY_SORT_TYPE, sortType);
        bundle.putInt(KEY_SORT_ORDER, sortOrder);
    }

    public static String getDocumentName(Intent data) {
        if (data != null) {
            String[] arrayList = data.getStringArrayExtra(KEY_OUTPUT);
            // Only the first selected path is returned and any further entries are ignored; a null
            // intent, a missing extra or an empty array all give null.
            if (arrayList != null && arrayList.length >= 1) {
                return arrayList[0];
            }
        }

        return null;
    }
}
