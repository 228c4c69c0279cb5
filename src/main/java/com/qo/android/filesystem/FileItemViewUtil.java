/*
 * Builds and fills the rows of the file list and offers static helpers for size and date text.
 * getFileItemView gets or inflates a row through findViews, which tags it with a ViewHolder, then
 * sets the icon, name, info text and a checkbox tied to the Clipboard by position. Drawables and
 * the KB suffix are loaded into static fields by the first non-null item and reused after that;
 * getFullInfo relies on size_KB having been set this way. The modified time of the external
 * storage root is cached in static fields for one second.
 */
package com.qo.android.filesystem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.filemanager.QuickofficeFileManager;
import com.qo.android.utils.DateFormatUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class FileItemViewUtil
{
    /**
     * Layout and view ids are resolved once, when the class loads, and shared by every row.
     */
    private static final int layoutId = ResourceHelper.getLayoutId("fileitem_view");
    private static final int layoutIdRoots = ResourceHelper.getLayoutId("fileitem_view_roots");
    private static final int fileIconId = ResourceHelper.getViewId("file_icon");
    private static final int checkboxId = ResourceHelper.getViewId("file_marked");
    private static final int fileNameId = ResourceHelper.getViewId("file_name");
    private static final int fileInfoId = ResourceHelper.getViewId("file_info");

    private static Drawable folderImage = null;
    private static Drawable rootFolderImage = null;
    private static Drawable rootRecentImage = null;
    private static String size_KB = null;
    /**
     * Cached latest modified time of the external storage root and the moment it was computed; -1
     * means not computed yet.
     */
    private static long sdFileModifiedInfo = -1;
    private static long lastTimeGotSdFileModifiedInfo = -1;

    /**
     * Keeps a row's child views so that a reused row needs no findViewById calls.
     */
    private static class ViewHolder
    {
        ImageView fileIcon = null;
        CheckBox checkBox = null;
        TextView fileName = null;
        TextView fileInfo = null;
    }

    public static View getFileItemView(Context context, View fileItemView, ViewGroup parent, File file, Clipboard clipboard, int position)
    {
        boolean isRoot = false;
        if (file != null)
        {
            // types from 1000 up are root entries, 1000 itself being the recent documents root
            isRoot = ((FileObject)file).getType() >= 1000;
        }

        // findViews runs before the null check, so even an empty row gets a tagged view; root
        // entries always get a freshly inflated roots layout.
        View view = findViews(fileItemView, context, clipboard, isRoot);

        if (file == null)
        {
            view = getFileItemEmptyView(view, context);
        }
        else
        {
            if (folderImage == null)
            {
                folderImage = context.getResources().getDrawable(ResourceHelper.getDrawableId("folder"));
            }

            if (rootFolderImage == null)
            {
                rootFolderImage = context.getResources().getDrawable(ResourceHelper.getDrawableId("sd_card"));
            }

            if (rootRecentImage == null)
            {
                rootRecentImage = context.getResources().getDrawable(ResourceHelper.getDrawableId("recent_documents"));
            }
            
            if (size_KB == null)
            {
                size_KB = context.getString(ResourceHelper.getStringId("size_KB"));
            }

            ViewHolder viewHolder = (ViewHolder) (view.getTag());
            // The position is stored as the checkbox id and the Clipboard is its click listener,
            // so a click carries the row position in the view's id.
            viewHolder.checkBox.setChecked(clipboard.getCheckItemState(position));
            viewHolder.checkBox.setOnClickListener(clipboard);
            viewHolder.checkBox.setId(position);

            String fileName = file.getName();
            Drawable image = FileSystemUtil.getIconByFullName(context, file, fileName);
            // The recent documents root (type 1000) gets no info line; every other entry gets its
            // size and modified time, or just the time for directories.
            String fileInfo = ((FileObject)file).getType() == 1000 ? "" : FileItemViewUtil.getFullInfo(context, file);

            // Hidden by default and made visible below only for non-root items outside the recents
            // view.
            viewHolder.checkBox.setVisibility(View.GONE);
            if(isRoot)
            {
                viewHolder.checkBox.setVisibility(View.GONE);
                if( ( (FileObject) file).getType() == 1000)
                {
                    image = rootRecentImage;
                }
                else
                {
                    image = rootFolderImage;
                }
            }
            else
            {
                if (file.isDirectory())
                {
                    image = folderImage;
                }

                boolean inRecents = false;
                // Only when the context is the file manager can its current path be checked; any
                // other context counts as outside recents, so the checkbox shows.
                if (context instanceof QuickofficeFileManager)
                {
                    final String currentPath = ((QuickofficeFileManager) context).currentPath;
                    inRecents = FileSystemUtil.isInRecents(currentPath);
                }

                if (!inRecents)
                {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setFocusable(false);
                    viewHolder.checkBox.setFocusableInTouchMode(false);
                }
            }

            viewHolder.fileName.setText(fileName);
            viewHolder.fileInfo.setText(fileInfo);
            viewHolder.fileIcon.setImageDrawable(image);
        }

        return view;
    }

    /**
     * Display proper item view for case when our array contains null
     */
    private static View getFileItemEmptyView(View fileItem, Context context)
    {
        // The view must already carry a ViewHolder tag, which findViews guarantees.
        ViewHolder viewHolder = (ViewHolder) fileItem.getTag();

        viewHolder.fileIcon.setImageDrawable(null);
        viewHolder.fileName.setText("");
        viewHolder.fileInfo.setText("");
        viewHolder.checkBox.setVisibility(View.GONE);
        return fileItem;
    }

    public static boolean isItemChecked(View fileItem)
    {
        // Works only on views built by findViews, because it casts the tag to ViewHolder.
        CheckBox itemCheckBox = ((ViewHolder) fileItem.getTag()).checkBox;
        return itemCheckBox.isChecked();
    }
    
    public static String getFullInfo(Context context, File file)
    {
        // For a file the result is size plus suffix, a comma, then date and time; a directory gets
        // only the date and time.
        String info = getFileModifiedInfo(context, file);
        if (!file.isDirectory())
        {
            long fileSize = file.length();
            long fileSizeValueKB = getFileSizeValueKB(fileSize);
            String fileSizeKB = fileSizeValueKB + size_KB;
            info = fileSizeKB + ", " + info;
        }
        return info;
    }
    
    /**
     * returns the size in KB to display in views. if fileSizeValue=0 return value =0.
     * if fileSizeValue < 1KB return value = 1
     */
    public static long getFileSizeValueKB(long fileSizeValue)
    {
        if (fileSizeValue < 0)
        {
            throw new IllegalArgumentException("fileSizeValue must be >= 0");
        }

        long valueSize = 0;
        if (fileSizeValue != 0)
        {
            final int KB = 1024;
            // fileSizeValue / KB is long division done before the float conversion, so the value
            // is already whole, round and floor always agree, and any remainder adds one; the size
            // is rounded up to whole KB: 1500 bytes gives 1 then 2, 2048 gives exactly 2, 100
            // gives 0 then 1.
            float sizeFloatValue = (fileSizeValue / KB);
            valueSize = Math.round(sizeFloatValue);
            double floorFloatSize = Math.floor(sizeFloatValue);
            if (floorFloatSize == valueSize)
            {
                if ((fileSizeValue % KB) != 0)
                {
                    ++valueSize;
                }
            }
        }
        return valueSize;
    }

    /**
     * returns the fileSizeValue constructed dynamically (adding KB MB GB) to display in views.
     * if fileSizeValue=0 return value =0KB.
     * if fileSizeValue < 1KB return value = 1KB.
     * if fileSizeValue > 1KB and < 1MB return value = fileSizeValue/KB+size_KB.
     * if fileSizeValue > 1MB and < 1GB return value = fileSizeValue/MB+size_MB.
     * if fileSizeValue > 1GB return value = fileSizeValue/GB+size_GB.
     */
    public static String getFileSizeValue(Context context, long fileSizeValue)
    {
        if (fileSizeValue < 0)
        {
            throw new IllegalArgumentException("fileSizeValue must be >= 0");
        }

        String size;
        int searchedSize;
        final int kb = 1024;
        // Below 1024*1024 bytes the unit is KB and above 1024*1024*1024 it is GB, so exactly
        // 1073741824 bytes falls to MB and shows as 1024.
        if (fileSizeValue < kb * kb)
        {
            size = context.getString(ResourceHelper.getStringId("size_KB"));
            searchedSize = kb;
        }
        else if (fileSizeValue > kb * kb * kb)
        {
            size = context.getString(ResourceHelper.getStringId("size_GB"));
            searchedSize = kb * kb * kb;
        }
        else
        {
            size = context.getString(ResourceHelper.getStringId("size_MB"));
            searchedSize = kb * kb;
        }

        long valueSize = 0;
        if (fileSizeValue != 0)
        {
            // Same round-up as getFileSizeValueKB: 1572864 bytes in the MB range gives 1 with a
            // remainder, so 2.
            float sizeFloatValue = (fileSizeValue / searchedSize);
            valueSize = Math.round(sizeFloatValue);
            double floorFloatSize = Math.floor(sizeFloatValue);
            if (floorFloatSize == valueSize)
            {
                if ((fileSizeValue % searchedSize) != 0)
                {
                    ++valueSize;
                }
            }
        }
        return String.valueOf(valueSize) + size;
    }

    private static String getFileModifiedInfo(Context context, File file)
    {
        /*
         * For the external storage root, cache the latest modified time of its children for a second,
         * as computing it loops through all of them.
         */
        long fileModifiedInfo = 0;
        if( file.getAbsolutePath().equalsIgnoreCase(
        		"/" + FileSystemUtil.Prefixes_int[1]) )
        {
            // Recomputed on first use or once at least a second has passed since the last
            // computation; otherwise the cached value is reused.
            if ( sdFileModifiedInfo < 0 || System.currentTimeMillis() - 1000 >= lastTimeGotSdFileModifiedInfo)
            {
                if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
                {
                    File[] children = file.listFiles();
                    fileModifiedInfo = 0;
                    // When storage is not mounted, or listFiles returns null or no children, the
                    // current time stands in and is cached like a real value.
                    if ( children != null && children.length != 0 )
                    {
                        for( int i = 0; i < children.length; i++ )
                        {
                            long currentFileModified = children[i].lastModified();
                            if( currentFileModified > fileModifiedInfo )
                            {
                                fileModifiedInfo = currentFileModified;
                            }
                        }
                    }
                    else
                    {
                        fileModifiedInfo = System.currentTimeMillis();
                    }
                }
                else
                {
                    fileModifiedInfo = System.currentTimeMillis();
                }
                sdFileModifiedInfo = fileModifiedInfo;
                lastTimeGotSdFileModifiedInfo = System.currentTimeMillis();
            }
            else
            {
                fileModifiedInfo = sdFileModifiedInfo;
            }
        }
        else
        {
            fileModifiedInfo = file.lastModified();
        }

        return getFullDateTimeInfo(context, fileModifiedInfo);
    }

    /**
     * Returns the date and time formatted with the date and time formats for the given context.
     */
    public static String getFullDateTimeInfo(Context context, long dateTime)
    {
        Date dt = new Date(dateTime);
        DateFormat df = DateFormatUtil.getDateFormat(context);
        DateFormat tf = DateFormatUtil.getTimeFormat(context);
        // Date and time are joined by a space, each in the context's format from DateFormatUtil.
        return df.format(dt) + " " + tf.format(dt);
    }

    private static View findViews(View fileItem, Context context, Clipboard clipboard, boolean isRoot)
    {
        // Root rows are inflated anew every time and never reuse the passed-in view.
        if(isRoot)
        {
            fileItem = LayoutInflater.from(context).inflate(layoutIdRoots, null);
            fileItem.setDrawingCacheEnabled(false);
            fileItem.setTag(viewHolderFactory(fileItem));
        }
        else if (fileItem == null || ((ViewHolder) fileItem.getTag()).fileIcon.getHeight() != 48)
        {
            // inflate a new item view when there is none to reuse or the reused one has a different icon height
            fileItem = LayoutInflater.from(context).inflate(layoutId, null);
            fileItem.setDrawingCacheEnabled(false);
            fileItem.setTag(viewHolderFactory(fileItem));
        }
        return fileItem;
    }

    private static ViewHolder viewHolderFactory(View fileItem)
    {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.fileIcon = (ImageView) fileItem.findViewById(fileIconId);
        viewHolder.fileName = (TextView) fileItem.findViewById(fileNameId);
        viewHolder.fileInfo = (TextView) fileItem.findViewById(fileInfoId);
        viewHolder.checkBox = (CheckBox) fileItem.findViewById(checkboxId);
        // Keeping the checkbox unfocusable lets the list row itself keep receiving item clicks and
        // selection.
        viewHolder.checkBox.setFocusable(false);
        viewHolder.checkBox.setFocusableInTouchMode(false);
        return viewHolder;
    }
    
}
